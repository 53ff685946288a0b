package results

/**
 * A failed result, holding its Throwable.
 */
class FailureValue(val error: Throwable)

object ResultUnwrapper {
    fun exceptionOrNull(result: Any?): Throwable? = (result as? FailureValue)?.error
}

object UnitValue {
    val INSTANCE = Unit
}
