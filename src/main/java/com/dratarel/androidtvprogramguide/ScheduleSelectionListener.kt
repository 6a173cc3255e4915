/*
 * One call per click. The row adapter calls it only for clickable programmes of a bound channel.
 */
package com.dratarel.androidtvprogramguide

import com.elmeren.traveler.entity.ChannelBean
import epg.schedule.ProgramGuideSchedule

/** Told when a programme cell of the guide is clicked. */
interface ScheduleSelectionListener<T> {
    fun onProgramSelected(bean: ChannelBean, schedule: ProgramGuideSchedule<T>)
}
