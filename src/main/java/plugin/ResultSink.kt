/*
 * Appends every result, null included, to delivered, so tests can check both count and order.
 */
package plugin

/**
 * Receives what a channel call delivers and keeps it, in order.
 */
class ResultSink(val caseId: Int) {
    val delivered = ArrayList<Any?>()

    fun deliver(result: Any?) {
        delivered.add(result)
    }
}
