/*
 * Declares the provider that builds size-spec entries from found sizes and templates, and its two
 * entry shapes: SizeSpecEntry adds a template and a withinMax flag, and DefaultSizeSpecEntry adds
 * a string maxValue.
 */
package selection

import com.google.common.collect.ImmutableList
import tracks.ViewSizes

interface SizeSpecProvider {
    fun createSizeSpecs(size: Int, sizesFound: ViewSizes, sizeSpecTemplates: IntArray): ImmutableList<Any>
}

/**
 * The viewport that sizes are fitted to. Int.MAX_VALUE on an axis means no limit.
 */
class SizeSpec(val viewportWidth: Int, val viewportHeight: Int, val rotationAllowed: Boolean)

class SizeSpecEntry(
    val size: Int,
    val sizes: ViewSizes,
    val index: Int,
    val spec: SizeSpec,
    val support: Int,
    val template: Int,
    val withinMax: Boolean,
)

class DefaultSizeSpecEntry(
    val size: Int,
    val sizes: ViewSizes,
    val index: Int,
    val spec: SizeSpec,
    val support: Int,
    val maxValue: String,
)
