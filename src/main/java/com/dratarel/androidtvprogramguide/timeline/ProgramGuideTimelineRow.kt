/*
 * Keeps a horizontal list of time cells aligned with the guide by tracking its scrolled pixels;
 * the row itself takes no focus.
 */
package com.dratarel.androidtvprogramguide.timeline

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The guide's time line above the rows. It remembers how far it has scrolled; the guide mirrors each
 * of its scrolls onto the rows.
 */
class ProgramGuideTimelineRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {

    /** Pixels scrolled from the first cell. */
    var currentScrollOffset = 0
        private set

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        isFocusable = false
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        // Every scroll RecyclerView reports, whether from scrollBy or smoothScrollBy, adds its dx
        // here, so the offset stays the sum of all moves since the last reset.
        currentScrollOffset += dx
    }

    fun resetScroll() {
        scrollToPosition(0)
        currentScrollOffset = 0
    }

    /** Scrolls to [offset] pixels from the first cell. */
    fun scrollToTime(offset: Int, smooth: Boolean) {
        // The move is relative: with the row at 120 and an offset of 300, it scrolls by 180. A
        // smooth scroll updates currentScrollOffset step by step as it runs.
        val dx = offset - currentScrollOffset
        if (smooth) smoothScrollBy(dx, 0) else scrollBy(dx, 0)
    }
}
