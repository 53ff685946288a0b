/*
 * Maps a throwable to a channel error list: a PurchaseResultDto gives its own fields, and anything
 * else gives its class name, its toString text, and its cause with the stack trace.
 */
package mapping

import messages.PurchaseResultDto

object ErrorMapper {
    /**
     * The [code, message, details] list that a channel reply carries for an error.
     */
    fun toErrorList(error: Throwable): List<Any?> =
        if (error is PurchaseResultDto) {
            listOf(error.code, error.message, error.details)
        } else {
            listOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${error.stackTraceToString()}")
        }
}
