package epg.schedule

import kotlin.reflect.p_2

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

    val duration = p_2.c(startsAtMillis, endsAtMillis)

    fun isAiringNow() = System.currentTimeMillis() in startsAtMillis..endsAtMillis

    val hasNoProgram = program == null

    data class OriginalTimes(
        val startsAtMillis: Long,
        val endsAtMillis: Long
    )
}
