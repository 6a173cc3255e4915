/*
 * An abstract guide page that owns one ProgramManager for the fragment's whole life. Subclasses
 * fill loadedChannels and loadedSchedules and then call populate, which loads them into the
 * manager for today in the device's time zone. programGrid and timelineRow look the views up again
 * on each read, so they follow the current view. They throw outside the view's lifetime, where the
 * OrNull variants return null.
 */
package com.dratarel.androidtvprogramguide

import android.view.View
import androidx.fragment.app.Fragment
import com.dratarel.androidtvprogramguide.timeline.ProgramGuideTimelineRow
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.TagBean
import com.google.heatlive.R
import epg.schedule.ProgramGuideSchedule
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * Base of a page that shows the guide in a fragment (EpgFragment): it keeps the loaded channels
 * [loadedChannels] and schedules [loadedSchedules], hands them to its program manager when the views
 * are first filled ([populate], which sets [populated]), and leaves the choices to the page.
 */
abstract class OnlyEpgFragment<T> : Fragment() {

    /**
     * nowOffset lives in the companion, so every page shares one value and the last one to write
     * it wins.
     */
    companion object {
        /** Pixel offset of the time line's start, as EpgDialog keeps it. */
        var nowOffset = 0
    }

    /**
     * Set before setData runs, so listeners that setData calls already see true.
     */
    var populated = false
    var loadedChannels: List<ChannelBean> = emptyList()
    /**
     * Keyed by the channel's id as a string, which is how ProgramManager looks schedules up.
     */
    var loadedSchedules: Map<String, List<ProgramGuideSchedule<T>>> = emptyMap()

    /**
     * Created with the fragment, so it survives a recreation of the view while the views below do
     * not.
     */
    val programManager = ProgramManager<T>()

    /**
     * requireView throws when the view does not exist yet or has been destroyed.
     */
    val programGrid: ProgramGuideGridView<T>
        get() = requireView().findViewById(R.id.programguide_grid)

    val timelineRow: ProgramGuideTimelineRow
        get() = requireView().findViewById(R.id.programguide_time_row)

    /** A programme of [bean] in tag [tagBean] was chosen. */
    abstract fun onScheduleClicked(tagBean: TagBean, bean: ChannelBean, program: ProgramGuideSchedule<T>)

    abstract fun p()

    /** A tag was chosen. */
    abstract fun onTagSelected(categoryBean: TagBean)

    /** A programme was focused. */
    abstract fun onScheduleFocused(program: ProgramGuideSchedule<T>)

    /** Releases what the page holds. */
    abstract fun release()

    /** The channel id and time to focus first, if any. */
    abstract fun initialSelection(): Pair<String, Long>?

    /** The grid, faded in once data arrives. */
    fun gridOrNull(): View? = view?.findViewById(R.id.programguide_grid)

    /** The time line, faded in once data arrives. */
    fun timelineRowOrNull(): View? = view?.findViewById(R.id.programguide_time_row)

    fun populate() {
        populated = true
        // The day is always today in the system zone. setData drops programme time before today's
        // start, and stretches the end to the latest programme end in the map.
        programManager.setData(loadedChannels, loadedSchedules, LocalDate.now(), ZoneId.systemDefault())
    }
}
