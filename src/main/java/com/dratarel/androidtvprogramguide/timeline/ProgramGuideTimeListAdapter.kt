/*
 * Lays out the guide's header as a strip of half-hour cells sized from the per-hour table width,
 * each labelled with its start time. firstCell drops whole cells hidden by adjustmentPixels and
 * onBindViewHolder trims the next one, so adapter positions count from the first visible cell.
 * Both fields are read at bind time, so changing them needs a refresh of the adapter.
 */
package com.dratarel.androidtvprogramguide.timeline

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.heatlive.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Half-hour cells of the time line from [startMillis], labelled with their time in [zone]. The first
 * [adjustmentPixels] are left out, so the line starts where the rows start; a cell cut by that shows
 * no label.
 */
class ProgramGuideTimeListAdapter(resources: Resources, zone: ZoneId) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
        private val HALF_HOUR_MILLIS = HOUR_MILLIS / 2

        /** Two days of half hours, more than a day's schedules span. */
        private const val CELL_COUNT = 96
    }

    var startMillis = 0L
    var adjustmentPixels = 0

    private val widthPerHour = resources.getDimensionPixelSize(R.dimen.programguide_table_width_per_hour)
    private val formatter = DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()).withZone(zone)

    /** Pixel position of the start of cell [index]. */
    private fun position(index: Int) = (index * HALF_HOUR_MILLIS * widthPerHour / HOUR_MILLIS).toInt()

    /**
     * Counts the cells that end at or before adjustmentPixels, and the loop bound keeps at least
     * one cell. For example, at 300 pixels per hour with adjustmentPixels 200, cell 0 ends at 150
     * and cell 1 spans 150 to 300, so the result is 1.
     */
    private fun firstCell(): Int {
        var index = 0
        while (index < CELL_COUNT - 1 && position(index + 1) <= adjustmentPixels) index++
        return index
    }

    override fun getItemCount() = CELL_COUNT - firstCell()

    override fun getItemViewType(position: Int) = R.layout.programguide_item_time

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val index = firstCell() + position
        // Continuing the example, cell 1 starts at 200 rather than 150, is 100 pixels wide and
        // shows no label because 150 is below 200.
        val start = maxOf(position(index), adjustmentPixels)
        holder.itemView.layoutParams.width = position(index + 1) - start
        (holder.itemView as TextView).text =
            if (position(index) < adjustmentPixels) "" else formatter.format(Instant.ofEpochMilli(startMillis + index * HALF_HOUR_MILLIS))
    }
}
