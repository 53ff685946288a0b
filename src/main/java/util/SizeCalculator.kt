/*
 * Declares a one-argument consumer and ceilDivide; for example, ceilDivide(7, 2) = (7 + 1) / 2 =
 * 4.
 */
package util

fun interface SizeCalculator {
    fun accept(any: Any?)
}

object SizeMath {
    /**
     * a divided by b, rounded up, for positive a and b.
     */
    fun ceilDivide(a: Int, b: Int): Int = (a + b - 1) / b
}
