/*
 * A single Runnable that carries one of three posted tasks, chosen by kind. Kind 0 passes a
 * diagnostic code and data to a ProfileInstaller.DiagnosticsCallback. Kind 1 works on an
 * EpgDialog, and any other kind on an OnlyEpgFragment. Both look up a program index for a time and
 * a String and then select it in the program row at rowPosition. That selection runs after a
 * delay, and only if the row is laid out.
 */
package androidx.profileinstaller

import androidx.fragment.app.Fragment
import androidx.leanback.widget.BaseGridView
import com.dratarel.androidtvprogramguide.EpgDialog
import com.dratarel.androidtvprogramguide.OnlyEpgFragment
import com.dratarel.androidtvprogramguide.ProgramFocusRunnable
import com.dratarel.androidtvprogramguide.row.ProgramGuideRowAdapter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.internal.g_2

/**
 * One runnable for several posted tasks; kind picks the task, and the held fields are cast
 * back to that task's types in run.
 */
class ProgramGuideScrollRunnable : Runnable {
    /** Selects which task [run] performs. */
    @JvmField
    val kind: Int

    /**
     * The object the task acts on: a DiagnosticsCallback for kind 0, an EpgDialog for kind 1, and
     * an OnlyEpgFragment for any other kind.
     */
    @JvmField
    val target: Any

    /**
     * For kind 0 this is the diagnostic data passed through; for the scroll kinds it is a Pair of
     * a String and a Long time in milliseconds.
     */
    @JvmField
    val extra: Any?

    @JvmField
    val rowPosition: Int

    /**
     * Constructor for the scroll tasks, where rowPosition is the adapter position of the row whose
     * program gets selected.
     */
    constructor(fragment: Fragment, pair: Pair<*, *>, rowPosition: Int, kind: Int) {
        this.kind = kind
        target = fragment
        extra = pair
        this.rowPosition = rowPosition
    }

    /**
     * Always sets kind 0 and stores the diagnostic code in rowPosition, so run can hand it back to
     * the callback.
     */
    constructor(diagnosticsCallback: ProfileInstaller.DiagnosticsCallback, code: Int, data: Any?) {
        kind = 0
        target = diagnosticsCallback
        rowPosition = code
        extra = data
    }

    override fun run() {
        when (kind) {
            0 -> {
                val value = target as ProfileInstaller.DiagnosticsCallback
                value.onDiagnosticReceived(
                    rowPosition,
                    extra
                )
            }

            1 -> {
                val value = target as EpgDialog
                val pair = extra as Pair<String, Long>
                
                // Held in an IntRef so the delayed lambda reads the index computed below.
                val startPosition = Ref.IntRef()
                // A positive time is moved one minute later, so 1,000,000 becomes 1,060,000, while
                // zero or below uses the current clock.
                val programView = value.programManager.indexAt(
                    if (pair.second > 0L) pair.second + 1000 * 60 else System.currentTimeMillis(),
                    pair.first
                )
                // A negative index falls back to the first program, position 0.
                if (programView < 0) {
                    startPosition.element = 0
                } else {
                    startPosition.element = programView
                }
                // This is null when the row at rowPosition is not laid out, and then no selection
                // is posted.
                val timeline = value.getProgramGrid().findViewHolderForAdapterPosition(rowPosition)
                    as ProgramGuideRowAdapter.ProgramRowViewHolder?
                
                value.getProgramGrid().requestFocus()
                // The selection is applied 200 ms after the grid has requested focus.
                timeline?.let { holder ->
                    value.getProgramGrid().postDelayed({
                        val programGrid = holder.programRow
                        programGrid.selectedPosition = startPosition.element
                    }, 200)
                }
                
            }

            else -> {
                // Reached for any kind other than 0 or 1.
                val value = target as OnlyEpgFragment<*>
                val pair = extra as Pair<String, Long>
                
                val startPosition = Ref.IntRef()
                // Uses the same time rule as kind 1: a positive time plus one minute, otherwise
                // now.
                val programView = value.programManager.indexAt(
                    if (pair.second > 0L) pair.second + 1000 * 60 else System.currentTimeMillis(),
                    pair.first
                )
                if (programView < 0) {
                    startPosition.element = 0
                } else {
                    startPosition.element = programView
                }
                // For a laid-out row, the holder and startPosition go to a ProgramFocusRunnable
                // posted 500 ms later, instead of the dialog path's 200 ms.
                val timeline = value.programGrid.findViewHolderForAdapterPosition(rowPosition)
                    as ProgramGuideRowAdapter.ProgramRowViewHolder?
                val timelineRow = value.timelineRow
                g_2.E(timelineRow, value.programGrid)
                // As on the dialog path, a row that is not laid out gets no focus.
                timeline?.let { holder ->
                    value.programGrid.postDelayed(ProgramFocusRunnable(value, 0, holder, startPosition), 500)
                }
            }
        }
    }
}
