/*
 * Holds found view sizes; pixelCount is -1 when either side is unknown, otherwise width times
 * height, so 1280x720 gives 921600.
 */
package tracks

/**
 * The sizes found.
 */
class ViewSizes(vararg val sizes: ViewSize) {
    val length: Int get() = sizes.size
}

/**
 * A side of -1 is unknown.
 */
class ViewSize(val width: Int, val height: Int) {
    fun pixelCount(): Int = if (width == -1 || height == -1) -1 else width * height
}
