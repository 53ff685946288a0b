/*
 * Checks createSizeSpecs under caseId 15, which is expected to mark sizes within the viewport
 * limit, and under other caseIds, which give one default entry per size.
 */
package app.purchase.callbacks

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selection.DefaultSizeSpecEntry
import selection.SizeSpec
import selection.SizeSpecEntry
import tracks.ViewSize
import tracks.ViewSizes

@RunWith(RobolectricTestRunner::class)
class SizeSpecsTest {
    /**
     * Templates and supports are zero because these tests read only the withinMax flags.
     */
    private fun withinMax(spec: SizeSpec, vararg sizes: ViewSize): List<Boolean> =
        DispatchingCallback(15, spec, intArrayOf(0, 0)).createSizeSpecs(1, ViewSizes(*sizes), IntArray(sizes.size))
            .map { (it as SizeSpecEntry).withinMax }

    @Test
    fun caseId15MarksSizesWithinTheSmallestThatFillsTheViewport() {
        val sizes = ViewSizes(ViewSize(1920, 1080), ViewSize(1280, 720), ViewSize(640, 360))
        val spec = SizeSpec(1280, 720, false)
        val entries = DispatchingCallback(15, spec, intArrayOf(7, 9)).createSizeSpecs(1, sizes, intArrayOf(4, 5, 6))
            .map { it as SizeSpecEntry }
        // 1280x720 is the smallest size that fills the 1280x720 viewport, so only the larger
        // 1920x1080 is out.
        assertEquals(listOf(false, true, true), entries.map { it.withinMax })
        // Every entry is expected to take the second template, 9, while supports follow the sizes
        // one to one.
        assertEquals(listOf(9, 9, 9), entries.map { it.template })
        assertEquals(listOf(4, 5, 6), entries.map { it.support })
    }

    @Test
    fun caseId15SwapsTheViewportForTheOtherOrientationOnlyWhenRotationIsAllowed() {
        val sizes = arrayOf(ViewSize(1280, 720), ViewSize(405, 720))
        assertEquals(listOf(false, true), withinMax(SizeSpec(1280, 720, false), *sizes))
        // Allowing rotation is expected to put 1280x720 within the limit as well, not only
        // 405x720.
        assertEquals(listOf(true, true), withinMax(SizeSpec(1280, 720, true), *sizes))
    }

    @Test
    fun caseId15UnknownSizeExceedsALimitButNotAnUnlimitedViewport() {
        val sizes = arrayOf(ViewSize(1280, 720), ViewSize(-1, -1))
        // An unknown size, with pixel count -1, is expected to exceed a 1280x720 limit yet pass
        // when the width is Int.MAX_VALUE, meaning no limit.
        assertEquals(listOf(true, false), withinMax(SizeSpec(1280, 720, false), *sizes))
        assertEquals(listOf(true, true), withinMax(SizeSpec(Int.MAX_VALUE, 720, false), *sizes))
    }

    @Test
    fun otherCaseIdsGiveOneDefaultEntryPerSizeWithPrimarysString() {
        val spec = SizeSpec(1280, 720, false)
        val entries = DispatchingCallback(0, "max", spec)
            .createSizeSpecs(2, ViewSizes(ViewSize(1, 1), ViewSize(2, 2)), intArrayOf(4, 5))
            .map { it as DefaultSizeSpecEntry }
        // Each entry is expected to carry the primary argument "max" and the same spec object.
        assertEquals(listOf("max", "max"), entries.map { it.maxValue })
        assertEquals(listOf(4, 5), entries.map { it.support })
        assertEquals(listOf(spec, spec), entries.map { it.spec })
    }
}
