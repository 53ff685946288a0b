/*
 * Wraps a successful result as the one-element list that a channel reply sends.
 */
package encoding

object ResultEncoder {
    fun wrapResult(value: Any?): List<Any?> = listOf(value)
}
