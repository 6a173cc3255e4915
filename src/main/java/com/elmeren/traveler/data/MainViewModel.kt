/*
 * Keeps the channel list of the group being watched and the position in it, loading both from
 * ChannelRepository inside coroutines started with launch. It records the last group and channel
 * in Config and hands channels to LivePlayHelper for playback. initData picks a starting group and
 * channel; onChannelPlay, playChannel, changeChannelByNumber and switchChannel change the channel
 * later, and the first two also refill channelList and currentIndex. searchKeywords posts matching
 * channels to channelsLiveData, and the two history methods step through group -3. channelList and
 * currentIndex are shared by these methods, so switchChannel works from whatever the last finished
 * coroutine left in them.
 */
package com.elmeren.traveler.data

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.base.BaseViewModel
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.player.LivePlayHelper
import app.session.DialogConfig
import com.alibaba.fastjson.JSON as JsonParser

/**
 * 主界面 ViewModel
 */
class MainViewModel(private val mChannelRepository: ChannelRepository) : BaseViewModel() {
    /**
     * Built once in init with type 1 and duration 500.
     */
    var playerOptions: DialogConfig
    val channelsLiveData: MutableLiveData<List<ChannelBean>> = MutableLiveData()
    /**
     * Channels of the group being watched, in repository order; switchChannel steps through this
     * list.
     */
    private val channelList: MutableList<ChannelBean> = arrayListOf()
    /**
     * Position of the playing channel in channelList; it keeps its old value when a refilled list
     * does not contain the channel.
     */
    private var currentIndex = 0
    /**
     * Saves the channel as the last channel at once, then in a coroutine records its first tag as
     * the last group and reloads channelList from that group, so zapping continues around the new
     * channel.
     */
    private fun changeCurrentConfig(channelBean: ChannelBean) {
        Config.getInstance().setLastChannel(channelBean)
        launch {
            // A null parse result becomes an empty array, so a channel without tags stops the
            // update here.
            val array: JSONArray = JsonParser.parseArray(channelBean.tags) ?: JSONArray()
            if (array.isEmpty()) {
                return@launch
            }
            val tagBeans = mChannelRepository.getTagList()
            // Only the first tag counts: a channel tagged with groups 7 and 2 is treated as
            // belonging to group 7.
            val tagId = (array[0] as JSONObject).getLong("id")
            for (i in tagBeans.indices) {
                if (tagId == tagBeans[i].id) {
                    Config.getInstance().setLastTag(tagBeans[i])
                    break
                }
            }
            // The list is loaded by tagId even when no TagBean with that id was found above.
            val list = mChannelRepository.getChannelList(tagId)
            channelList.clear()
            channelList.addAll(list)
            for (i in list.indices) {
                if (list[i].id == channelBean.id) {
                    currentIndex = i
                    break
                }
            }
        }
    }

    /**
     * Chooses the startup group and channel: the saved group and channel when both still exist,
     * otherwise the first group whose channel list is not empty, together with its first channel.
     * It then plays the channel that Config holds afterwards.
     */
    fun initData() {
        launch {
            val tagBean = Config.getInstance().getLastTag()
            val tagList = mChannelRepository.getTagList()
            // With no groups at all, nothing is played.
            if (tagList.isEmpty()) {
                return@launch
            }
            if (tagBean != null) {
                val index = tagList.indexOfFirst {
                    it.id == tagBean.id
                }
                // The saved group is no longer in the tag list.
                if (index == -1) {
                    for (tagBean in tagList) { // 找到第一个有频道的分组，设置默认频道
                        val list = mChannelRepository.getChannelList(tagBean.id)
                        if (list.isNotEmpty()) {
                            Config.getInstance().setLastTag(tagBean)
                            Config.getInstance().setLastChannel(list[0])
                            channelList.addAll(list)
                            break
                        }
                    }
                } else { // 找到最新上次观看成功的频道
                    val channelBean = Config.getInstance().currentPlayChannel
                    val list = mChannelRepository.getChannelList(tagBean.id)
                    // An empty saved group, or no previously played channel, falls back to the
                    // first non-empty group below.
                    if (list.isNotEmpty() && channelBean != null) {
                        val cIndex = list.indexOfFirst {
                            it.id == channelBean.id
                        }
                        if (cIndex == -1) { // 没有上次观看成功的频道
                            Config.getInstance().setLastChannel(list[0])
                        } else {
                            // When the channel is not found, currentIndex is left as it was, which
                            // is 0 unless an earlier call changed it.
                            currentIndex = cIndex
                        }
                        channelList.addAll(list)
                    } else {
                        for (tagBean in tagList) { // 最新的 tag 没有可用的频道，找到第一个有频道的分组，设置默认频道
                            val list = mChannelRepository.getChannelList(tagBean.id)
                            if (list.isNotEmpty()) {
                                Config.getInstance().setLastTag(tagBean)
                                Config.getInstance().setLastChannel(list[0])
                                channelList.addAll(list)
                                break
                            }
                        }
                    }
                }
            } else { // 找到第一个有频道的分组，设置默认频道
                for (tagBean in tagList) {
                    val list = mChannelRepository.getChannelList(tagBean.id)
                    if (list.isNotEmpty()) {
                        Config.getInstance().setLastTag(tagBean)
                        Config.getInstance().setLastChannel(list[0])
                        channelList.addAll(list)
                        break
                    }
                }
            }
            // This is read back after the branches above have stored their choice in Config.
            val channelBean = Config.getInstance().currentPlayChannel
            LivePlayHelper.InstanceHolder.instance.playChannel(channelBean, false)
        }
    }

