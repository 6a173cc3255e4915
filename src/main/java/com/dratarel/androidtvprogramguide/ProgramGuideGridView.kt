/*
 * A leanback vertical grid that takes over D-pad handling. An outside key listener, if set, sees
 * each key first. Otherwise left and right are resolved against the ProgramManager's visible
 * window, up and down wrap when enabled, and anything unhandled goes to VerticalGridView.
 * Horizontal moves need a manager to be set and rows that are RecyclerViews whose cells carry a
 * ProgramGuideSchedule tag. Row focus changes are reported to the child focus listener before the
 * grid applies them.
 */
package com.dratarel.androidtvprogramguide

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.dratarel.androidtvprogramguide.util.OnRepeatedKeyInterceptListener
import com.dratarel.androidtvprogramguide.util.ProgramGuideUtil
import epg.schedule.ProgramGuideSchedule
import java.util.concurrent.TimeUnit

/**
 * The guide's grid: a row per channel (row.ProgramGuideRowAdapter), each a line of programme cells.
 * Up and down move between channels; left and right move between the programmes of a row and shift
 * the program manager's visible time when a programme lies outside it.
 */
class ProgramGuideGridView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : VerticalGridView(context, attrs, defStyle) {

    /** Told when focus moves from the row [oldFocus] to the row [newFocus]. */
    interface ChildFocusListener {
        fun onRequestChildFocus(oldFocus: View?, newFocus: View?)
    }

    /**
     * Implemented by the host page. ProgramGuideRowAdapter reads the manager, the grid, the scroll
     * offset and the details callback through it.
     */
    interface ProgramManagerProvider<T> {
        fun getProgramManager(): ProgramManager<T>
        fun getProgramGrid(): ProgramGuideGridView<T>

        /** Horizontal scroll of the rows, in pixels from the manager's start time. */
        fun getCurrentScrollOffset(): Int

        /** Shows the details of the focused programme. */
        fun updateProgramDetails(schedule: ProgramGuideSchedule<T>?)
    }

    interface KeyEventListener {
        fun onKeyEvent(event: KeyEvent): Boolean
    }

    /**
     * Until setProgramManager is called, left and right fall through to the base grid.
     */
    private var programManager: ProgramManager<T>? = null
    private var keepCurrentProgramFocused = false
    private var focusWrapAround = false
    private var childFocusListener: ChildFocusListener? = null
    private var keyEventListener: KeyEventListener? = null

    /** Width of the channel column at the start of each row. */
    var channelColumnWidth = 0
        private set
    /**
     * Public so that the row cells can reach the click listener through the grid.
     */
    var selectionListener: ScheduleSelectionListener<T>? = null
        private set

    init {
        setOnKeyInterceptListener(OnRepeatedKeyInterceptListener(this))
    }

    fun setProgramManager(manager: ProgramManager<T>) {
        programManager = manager
    }

    /** Kept for the guide's settings; the grid moves focus the same either way. */
    fun setFeatureKeepCurrentProgramFocused(keep: Boolean) {
        keepCurrentProgramFocused = keep
    }

    /** With wrap-around, up on the first channel goes to the last and down on the last to the first. */
    fun setFeatureFocusWrapAround(wrap: Boolean) {
        focusWrapAround = wrap
    }

    /**
     * ProgramGuideRowAdapter reads this width when it creates a row, so rows created before the
     * call keep the old width.
     */
    fun setOverlapStart(width: Int) {
        channelColumnWidth = width
    }

    fun setChildFocusListener(listener: ChildFocusListener) {
        childFocusListener = listener
    }

    fun setScheduleSelectionListener(listener: ScheduleSelectionListener<T>) {
        selectionListener = listener
    }

    /** Keys pass through [listener] first; it may hand them on with [dispatchKeyEventFromGrid]. */
    fun setPGGridViewDispatchKeyEventListener(listener: KeyEventListener) {
        keyEventListener = listener
    }

