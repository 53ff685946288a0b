package defaults

object EmptyListValue {
    val INSTANCE: List<Nothing> = emptyList()
}

object EmptySetValue {
    val INSTANCE: Set<Nothing> = emptySet()
}
