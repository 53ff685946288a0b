package collect

/**
 * The built entries, in the order they were added.
 */
class SizeResult(val entries: List<Any>)

object ResultFactory {
    fun builder() = Builder()

    class Builder {
        private val entries = ArrayList<Any>()

        fun add(entry: Any) {
            entries.add(entry)
        }

        fun build() = SizeResult(entries)
    }
}
