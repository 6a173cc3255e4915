/*
 * Holds one guide entry's time span, display data and optional program. duration is the span's
 * pixel width, and like hasNoProgram it is computed once at construction.
 */
package epg.schedule

import com.dratarel.androidtvprogramguide.util.ProgramGuideUtil

data class ProgramGuideSchedule<T>(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val originalTimes: OriginalTimes,
    val isClickable: Boolean,
    val displayTitle: String?,
    val channelId: String?,
    val program: T?
) {

    val duration = ProgramGuideUtil.convertMillisToPixel(startsAtMillis, endsAtMillis)

    /**
     * Both ends are inclusive, so a schedule ending at this exact millisecond still counts as
     * airing.
     */
    fun isAiringNow() = System.currentTimeMillis() in startsAtMillis..endsAtMillis

    val hasNoProgram = program == null

    data class OriginalTimes(
        val startsAtMillis: Long,
        val endsAtMillis: Long
    )
}
