/*
 * Holds the guide's model. setData rebuilds every channel's schedule into a gap-free list over the
 * covered span. The visible window is a slice of that span, moved by updateTimeRange or shiftTime.
 * Listeners are called synchronously on the calling thread, over a copy of the list, so they may
 * unregister while being called. Rows read channels and getSchedules by position, and the grid
 * reads the visible bounds.
 */
package com.dratarel.androidtvprogramguide

import com.elmeren.traveler.entity.ChannelBean
import epg.schedule.ProgramGuideSchedule
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * The guide's data: its channels, the schedules of each, the time they cover (start to end) and the
 * time the grid shows (visible start to visible end). Listeners hear when either changes.
 */
class ProgramManager<T> {

    interface Listener {
        fun onTimeRangeUpdated()
        fun onSchedulesUpdated()
    }

    companion object {
        /** The time line begins this long before the current time. */
        val START_OFFSET_MILLIS: Long = TimeUnit.HOURS.toMillis(1)
    }

    /**
     * setData sets both bounds. shiftTime keeps the visible window inside them, while
     * updateTimeRange does not.
     */
    var startTimeMillis = 0L
    var endTimeMillis = 0L
    /**
     * Both are zero until a range is set. shiftTime keeps the window's width; only updateTimeRange
     * changes it.
     */
    var visibleStartMillis = 0L
        private set
    var visibleEndMillis = 0L
        private set

    /**
     * A plain list that is not synchronized. Add and remove listeners on the thread that calls
     * setData.
     */
    val listeners = mutableListOf<Listener>()

    /** One row each, in order. */
    var channels: List<ChannelBean> = emptyList()
        private set

    private var schedules: Map<String, List<ProgramGuideSchedule<T>>> = emptyMap()

    /**
     * Takes the channels and their schedules (keyed by channel id) of [day] in [zone]. Each row covers
     * the day from its start: programmes are cut to it and gaps get entries without a programme.
     */
    fun setData(
        channels: List<ChannelBean>,
        map: Map<String, List<ProgramGuideSchedule<T>>>,
        day: LocalDate,
        zone: ZoneId,
    ) {
        // Both ends come from atStartOfDay, so a day with a daylight-saving change spans 23 or 25
        // hours.
        startTimeMillis = day.atStartOfDay(zone).toInstant().toEpochMilli()
        val dayEnd = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        // The end reaches the latest programme end in map across all entries, including channels
        // absent from channels. With no schedules it is the day's end.
        endTimeMillis = maxOf(dayEnd, map.values.maxOfOrNull { list -> list.maxOfOrNull { it.endsAtMillis } ?: 0L } ?: 0L)
        this.channels = channels
        // A channel without an entry gets one empty entry over the whole span. Channels with equal
        // ids share one key, and the later one wins.
        schedules = channels.associate { key(it) to fill(it, map[key(it)].orEmpty()) }
        // A visible range outside the new day starts again at the day's start.
        val duration = visibleEndMillis - visibleStartMillis
        // Example: a 2-hour window left over from another day moves to start through start + 2 h,
        // keeping its width, without notifying here. On the first call the window is 0 to 0, so it
        // becomes zero-width at the start.
        if (visibleStartMillis < startTimeMillis || visibleEndMillis > endTimeMillis) {
            updateTimeRange(startTimeMillis, startTimeMillis + duration, false)
        }
        // Listeners hear about the schedules before the time range, in registration order, and
        // both calls happen even when the window did not move.
        listeners.toList().forEach { it.onSchedulesUpdated() }
        listeners.toList().forEach { it.onTimeRangeUpdated() }
    }

    /**
     * An unknown channel gets an empty list, never null.
     */
    fun getSchedules(channel: ChannelBean): List<ProgramGuideSchedule<T>> = schedules[key(channel)].orEmpty()

    /** Index of the schedule of channel [channelId] that airs at [timeMillis], or -1. */
    fun indexAt(timeMillis: Long, channelId: String): Int =
        schedules[channelId]?.indexOfFirst { timeMillis >= it.startsAtMillis && timeMillis < it.endsAtMillis } ?: -1

    /**
     * There is no clamping here, so callers may place the window outside the span. With notify
     * false the change is silent.
     */
    fun updateTimeRange(startMillis: Long, endMillis: Long, notify: Boolean) {
        visibleStartMillis = startMillis
        visibleEndMillis = endMillis
        if (notify) {
            listeners.toList().forEach { it.onTimeRangeUpdated() }
        }
    }

    /** Moves the visible range by [deltaMillis], kept within start and end. */
    fun shiftTime(deltaMillis: Long, notify: Boolean) {
        // Example: span 0 to 24 h and window 22 to 24 h. A delta of +1 h clamps back to 22 h,
        // which is no change. A delta of -3 h gives 19 to 21 h.
        val duration = visibleEndMillis - visibleStartMillis
        // The lower bound is applied last, so a window wider than the whole span is pinned at
        // startTimeMillis.
        val start = (visibleStartMillis + deltaMillis).coerceAtMost(endTimeMillis - duration).coerceAtLeast(startTimeMillis)
        // When the start does not change, nothing is updated or notified.
        if (start != visibleStartMillis) {
            updateTimeRange(start, start + duration, notify)
        }
    }

    /**
     * Ids are turned into strings, so schedule maps must be keyed by id.toString().
     */
    private fun key(channel: ChannelBean) = channel.id.toString()

    /**
     * Walks the programmes in start order with a cursor: overlaps are trimmed to start where the
     * previous one ended, time past the end is cut, and each gap becomes an empty entry. Example:
     * span 0 to 24 h with shows 1 to 3 h and 2 to 5 h gives empty 0 to 1, the 1 to 3 show, a copy
     * at 3 to 5, and empty 5 to 24.
     */
    private fun fill(channel: ChannelBean, list: List<ProgramGuideSchedule<T>>): List<ProgramGuideSchedule<T>> {
        val result = ArrayList<ProgramGuideSchedule<T>>()
        var time = startTimeMillis
        for (schedule in list.sortedBy { it.startsAtMillis }) {
            val from = maxOf(schedule.startsAtMillis, time)
            val to = minOf(schedule.endsAtMillis, endTimeMillis)
            // Programmes that end at or before the cursor, or start at or after the end, are
            // dropped.
            if (to <= from) continue
            if (from > time) result.add(empty(channel, time, from))
            // A programme that needs no trimming is kept as the same object; a trimmed one becomes
            // a copy with the new bounds.
            result.add(
                if (from == schedule.startsAtMillis && to == schedule.endsAtMillis) schedule
                else schedule.copy(startsAtMillis = from, endsAtMillis = to)
            )
            time = to
        }
        if (time < endTimeMillis) result.add(empty(channel, time, endTimeMillis))
        return result
    }

    /**
     * Gap entries carry the span from to to, as both the current and the original times, plus the
     * channel's channelId as text. Their other arguments are fixed.
     */
    private fun empty(channel: ChannelBean, from: Long, to: Long) = ProgramGuideSchedule<T>(
        -1, from, to, ProgramGuideSchedule.OriginalTimes(from, to), false, null, channel.channelId?.toString(), null
    )
}
