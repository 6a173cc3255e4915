/*
 * Holds the state of the program guide screen in LiveData. It keeps a fixed list of eleven dates
 * built at construction, the tag list, the channels of one tag, and the program lists of those
 * channels for selectedDate. initEpg picks a tag and a starting channel, then loads channels and
 * programs. changeTag and changeDate later reload programs for a new tag or date. Each entry in
 * programsLiveData lines up by index with a channel in the list it was built from, and all results
 * go out through postValue.
 */
package com.elmeren.traveler.data

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.elmeren.traveler.base.BaseViewModel
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.TagBean
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

class EpgViewModel(
    private val channelRepository: ChannelRepository,
    private val epgRepository: EpgRepository
) : BaseViewModel() {

    // 存储当前标签ID及标签列表
    val tagsLiveData = MutableLiveData<Pair<Long,List<TagBean>>>()

    // 存储频道数据
    val channelsLiveData = MutableLiveData<List<ChannelBean>>()

    // 存储节目数据，按频道分类
    val programsLiveData = MutableLiveData<Pair<Date,List<EpgBeanList>>>()

    // 存储日期数据
    val datesLiveData = MutableLiveData<List<Date>>()
    // 存储频道选择数据
    val channelSelectionLiveData = MutableLiveData<Pair<String, Long>>()

    // 当前选中的日期和标签
    var selectedDate: Date = Date()
    /**
     * Only initEpg assigns this, so changeTag does not change it.
     */
    private var selectedTagId = 0L

    init {
        // 初始化日期范围：从7天前到3天后，共11天
        val dates = mutableListOf<Date>()
        val calendar = Calendar.getInstance()

        // 添加当天日期
        dates.add(calendar.time)
        // 添加后3天
        repeat(3) {
            // Each date keeps the current time of day. After this loop the list is [today, +1, +2,
            // +3].
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            dates.add(calendar.time)
        }
        // 回到当天，然后添加前7天
        calendar.add(Calendar.DAY_OF_YEAR, -3)
        // The calendar is back at today. Each step goes one more day back and inserts at the
        // front, giving [-7 … -1, today, +1 … +3].
        repeat(7) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            dates.add(0, calendar.time)
        }

        datesLiveData.value = dates
    }

    /**
     * 切换日期，并重新加载当前频道列表在该日期的节目单
     * @param date 选中的日期
     */
    suspend fun changeDate(date: Date) {
        // Reads the last value applied on the main thread, so a channel list that was just posted
        // may not be seen yet. If there are no channels, selectedDate stays unchanged.
        val channelBeanList = channelsLiveData.value?:return
        if (channelBeanList.isEmpty()){
            return
        }
        selectedDate = date
        val tempList = mutableListOf<EpgBeanList>()
        channelBeanList.forEach { channelBean ->
            val epgBeanList = EpgBeanList()
            // Channels are loaded one after another, with one suspending repository call per
            // channel.
            epgBeanList.epgs = epgRepository.loadEpgListByDay(channelBean, selectedDate).toList()
            tempList.add(epgBeanList)
        }
        programsLiveData.postValue(Pair(selectedDate,tempList))
    }
    suspend fun changeTag(tagId: Long) {
        val tempChannelBeanList = channelRepository.getChannelList(tagId)
        // The channel list is posted even when it is empty, so observers clear it. In that case
        // programsLiveData is not posted and keeps the old lists.
        channelsLiveData.postValue(tempChannelBeanList)
        if (tempChannelBeanList.isEmpty()){
            return
        }
        val tempList = mutableListOf<EpgBeanList>()
        tempChannelBeanList.forEach { channelBean ->
            val epgBeanList = EpgBeanList()
             // Uses the date set by the last changeDate call, or the construction time if
             // changeDate was never called.
             epgBeanList.epgs = epgRepository.loadEpgListByDay(channelBean, selectedDate).toList()
            tempList.add(epgBeanList)
        }
        programsLiveData.postValue(Pair(selectedDate,tempList))
    }
    /**
     * 加载所有标签
     */
    suspend fun initEpg(tempCurrentProgramBeginTime: Ref.LongRef) {
        val tempTagList = channelRepository.getTagListWithoutLock()
        // With no tags, nothing is posted and selectedTagId stays as it was.
        if(tempTagList.isEmpty()){
            return
        }
        // 加锁模式下默认显示第一个分组
        this.selectedTagId =  if(Config.getInstance().getLastTag().passwordAccess != 1){
            Config.getInstance().getLastTag().id
        }else{
            tempTagList[0].id
        }
        tagsLiveData.postValue(Pair(this.selectedTagId,tempTagList))
        val tempChannelBeanList = channelRepository.getChannelList(selectedTagId)
        channelsLiveData.postValue(tempChannelBeanList)
        if (!tempChannelBeanList.isEmpty()) {
            var tempLookChannelId:Long? = null
            for (index in tempChannelBeanList.indices){
                Log.d("tempChannelBean",Config.getInstance().getLastChannel().id.toString()+"->"+tempChannelBeanList[index].id+"->"+tempCurrentProgramBeginTime.element)
                if(Config.getInstance().getLastChannel().id == tempChannelBeanList[index].id){
                    tempLookChannelId = tempChannelBeanList[index].id!!
                    break
                }
            }
            if (tempLookChannelId == null){
                tempLookChannelId = tempChannelBeanList[0].id!!
            }
            // Posts the channel id as a string, paired with the begin time that the caller
            // supplied.
            channelSelectionLiveData.postValue(Pair(tempLookChannelId.toString(),tempCurrentProgramBeginTime.element))
        }
        if (tempChannelBeanList.isEmpty()){
            return
        }
        val tempProgramList = mutableListOf<EpgBeanList>()
        tempChannelBeanList.forEach { channelBean ->
            val epgBeanList = EpgBeanList()
            epgBeanList.epgs = epgRepository.loadEpgListByDay(channelBean, selectedDate).toList()
            tempProgramList.add(epgBeanList)
        }
        programsLiveData.postValue(Pair(selectedDate,tempProgramList))
    }
}