    /**
     * Ids at or below 0, other than -4, go straight to playChannel, which finds the group from the
     * channel's own tags instead.
     */
    fun onChannelPlay(tagBean: TagBean, channelBean: ChannelBean) {
        launch {
            // 分组 id 为 -4 时，按频道自身所属的分组记录当前分组
            if (tagBean.id <= 0L && tagBean.id != -4L) {
                playChannel(channelBean, false)
                return@launch
            }
            if (tagBean.id != -4L) {
                Config.getInstance().setLastTag(tagBean)
            } else {
                val array: JSONArray = JsonParser.parseArray(channelBean.tags) ?: JSONArray()
                if (array.isNotEmpty()) {
                    val tagBeans = mChannelRepository.getTagList()
                    val tagId = (array[0] as JSONObject).getLong("id")
                    for (i in tagBeans.indices) {
                        if (tagId == tagBeans[i].id) {
                            Config.getInstance().setLastTag(tagBeans[i])
                            break
                        }
                    }
                }
            }
            // For -4, this loads the list of group -4 itself, while the recorded last group comes
            // from the channel's first tag.
            val list = mChannelRepository.getChannelList(tagBean.id)
            channelList.clear()
            channelList.addAll(list)
            for (i in list.indices) {
                if (list[i].id == channelBean.id) {
                    currentIndex = i
                    break
                }
            }
            LivePlayHelper.InstanceHolder.instance.playChannel(channelBean, false)
        }
    }

    /**
     * Plays the first channel that has the given number, or shows a toast when none has it.
     */
    fun changeChannelByNumber(channelNumber: Int) {
        launch {
            val list = mChannelRepository.getChannelByChannelNumber(channelNumber)
            if (list.isNotEmpty()) {
                playChannel(list[0], false)
            } else {
                showToast(MyApplication.context.getString(R.string.channel_not_exit))
            }
        }
    }

    /**
     * Gathers matches for every keyword, then adds number matches for all-digit keywords, then
     * removes duplicates by id before posting the result.
     */
    fun searchKeywords(keywords: ArrayList<String>) {
        launch {
            val list: MutableList<ChannelBean> = ArrayList()
            keywords.forEach {
                list.addAll(mChannelRepository.getChannelListByKeywords(it))
            }

            keywords.forEach { keyword ->
                if (!TextUtils.isEmpty(keyword) && TextUtils.isDigitsOnly(keyword)) {
                    val channels = mChannelRepository.getChannelByChannelNumber(keyword.toInt())
                    list.addAll(channels)
                }
            }

            // A LinkedHashMap keeps each id at the position where it first appeared: [A(5), B(9),
            // A'(5)] becomes [A'(5), B(9)].
            val map: MutableMap<Long, ChannelBean> = LinkedHashMap()
            list.forEach { channelBean: ChannelBean ->
                // 按 id 去重，相同 id 保留后出现的频道
                map[channelBean.id!!] = channelBean
            }

            // 将Map转换回List
            val uniqueList: MutableList<ChannelBean> = ArrayList(map.size)
            for ((_, value) in map) {
                uniqueList.add(value)
            }
            // postValue allows the value to be set from the background coroutine.
            channelsLiveData.postValue(uniqueList.toList())
        }
    }

    /**
     * Marks playback as not loaded and starts it at once; the Config and channelList updates
     * follow asynchronously in changeCurrentConfig.
     */
    fun playChannel(channelBean: ChannelBean, fromHistory: Boolean) {
        Config.getInstance().setLoaded(false)
        LivePlayHelper.InstanceHolder.instance.playChannel(channelBean, fromHistory)
        changeCurrentConfig(channelBean)
    }

    /**
     * Zapping: plays the channel step places on in the current group's list (wrapping round at
     * either end).
     */
    fun switchChannel(step: Int) {
        if (channelList.isEmpty()) {
            return
        }
        // floorMod keeps the result in [0, size). With 5 channels, index 0 and step -1 gives 4,
        // and index 4 and step 1 gives 0.
        currentIndex = Math.floorMod(currentIndex + step, channelList.size)
        playChannel(channelList[currentIndex], false)
    }

    /**
     * Plays the history entry one position before the current channel (index i - 1).
     */
    fun watchHistoryAfter() {
        launch {
            // -3 为观看历史分组
            val list = mChannelRepository.getChannelList(-3L)
            if (list.isEmpty()) {
                return@launch
            }
            var index = -1
            for (i in list.indices) {
                if (Config.getInstance().currentPlayChannel.id == list[i].id) {
                    index = i - 1
                    break
                }
            }
            // A negative index covers both cases: the current channel is first in the history
            // list, or it is not in the list at all.
            if (index < 0) {
                showToast(MyApplication.context.getString(R.string.no_more_channel))
                return@launch
            }
            playChannel(list[index], true)
        }
    }

    /**
     * Plays the history entry one position after the current channel (index i + 1).
     */
    fun watchHistoryPrevious() {
        launch {
            // -3 为观看历史分组
            val list = mChannelRepository.getChannelList(-3L)
            if (list.isEmpty()) {
                return@launch
            }
            var index = -1
            for (i in list.indices) {
                if (Config.getInstance().currentPlayChannel.id == list[i].id) {
                    index = i + 1
                    break
                }
            }
            // -1 means the current channel is not in the history list; list.size means it was the
            // last entry.
            if (index == list.size || index == -1) {
                showToast(MyApplication.context.getString(R.string.no_more_channel))
                return@launch
            }
            playChannel(list[index], true)
        }
    }

    /**
     * playerOptions has no initializer, so this block must assign it.
     */
    init {
        val builder = DialogConfig.DialogConfigBuilder()
        builder.type = 1
        builder.duration = 500
        playerOptions = DialogConfig(builder)
    }
}
