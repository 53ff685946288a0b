/*
 * Checks how DispatchingCallback's onComplete answers an already finished task, by caseId.
 * Purchase states get wrapped results, [null] or error lists; a ReplyWrapper gets the result ahead
 * of its collected values; and a MethodChannel.Result gets success or error calls.
 */
package app.purchase.callbacks

import channel.ReplyWrapper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import source.TaskPayload
import store.PurchaseState

@RunWith(RobolectricTestRunner::class)
class OnCompleteTest {
    /**
     * Fails with the message "boom", which each case is expected to report in its own error shape.
     */
    private val failed = Tasks.forException<Any?>(IllegalStateException("boom"))

    private fun purchaseReply(caseId: Int, task: Task<Any?>): Any? {
        val replies = ArrayList<Any?>()
        // Both states record into replies, so single() proves that exactly one reply is sent,
        // whichever state the caseId uses.
        DispatchingCallback(caseId, PurchaseState { replies.add(it) }, PurchaseState { replies.add(it) })
            .onComplete(task)
        return replies.single()
    }

    @Test
    fun purchaseCaseIdRepliesTheWrappedResult() {
        assertEquals(listOf("ok"), purchaseReply(4, Tasks.forResult("ok")))
        assertEquals(listOf(true), purchaseReply(20, Tasks.forResult(true)))
    }

    @Test
    fun completionCaseIdsReplyNullWhateverTheResult() {
        for (caseId in listOf(7, 10, 17, 18, 19, 21, 22)) {
            assertEquals(listOf(null), purchaseReply(caseId, Tasks.forResult("ignored")))
        }
    }

    @Test
    fun purchaseCaseIdsReplyErrorLists() {
        for (caseId in listOf(4, 7, 17, 20)) {
            val error = purchaseReply(caseId, failed) as List<*>
            // Only two elements are compared because the third holds a stack trace.
            assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: boom"), error.take(2))
        }
        // A cancelled task has no exception, so caseId 5 is expected to reply with the generic
        // unknown error.
        assertEquals(listOf("unknown", "An unknown error has occurred.", null), purchaseReply(5, Tasks.forCanceled()))
    }

    @Test
    fun caseId14RepliesTheCollectedValuesWithTheResultFirst() {
        val replies = ArrayList<Any?>()
        val source = TaskCompletionSource<Any?>().apply { setResult("result") }
        // The lambda is the channel reply, and the wrapper starts with one collected value.
        val wrapper = ReplyWrapper(mutableListOf("collected"), { replies.add(it) })
        DispatchingCallback(14, wrapper, TaskPayload(source)).onComplete(source.task)
        DispatchingCallback(14, wrapper, TaskPayload(source)).onComplete(failed)
        // Success is expected to reply with the task result before the collected values, and
        // failure with a list of "unknown", the message and null.
        assertEquals(listOf(listOf("result", "collected"), listOf("unknown", "boom", null)), replies)
    }

    @Test
    fun otherCaseIdsAnswerTheMethodChannelResult() {
        val calls = ArrayList<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) {
                calls.add(result)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                calls.add(listOf(errorCode, errorMessage, errorDetails))
            }
        }
        DispatchingCallback(0, null, result).onComplete(Tasks.forResult("ok"))
        DispatchingCallback(0, null, result).onComplete(failed)
        val details = mapOf("code" to "unknown", "message" to "boom")
        // A failure is expected to call error with a fixed code, the message, and a map of
        // "unknown" and that message.
        assertEquals(listOf("ok", listOf("firebase_messaging", "boom", details)), calls)
    }
}
