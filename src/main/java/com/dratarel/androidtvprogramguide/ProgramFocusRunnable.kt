/*
 * Meant to be posted so that it runs after the row has laid out its cells. position is a shared
 * IntRef read only when run, so a change made to it before then is the one used.
 */
package com.dratarel.androidtvprogramguide

import com.dratarel.androidtvprogramguide.row.ProgramGuideRowAdapter
import kotlin.jvm.internal.Ref

/**
 * Posted to focus a programme: kind 0 focuses the programme at [position] of [holder]'s row, while
 * [fragment] still shows.
 */
class ProgramFocusRunnable(
    private val fragment: OnlyEpgFragment<*>,
    private val kind: Int,
    private val holder: ProgramGuideRowAdapter.ProgramRowViewHolder,
    private val position: Ref.IntRef,
) : Runnable {
    override fun run() {
        // isAdded keeps the runnable from touching a fragment that has already been removed. Any
        // kind other than 0 does nothing.
        if (kind == 0 && fragment.isAdded) {
            // A cell that is not laid out gives null, and then nothing gets focus.
            holder.programRow.layoutManager?.findViewByPosition(position.element)?.requestFocus()
        }
    }
}