    /**
     * onKeyEvent never returns null, so with a listener set the grid acts only if the listener
     * calls dispatchKeyEventFromGrid itself. A listener that returns false without that call
     * leaves the key unhandled.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        keyEventListener?.onKeyEvent(event) ?: dispatchKeyEventFromGrid(event)

    fun dispatchKeyEventFromGrid(event: KeyEvent): Boolean {
        // Only ACTION_DOWN, repeats included, is handled here. Up events always go to the base
        // grid.
        if (event.action == KeyEvent.ACTION_DOWN) {
            // last is -1 for an empty or missing adapter, and the last > 0 checks mean wrapping
            // needs at least two rows.
            val last = (adapter?.itemCount ?: 0) - 1
            val handled = when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> moveInRow(false)
                KeyEvent.KEYCODE_DPAD_RIGHT -> moveInRow(true)
                // Example: 10 rows with wrap on and row 0 selected, Up selects row 9. On row 3, or
                // with wrap off, the base grid moves normally.
                KeyEvent.KEYCODE_DPAD_UP -> focusWrapAround && last > 0 && selectedPosition == 0 && wrapTo(last)
                KeyEvent.KEYCODE_DPAD_DOWN -> focusWrapAround && last > 0 && selectedPosition == last && wrapTo(0)
                else -> false
            }
            // Unhandled down keys, including a failed moveInRow, fall through to the grid's
            // default movement.
            if (handled) return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        // focusedChild is still the old row here, because super has not switched it yet.
        childFocusListener?.onRequestChildFocus(focusedChild, child)
        super.requestChildFocus(child, focused)
    }

    private fun wrapTo(position: Int): Boolean {
        // The key is always consumed once wrapping applies.
        setSelectedPosition(position)
        return true
    }

    /**
     * A programme that runs past the visible edge shifts the time by up to half the visible span and
     * keeps focus; otherwise focus moves to the next programme, and the time shifts to show it.
     */
    private fun moveInRow(forward: Boolean): Boolean {
        // Any missing piece returns false and leaves the key to the base grid: no manager, no
        // focus, a focused view whose parent is not a RecyclerView, or a focused view with no
        // schedule tag.
        val manager = programManager ?: return false
        val focused = findFocus() ?: return false
        val row = focused.parent as? RecyclerView ?: return false
        val schedule = focused.tag as? ProgramGuideSchedule<*> ?: return false
        val visibleStart = manager.visibleStartMillis
        // The row's own width, where the table width per hour is known, bounds what shows.
        val visibleEnd = if (ProgramGuideUtil.widthPerHour > 0) {
            // Example: a row 1200 px wide at 600 px per hour puts the window end 2 hours after
            // visibleStart.
            visibleStart + row.width * TimeUnit.HOURS.toMillis(1) / ProgramGuideUtil.widthPerHour
        } else {
            // Without a known width per hour, the manager's own visible end is used.
            manager.visibleEndMillis
        }
        // Half the window caps each shift, so a long programme takes several presses to cross. A
        // 2-hour window shifts by at most 1 hour.
        val half = (visibleEnd - visibleStart) / 2
        // Example: window 10:00 to 12:00 with the focused show ending at 13:30. Right shifts by
        // min(1.5 h, 1 h) = 1 h, and focus stays.
        if (forward && schedule.endsAtMillis > visibleEnd) {
            manager.shiftTime(minOf(schedule.endsAtMillis - visibleEnd, half), true)
            return true
        }
        if (!forward && schedule.startsAtMillis < visibleStart) {
            manager.shiftTime(-minOf(visibleStart - schedule.startsAtMillis, half), true)
            return true
        }
        // The neighbour is found by adapter position. A neighbour that is not laid out stops the
        // move and returns false.
        val position = row.getChildAdapterPosition(focused) + if (forward) 1 else -1
        val next = row.layoutManager?.findViewByPosition(position) ?: return false
        val nextSchedule = next.tag as? ProgramGuideSchedule<*> ?: return false
        val shift = if (forward) {
            // Example: window 10:00 to 12:00, next show 11:30 to 12:45. The shift is min(45 min,
            // 90 min) = 45 min, which shows its end without pushing its start off the left. A show
            // already fully visible gives a negative value, which is clamped to 0.
            minOf(nextSchedule.endsAtMillis - visibleEnd, nextSchedule.startsAtMillis - visibleStart).coerceAtLeast(0)
        } else {
            // The backward case mirrors this. Example: window 10:00 to 12:00, previous show 9:00
            // to 9:45. max(-60 min, -135 min) shifts back by 60 min so its start shows.
            maxOf(nextSchedule.startsAtMillis - visibleStart, nextSchedule.endsAtMillis - visibleEnd).coerceAtMost(0)
        }
        if (shift != 0L) {
            // shiftTime clamps the window to the manager's start and end, so the actual move can
            // be smaller than shift.
            manager.shiftTime(shift, true)
        }
        // Focus moves to the neighbour whether or not the window shifted.
        next.requestFocus()
        return true
    }
}
