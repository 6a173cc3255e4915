/*
 * Holds channel guide state as LiveData: tags, the channels of a chosen tag, one day's programmes
 * for a channel, and selectable dates. Construction fills the dates and tags; the UI then picks a
 * tag by position to load channels, and a channel with a date to load programmes.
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
import util.AppBootstrap
import java.util.Calendar
import java.util.Date

class ChannelViewModel(
    private val mChannelRepository: ChannelRepository,
    private val mEpgRepository: EpgRepository,
) : BaseViewModel() {

    /**
     * Set only by the three-argument loadEpgListByDay; the date-only overload reads it and throws
     * if it is still null.
     */
    var currentChannel: ChannelBean? = null
    /**
     * Four built-in entries with ids -1 to -4 come first, so positions 0 to 3 are these and
     * repository tags start at 4.
     */
    val tagList = MutableLiveData<List<TagBean>>()
    val channelList = MutableLiveData<List<ChannelBean>>()
    val epgList = MutableLiveData<List<EpgBean>>()
    val dateList = MutableLiveData<List<Date>>()


    init {
        loadSevenDates()
        initData()
    }


    /**
     * Does nothing until tagList has a value; position 1, for example, passes id -2 to
     * getChannelList.
     */
    fun loadChannelList(position: Int) {
        val tagList = tagList.value
        tagList?.let {
            launch {
                val tagBean = it[position]
                val data = mChannelRepository.getChannelList(tagBean.id!!)
                channelList.postValue(data)
            }
        }
    }

    /**
     * A tag with a null name, or one not in sportChannelNoPpv, takes the regular day query.
     */
    fun loadEpgListByDay(tagBean: TagBean, itemBean: ChannelBean, date: Date) {
        currentChannel = itemBean
        launch {
            // Tags listed as sport channels use their own EPG lookup
            if (tagBean.name?.let { AppBootstrap.isInArray(it, Config.getInstance().sportChannelNoPpv) } == true) {
                epgList.postValue(mEpgRepository.getEspecialEpgListByDay(itemBean, date))
            } else {
                epgList.postValue(mEpgRepository.loadEpgListByDay(itemBean, date))
            }
        }
    }

    /**
     * Always uses the regular day query, whatever tag the channel came from.
     */
    fun loadEpgListByDay(date: Date) {
        launch {
            val data = mEpgRepository.loadEpgListByDay(currentChannel!!, date)
            epgList.postValue(data)
        }
    }

    /**
     * Builds 11 dates, oldest first: seven days before today, today, then three after, each
     * keeping the current time of day.
     */
    fun loadSevenDates() {
        launch {
            val dateList = arrayListOf<Date>()
            val cal = Calendar.getInstance()
            val today = cal.time
            dateList.add(today)
            for (i in 1..3) {
                cal.add(Calendar.DAY_OF_YEAR, 1)
                dateList.add(cal.time)
            }

            // Returns to today so the backward loop counts from it; prepending keeps the list
            // ascending.
            cal.add(Calendar.DAY_OF_YEAR, -3)

            for (i in 1..7) {
                cal.add(Calendar.DAY_OF_YEAR, -1)
                dateList.add(0, cal.time)
            }
            this@ChannelViewModel.dateList.postValue(dateList)
        }
    }

    fun initData() {
        launch {
            val tagList = arrayListOf<TagBean>()
            tagList.add(
                TagBean(
                    -1,
                    MyApplication.appContext.getString(R.string.txt_tag_search), 0, -1
                )
            )
            tagList.add(
                TagBean(
                    -2,
                    MyApplication.appContext.getString(R.string.txt_tag_all), 0, -1
                )
            )
            tagList.add(
                TagBean(
                    -3,
                    MyApplication.appContext.getString(R.string.txt_tag_history), 0, -1
                )
            )
            tagList.add(
                TagBean(
                    -4,
                    MyApplication.appContext.getString(R.string.txt_tag_favorite_list), 0, -1
                )
            )
            tagList.addAll(mChannelRepository.getTagList())
            this@ChannelViewModel.tagList.value = tagList
        }
    }
}
