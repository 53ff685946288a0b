/*
 * Checks three DispatchingCallback roles: forwarding a message to two forwarders in order, handing
 * a pending entry and its holder to an EntryCollector, and passing a request through an
 * interceptor.
 */
package app.purchase.callbacks

import android.os.Bundle
import components.CallInterceptor
import components.CallRequest
import components.TraceTarget
import events.EntryCollector
import events.PendingEntry
import forwarding.BundleForwarder
import forwarding.BundleHolder
import loading.ResultHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForwardingTest {
    @Test
    fun forwardReachesPrimaryThenSecondary() {
        val seen = ArrayList<Pair<String, BundleHolder>>()
        val msg = BundleHolder(Bundle())
        DispatchingCallback(0, BundleForwarder { seen.add("primary" to it) }, BundleForwarder { seen.add("secondary" to it) })
            .forward(msg)
        // The same holder instance must reach the primary forwarder and then the secondary one.
        assertEquals(listOf("primary" to msg, "secondary" to msg), seen)
    }

    @Test
    fun acceptHandsEntryAndHolderToCollector() {
        val holder = ResultHolder()
        val seen = ArrayList<Any>()
        DispatchingCallback(0, PendingEntry(3, "key"), holder)
            .accept(EntryCollector { index, key, h -> seen.addAll(listOf(index, key, h)) })
        // The collector must get the entry's index and key, and the very holder that was passed
        // in.
        assertEquals(listOf(3, "key", holder), seen)
    }

    @Test
    fun tracedRequestReturnsWhatTheInterceptorReturns() {
        val request = CallRequest()
        val target = TraceTarget(CallInterceptor { listOf(it) })
        // The interceptor wraps its argument in a list, so equality shows that the request went in
        // and the return value came back unchanged.
        assertEquals(listOf(request), DispatchingCallback(0, "section", target).tracedRequest(request))
    }
}
