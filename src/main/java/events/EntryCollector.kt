/*
 * Declares the callback that receives a pending entry's index and key together with a
 * ResultHolder.
 */
package events

import loading.ResultHolder

fun interface EntryCollector {
    fun collect(index: Int, key: String, holder: ResultHolder)
}

class PendingEntry(val index: Int, val key: String)
