/*
 * Answers a purchase call's pending reply once its task finishes. forwardResult sends the result
 * as a one-element list and forwardCompletion sends [null]; on failure, both send
 * PurchaseCallbackHost's error list.
 */
package store

import com.google.android.gms.tasks.Task
import encoding.ResultEncoder
import host.PurchaseCallbackHost
import io.flutter.plugin.common.BasicMessageChannel

/**
 * A purchase call whose channel reply is pending.
 */
class PurchaseState(val reply: BasicMessageChannel.Reply<Any?>)

object PurchaseStore {
    fun forwardResult(task: Task<Any?>, state: PurchaseState) {
        // isSuccessful is also false for cancelled tasks, whose exception is null.
        if (!task.isSuccessful) {
            PurchaseCallbackHost.replyWithError(state, task.exception)
            return
        }
        state.reply.reply(ResultEncoder.wrapResult(task.result))
    }

    fun forwardCompletion(task: Task<Any?>, state: PurchaseState) {
        if (task.isSuccessful) {
            state.reply.reply(ResultEncoder.wrapResult(null))
        } else {
            PurchaseCallbackHost.replyWithError(state, task.exception)
        }
    }
}
