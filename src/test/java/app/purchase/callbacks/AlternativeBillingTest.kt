/*
 * Checks that DispatchingCallback sends the user's alternative-billing choice as PurchaseParams on
 * the callback channel, and that it turns the channel's reply into an error or a channel-error for
 * a ResultSink. The send helper uses a fake Dart messenger that records the channel name and the
 * decoded message, then answers with a three-element list.
 */
package app.purchase.callbacks

import billing.PurchaseData
import io.flutter.plugin.common.BinaryMessenger
import messages.ChannelApi
import messages.ProductType
import messages.PurchaseCodec
import messages.PurchaseParams
import messages.PurchaseResultDto
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plugin.ResultSink
import purchases.PurchaseDetails

@RunWith(RobolectricTestRunner::class)
class AlternativeBillingTest {
    private val channel =
        "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling"

    /**
     * Returns what the messenger captured; if the send throws first, that exception reaches the
     * caller instead.
     */
    private fun send(json: String, vararg products: PurchaseDetails): Pair<String, List<*>> {
        var sent: Pair<String, List<*>>? = null
        // Plays the Dart end: decodes what arrives and answers with an error reply.
        val dart = BinaryMessenger { name, message, reply ->
            sent = name to PurchaseCodec.decodeMessage(message) as List<*>
            // Encoded with PurchaseCodec so that the reply decodes back to a [code, message,
            // details] list.
            reply!!.reply(PurchaseCodec.encodeMessage(listOf("code", "message", "details")))
        }
        DispatchingCallback(0, null, ChannelApi(dart))
            .sendUserSelectedAlternativeBilling(PurchaseData(JSONObject(json), arrayListOf(*products)))
        return sent!!
    }

    @Test
    fun choiceIsSentAsPurchaseParams() {
        val (name, message) = send(
            """{"externalTransactionToken":"tok","originalExternalTransactionId":"orig"}""",
            PurchaseDetails("a", "inapp", "offer"),
            PurchaseDetails("b", "subs", null),
        )
        assertEquals(channel, name)
        val params = message.single() as PurchaseParams
        assertEquals("tok", params.externalTransactionToken)
        assertEquals("orig", params.originalExternalTransactionId)
        assertEquals(listOf("a", "b"), params.products.map { it.id })
        assertEquals(listOf("offer", null), params.products.map { it.offerToken })
        // The store type strings "inapp" and "subs" must arrive as INAPP and SUBS.
        assertEquals(listOf(ProductType.INAPP, ProductType.SUBS), params.products.map { it.productType })
    }

    @Test
    fun emptyTransactionIdIsSentAsNull() {
        // With no token in the JSON, the token is expected to be empty, and an empty original id
        // is expected to become null.
        val params = send("""{"originalExternalTransactionId":""}""").second.single() as PurchaseParams
        assertNull(params.originalExternalTransactionId)
        assertEquals("", params.externalTransactionToken)
        assertTrue(params.products.isEmpty())
    }

    @Test
    fun productWithoutIdAbortsTheSend() {
        // A product with a null id must make the send throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { send("{}", PurchaseDetails(null, "inapp", null)) }
    }

    @Test
    fun replyListReachesTheSinkAsAnError() {
        val sink = ResultSink(0)
        // With caseId 29 and a sink, reply is expected to turn the three-element list into one
        // PurchaseResultDto.
        DispatchingCallback(channel, 29, sink).reply(listOf("code", "message", "details"))
        val error = sink.delivered.single() as PurchaseResultDto
        assertEquals(listOf("code", "message", "details"), listOf(error.code, error.message, error.details))
    }

    @Test
    fun nonListReplyIsAChannelErrorAndAOneElementListNothing() {
        val sink = ResultSink(0)
        DispatchingCallback(channel, 29, sink).reply(listOf(null))
        DispatchingCallback(channel, 29, sink).reply(null)
        // A one-element list is expected to deliver nothing and a null reply to deliver one
        // channel-error, so single() sees only that error.
        val error = sink.delivered.single() as PurchaseResultDto
        assertEquals("channel-error", error.code)
        assertTrue(error.message!!.contains(channel))
    }
}
