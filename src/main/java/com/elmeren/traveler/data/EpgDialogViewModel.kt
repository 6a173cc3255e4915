/*
 * Loads the programme guide's data for a dialog. refresh builds the day list, restores the last
 * tag, channel and day from Config, and loads each channel's programmes; selectTag and selectDate
 * reload later. Every load runs in a block passed to launch: it fetches channels from
 * ChannelRepository and one day of EPG per channel from EpgRepository, then turns each list into
 * schedules with buildEpgItems, which reads selectedDate. The results form a map from channel id
 * string to schedules, posted to scheduleMapLiveData, so observers receive them on the main
 * thread.
 */
package com.elmeren.traveler.data

import androidx.lifecycle.MutableLiveData
import com.google.heatlive.R
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.base.BaseViewModel
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import epg.schedule.ProgramGuideSchedule
import org.threeten.bp.Instant

/**
 * Publishes all screen state through postValue; selectDate and selectTag drop results that a newer
 * call of the same kind has replaced.
 */
class EpgDialogViewModel(
    val mChannelRepository: ChannelRepository,
    val mEpgRepository: EpgRepository
) : BaseViewModel() {

    /**
     * Pairs the tag id to select with the tag list, both posted together by refresh.
     */
    val tagListLiveData: MutableLiveData<Pair<Long, List<TagBean>>> = MutableLiveData()
    val channelListLiveData: MutableLiveData<List<ChannelBean>> = MutableLiveData()
    /**
     * Keys are channel ids as strings, and each value holds at least one schedule, a placeholder
     * when the day has no data.
     */
    val scheduleMapLiveData: MutableLiveData<Map<String, List<ProgramGuideSchedule<EpgBean>>>> =
        MutableLiveData()
    val dayListLiveData: MutableLiveData<List<Date>> = MutableLiveData()

    /**
     * Read by buildEpgItems for the day's bounds, so every load uses whatever date is set when it
     * runs.
     */
    var selectedDate: Date = Date()
    var selectedTagId: Long = 0L
    /**
     * Holds the channel id string and the begin time in milliseconds of the programme to focus;
     * refresh sets it, with 0 when starting on today.
     */
    var currentProgram: Pair<String, Long> = Pair("", 0L)

    // Request counters: only the latest request may publish its result
    private var tagChangeCount: Int = 0
    private var dateChangeCount: Int = 0

    /**
     * Reloads EPG only for channels already shown; returns early while channelListLiveData is null or
     * empty.
     */
    fun selectDate(date: Date) {
        // Both counters rise synchronously, before the block is launched, so a newer call is
        // visible to an older one that is still loading.
        dateChangeCount++
        val currentDateChangeCount = dateChangeCount
        val currentTagChangeCount = tagChangeCount
        launch {
            val channels = channelListLiveData.value
            if (channels.isNullOrEmpty()) {
                return@launch
            }
            // Set only after the empty check, so while no channels are shown the date stays as it
            // was.
            selectedDate = date
            val epgList = mutableMapOf<String, List<ProgramGuideSchedule<EpgBean>>>()
            for (channel in channels) {
                // Channels load one after another, so the wait grows with the channel count.
                val epgs = mEpgRepository.loadEpgListByDay(channel, selectedDate)
                epgList[channel.id.toString()] = buildEpgItems(channel, epgs)
            }
            // A newer selectDate or selectTag call has raised a counter, so this result is stale and
            // dropped.
            if (dateChangeCount == currentDateChangeCount && tagChangeCount == currentTagChangeCount) {
                scheduleMapLiveData.postValue(epgList)
            }
        }
    }

    fun selectTag(tagId: Long) {
        tagChangeCount++
        val currentTagChangeCount = tagChangeCount
        // Set at once, even when this call's EPG is later dropped for a newer one.
        selectedTagId = tagId
        launch {
            val channels = mChannelRepository.getChannelList(tagId)
            // Posted before the empty check so a tag with no channels clears the list; this post
            // is not guarded by the counter.
            channelListLiveData.postValue(channels)
            // A tag without channels stops here, after the empty list was posted, and leaves the
            // old schedule map in place.
            if (channels.isEmpty()) {
                return@launch
            }
            val epgList = mutableMapOf<String, List<ProgramGuideSchedule<EpgBean>>>()
            for (channel in channels) {
                // Uses the selectedDate current at this point, which a selectDate running
                // alongside may have changed.
                val epgs = mEpgRepository.loadEpgListByDay(channel, selectedDate)
                epgList[channel.id.toString()] = buildEpgItems(channel, epgs)
            }
            // Only the newest selectTag publishes EPG, though an older call may already have
            // posted its channels above.
            if (tagChangeCount == currentTagChangeCount) {
                scheduleMapLiveData.postValue(epgList)
            }
        }
    }

    /**
     * Builds 11 ascending days: seven before today, today, three after. For example, the 10th
     * gives the 3rd through the 13th.
     */
    fun refresh() {
        val dates = mutableListOf<Date>()
        val calendar = Calendar.getInstance()
        // Today goes in first, and the next three days are appended after it.
        dates.add(calendar.time)
        for (index in 1..3) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            dates.add(calendar.time)
        }
        // Moves the calendar from day +3 back to today before walking backwards.
        calendar.add(Calendar.DAY_OF_YEAR, -3)
        for (index in 1..7) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            // Inserting at the front keeps the list ascending: the day before today is added first
            // and ends up just ahead of it.
            dates.add(0, calendar.time)
        }
        dayListLiveData.postValue(dates)

        // Stays 0 when the guide starts on today or Config has no last programme.
        var currentProgramBeginTime = 0L
        // If the last tag has passwordAccess 1, or lastIndex is 0, start on today; otherwise
        // restore the day of the last programme.
        if (Config.getInstance().lastTag.passwordAccess == 1 || Config.getInstance().lastIndex == 0) {
            selectedDate = Date()
        } else {
            Config.getInstance().lastEpg?.let {
                // beginTime is in epoch seconds; Date needs milliseconds.
                selectedDate = Date(it.beginTime!! * 1000L)
                // For example, a beginTime of 3600 seconds gives 3,600,000 ms for both fields.
                currentProgramBeginTime = it.beginTime!! * 1000L
            }
        }
        launch {
            // An empty tag list ends here, leaving channels and schedules unposted.
            val tags = mChannelRepository.getTagListWithoutLock()
            if (tags.isEmpty()) {
                return@launch
            }
            // If the last tag has passwordAccess 1, use the first tag in the list instead.
            selectedTagId = if (Config.getInstance().lastTag.passwordAccess == 1) {
                tags[0].id!!
            } else {
                Config.getInstance().lastTag.id!!
            }
            tagListLiveData.postValue(Pair(selectedTagId, tags))

            val channels = mChannelRepository.getChannelList(selectedTagId)
            channelListLiveData.postValue(channels)
            if (channels.isNotEmpty()) {
                var id: Long? = null
                // Keep the last watched channel if this tag contains it; otherwise use the first
                // channel.
                for (i in channels.indices) {
                    if (Config.getInstance().lastChannel.id == channels.get(i).id) {
                        id = channels.get(i).id!!
                        break
                    }
                }
                if (id == null) {
                    id = channels.get(0).id!!
                }
                // Only the channel is chosen here; currentProgramBeginTime came from the restored
                // programme before the block was launched.
                currentProgram = Pair(id.toString(), currentProgramBeginTime)
            }

            if (channels.isEmpty()) {
                return@launch
            }
            val epgList = mutableMapOf<String, List<ProgramGuideSchedule<EpgBean>>>()
            for (channel in channels) {
                val epgs = mEpgRepository.loadEpgListByDay(channel, selectedDate)
                epgList[channel.id.toString()] = buildEpgItems(channel, epgs)
            }
            // refresh neither raises nor checks the counters, so it does not cancel an earlier
            // selectTag or selectDate, nor do they cancel it.
            scheduleMapLiveData.postValue(epgList)
        }
    }

    fun buildEpgItems(
        channel: ChannelBean,
        epgs: List<EpgBean>,
    ): ArrayList<ProgramGuideSchedule<EpgBean>> {
        // Uses the default time zone, so the day's bounds follow local midnight.
        val cal = Calendar.getInstance(Locale.getDefault())
        cal.time = selectedDate
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Midnight of selectedDate, in epoch seconds.
        val start = cal.getTimeInMillis() / 1000
        // Placeholder entry runs until 01:00 of the following day
        cal.add(Calendar.DAY_OF_YEAR, 1)
        cal.set(Calendar.HOUR_OF_DAY, 1)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // On a day without a clock change this is 25 hours after start, for example 00:00 on the
        // 10th to 01:00 on the 11th.
        val end = cal.getTimeInMillis() / 1000
        val epgItems = ArrayList<ProgramGuideSchedule<EpgBean>>()
        // With no EPG data, one placeholder spans the whole range; channels tagged as sport get a
        // different message.
        if (epgs.isNotEmpty()) {
            for (epg in epgs) {
                // Real entries keep their EpgBean as payload because isEmpty is false.
                epgItems.add(toEpgItem(epg, false))
            }
        } else {
            // Null tags make isSports null, which counts as not sports.
            val isSports = channel.tags?.let {
                it in Config.getInstance().sportChannel
            }
            if (isSports == true) {
                val epg = EpgBean()
                epg.name = MyApplication.appContext.getString(R.string.empty_no_game)
                // Both branches fill the same bounds and channel; only the message differs.
                epg.beginTime = start.toInt()
                epg.endTime = end.toInt()
                // channelId must be set, because a null value throws here.
                epg.channelId = channel.channelId!!.toInt()
                epgItems.add(toEpgItem(epg, true))
            } else {
                val epg = EpgBean()
                epg.name = MyApplication.appContext.getString(R.string.empty_no_data)
                epg.beginTime = start.toInt()
                epg.endTime = end.toInt()
                epg.channelId = channel.channelId!!.toInt()
                epgItems.add(toEpgItem(epg, true))
            }
        }

        return epgItems
    }

    companion object {
        fun toEpgItem(
            epgItem: EpgBean,
            isEmpty: Boolean,
        ): ProgramGuideSchedule<EpgBean> {
            // An entry without an id gets a random id below 100000, so it changes on every build.
            val id = epgItem.id ?: Random.nextLong(100000L)
            // The Int seconds times a Long give a Long, so the product cannot overflow Int: 7200
            // becomes 7,200,000 ms. A null beginTime or endTime throws.
            val beginTime = Instant.ofEpochMilli(epgItem.beginTime!! * 1000L)
            val endTime = Instant.ofEpochMilli(epgItem.endTime!! * 1000L)
            // Seconds are converted to milliseconds; placeholders carry a null payload.
            return ProgramGuideSchedule(
                id,
                beginTime.toEpochMilli(),
                endTime.toEpochMilli(),
                ProgramGuideSchedule.OriginalTimes(beginTime.toEpochMilli(), endTime.toEpochMilli()),
                true,
                epgItem.name,
                epgItem.channelId.toString(),
                if (isEmpty) null else epgItem
            )
        }
    }
}
