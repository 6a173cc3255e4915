/*
 * Builds the guide's rows in code. Each row is a horizontal LinearLayout holding a fixed-width
 * channel cell and a nested RecyclerView of programme cells whose widths come from programme
 * length. Everything is read through the provider: the manager for channels and schedules, the
 * grid for the channel width and selection listener, the scroll offset for alignment, and the
 * details callback on focus. Rows never scroll themselves; on bind and on attach they jump to the
 * provider's current offset, so all rows line up with the time line. Call update after the
 * manager's data changes.
 */
package com.dratarel.androidtvprogramguide.row

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.focus.RowFocusListener
import com.dratarel.androidtvprogramguide.ProgramGuideGridView
import com.dratarel.androidtvprogramguide.util.ProgramGuideUtil
import com.elmeren.traveler.entity.ChannelBean
import com.google.heatlive.R
import epg.schedule.ProgramGuideSchedule

/**
 * The guide's rows, one per channel of the program manager: the channel's cell, then its programmes
 * in a line (R.id.row), each as wide as its time at the table's width per hour, scrolled with the
 * time line. A focused programme shows its details, a clicked one goes to the grid's selection
 * listener.
 */
class ProgramGuideRowAdapter(
    private val context: Context,
    provider: ProgramGuideGridView.ProgramManagerProvider<*>,
) : RecyclerView.Adapter<ProgramGuideRowAdapter.ProgramRowViewHolder>() {

    /**
     * The provider's type argument is erased, so casting to Any? lets schedules pass through
     * without knowing T.
     */
    @Suppress("UNCHECKED_CAST")
    private val provider = provider as ProgramGuideGridView.ProgramManagerProvider<Any?>

    /**
     * Every row has this fixed height.
     */
    private val rowHeight = context.resources.getDimensionPixelSize(R.dimen.programguide_program_row_height_with_empty_space)

    fun update() {
        // A full rebind: every visible row re-reads its channel and schedules and realigns to the
        // current offset.
        notifyDataSetChanged()
    }

    /**
     * The count is read live from the manager, so the adapter must be told through update after
     * setData.
     */
    override fun getItemCount() = provider.getProgramManager().channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramRowViewHolder {
        val channelView = TextView(context).apply {
            // The width is read from the grid when the row is created, so rows created before
            // setOverlapStart keep the old width.
            layoutParams = LinearLayout.LayoutParams(provider.getProgramGrid().channelColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.WHITE)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            // The channel cell uses the active colour while the row is activated. The inset leaves
            // a 2 px gap on the top, right and bottom.
            background = InsetDrawable(StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(COLOR_CHANNEL_ACTIVE))
                addState(intArrayOf(), ColorDrawable(COLOR_CHANNEL))
            }, 0, 2, 2, 2)
            // Padding is given in raw pixels, not dp.
            setPadding(16, 0, 16, 0)
        }
        val programRow = ProgramRow(context).apply {
            id = R.id.row
            // Width 0 with weight 1 gives the programme line all the width left after the channel
            // cell.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        }
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
            addView(channelView)
            addView(programRow)
        }
        return ProgramRowViewHolder(container, channelView, programRow)
    }

    override fun onBindViewHolder(holder: ProgramRowViewHolder, position: Int) {
        val manager = provider.getProgramManager()
        val channel = manager.channels[position]
        // Number and name are joined by two spaces and null parts are skipped. With both null the
        // cell is empty.
        holder.channelView.text = listOfNotNull(channel.channelNumber, channel.name).joinToString("  ")
        // Each row measures its cells from the manager's start, which is the same origin as the
        // scroll offset.
        holder.programRow.programs.bind(channel, manager.getSchedules(channel), manager.startTimeMillis)
        // Realigns after binding, because a recycled row keeps the scroll of the channel it showed
        // before.
        holder.programRow.scrollToOffset(provider.getCurrentScrollOffset())
    }

    override fun onViewAttachedToWindow(holder: ProgramRowViewHolder) {
        // Realigns again on attach, since the time line may have moved while the row was off
        // screen.
        holder.programRow.scrollToOffset(provider.getCurrentScrollOffset())
        // The focus listener is registered only while the row is attached, and removed on detach,
        // so only rows in the window respond to focus changes.
        holder.itemView.viewTreeObserver.addOnGlobalFocusChangeListener(holder.focusListener)
    }

    override fun onViewDetachedFromWindow(holder: ProgramRowViewHolder) {
        holder.itemView.viewTreeObserver.removeOnGlobalFocusChangeListener(holder.focusListener)
    }

    /**
     * A channel's row: [programRow] is its line of programmes, whose selected position is its focused
     * programme; the channel's cell lights up while it has focus.
     */
    class ProgramRowViewHolder internal constructor(
        itemView: LinearLayout,
        internal val channelView: TextView,
        val programRow: ProgramRow,
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * One RowFocusListener per holder, created with it and registered again on each attach.
         */
        internal val focusListener = RowFocusListener(itemView, this)
    }

    /**
     * A line of programme cells that only moves when the time line moves it: focus does not scroll
     * it, only cells on screen take focus, and the cells beside the screen are laid out so that focus
     * can move to them.
     */
    inner class ProgramRow(context: Context) : RecyclerView(context) {

        internal val programs = ProgramListAdapter()

        init {
            layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
                // Returning false is what stops focus from scrolling the row. Without it, each
                // focus move would pull the row out of line with the time line.
                override fun requestChildRectangleOnScreen(
                    parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean,
                ) = false

                // One full width of extra layout on each side, so cells up to a screen away exist
                // for findViewByPosition in the grid's moveInRow.
                override fun calculateExtraLayoutSpace(state: State, extraLayoutSpace: IntArray) {
                    extraLayoutSpace[0] = width
                    extraLayoutSpace[1] = width
                }
            }
            adapter = programs
            // No item animator, so rebinds and realignments show at once.
            itemAnimator = null
            // The line itself never takes focus; only its cells do.
            isFocusable = false
        }

        /** Scrolls so that [offset] pixels from the manager's start are at the row's start. */
        fun scrollToOffset(offset: Int) {
            // Example: cells start at 0, 300 and 600 px with offset 450. Index 1 is chosen and
            // placed at 300 - 450 = -150, so pixel 450 sits at the row's start.
            val index = programs.schedules.indexOfLast { programs.left(it) <= offset }
            // An empty row, or an offset before the first programme, leaves the scroll unchanged.
            if (index >= 0) {
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, programs.left(programs.schedules[index]) - offset)
            }
        }

        /** Setting it focuses the programme at that position, if it is laid out. */
        var selectedPosition: Int
            get() = focusedChild?.let { getChildAdapterPosition(it) } ?: NO_POSITION
            set(position) {
                // Only a cell that is laid out can be focused; otherwise setting the position does
                // nothing.
                layoutManager?.findViewByPosition(position)?.requestFocus()
            }

        /**
         * A cell counts as on screen when any part of it overlaps 0 to width.
         */
        private fun onScreen(child: View) = child.right > 0 && child.left < width

        /**
         * Cells laid out off screen stay out of the system's focus search, so up and down never
         * land on them; moveInRow reaches them by position instead.
         */
        override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
            for (i in 0 until childCount) {
                getChildAt(i).takeIf { onScreen(it) }?.addFocusables(views, direction, focusableMode)
            }
        }

        /** Focus from outside goes to the programme airing now if it shows, else to the first one on screen. */
        override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
            // Example: cells 08 to 10, 10 to 11 (airing now) and 11 to 12 are all on screen, so
            // focus goes to 10 to 11. If none is airing, the leftmost on-screen cell gets focus.
            val cells = (0 until childCount).map { getChildAt(it) }.filter { onScreen(it) }
            val now = cells.firstOrNull { (it.tag as? ProgramGuideSchedule<*>)?.isAiringNow() == true }
            // Returns false when no cell is on screen, so the focus search moves on.
            return (now ?: cells.minByOrNull { it.left })?.requestFocus(direction, previouslyFocusedRect) ?: false
        }
    }

    /** The programme cells of one channel. */
    inner class ProgramListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Replaced as a whole by bind and read by scrollToOffset.
         */
        internal var schedules: List<ProgramGuideSchedule<Any?>> = emptyList()
        private var channel: ChannelBean? = null
        /**
         * The manager's start, the zero point for each cell's left edge.
         */
        private var startMillis = 0L

        fun bind(channel: ChannelBean, schedules: List<ProgramGuideSchedule<Any?>>, startMillis: Long) {
            this.channel = channel
            this.schedules = schedules
            this.startMillis = startMillis
            // Every change of channel or list rebinds all cells.
            notifyDataSetChanged()
        }

        /** Pixels from the manager's start to the start of [schedule]. */
        internal fun left(schedule: ProgramGuideSchedule<*>) =
            ProgramGuideUtil.convertMillisToPixel(startMillis, schedule.startsAtMillis)

        override fun getItemCount() = schedules.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = TextView(parent.context).apply {
                // Width 0 here; the bind sets the real width.
                layoutParams = RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                isFocusable = true
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(Color.WHITE)
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val schedule = schedules[position]
            val cell = holder.itemView as TextView
            cell.tag = schedule
            cell.text = schedule.displayTitle ?: ""
            // Example: at 600 px per hour, a 30-minute programme is 300 px wide.
            cell.layoutParams.width = ProgramGuideUtil.convertMillisToPixel(schedule.startsAtMillis, schedule.endsAtMillis)
            // A new background is built on each bind. The airing-now colour is chosen at bind
            // time, so a show that starts later keeps the normal colour until its row is rebound.
            cell.background = InsetDrawable(StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(COLOR_FOCUSED))
                addState(intArrayOf(), ColorDrawable(if (schedule.isAiringNow()) COLOR_NOW else COLOR_PROGRAM))
            }, 0, 2, 2, 2)
            cell.setPadding(12, 0, 12, 0)
            // Listeners are replaced on every bind, so a recycled cell reports its new programme's
            // details when focused.
            cell.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) provider.updateProgramDetails(schedule)
            }
            // Copied into a local so that the click handler keeps this bind's channel.
            val channel = channel
            cell.setOnClickListener {
                // Clicks do nothing for entries that are not clickable, or before any channel is
                // bound.
                if (schedule.isClickable && channel != null) {
                    provider.getProgramGrid().selectionListener?.onProgramSelected(channel, schedule)
                }
            }
        }
    }

    /**
     * Fixed colours for the channel and programme cells, parsed once for all rows.
     */
    private companion object {
        val COLOR_CHANNEL = Color.parseColor("#26262E")
        val COLOR_CHANNEL_ACTIVE = Color.parseColor("#4A2C5C")
        val COLOR_PROGRAM = Color.parseColor("#33333D")
        val COLOR_NOW = Color.parseColor("#45455A")
        val COLOR_FOCUSED = Color.parseColor("#7B0B82")
    }
}
