/*
 * Holds guide-wide state as a singleton: the pixel scale and the last chosen schedule.
 */
package com.dratarel.androidtvprogramguide.util

import epg.schedule.ProgramGuideSchedule
import java.util.concurrent.TimeUnit

/**
 * Turns guide times into pixels at the table width per hour that the guide sets, and keeps the
 * schedule chosen last.
 */
object ProgramGuideUtil {
    private val HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)

    /** Pixels per hour of the programme table. */
    var widthPerHour = 0

    /** The schedule chosen last in the guide. */
    var lastClickedSchedule: ProgramGuideSchedule<*>? = null

    /**
     * Multiplies in Long before dividing, truncating toward zero: at 300 pixels per hour, 30
     * minutes (1,800,000 ms) gives 150. Until widthPerHour is set, every result is 0.
     */
    fun convertMillisToPixel(millis: Long): Int = (millis * widthPerHour / HOUR_MILLIS).toInt()

    /**
     * Pixels from [startMillis] to [endMillis]. Both ends are rounded on the same scale, so widths of
     * adjacent spans add up to the width of the whole.
     */
    fun convertMillisToPixel(startMillis: Long, endMillis: Long): Int =
        convertMillisToPixel(endMillis) - convertMillisToPixel(startMillis)
}
