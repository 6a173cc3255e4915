/*
 * Exposes the channel list and the favourite-record count as LiveData, both loaded once at
 * construction, and forwards favourite toggles to the repository after adjusting the shown count.
 */
package com.elmeren.traveler.data.menu

import androidx.lifecycle.MutableLiveData
import com.elmeren.traveler.base.BaseViewModel
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.ChannelCollectionBean

class MenuFavoriteViewModel(private val mMenuFavoriteRepository: MenuFavoriteRepository) : BaseViewModel() {
    val channels = MutableLiveData<List<ChannelBean>>()
    val collectionCount = MutableLiveData<Int>()

    init {
        getAllChannel()
    }

    fun getAllChannel() {
        launch {
            // 查询频道列表
            val channelList = mMenuFavoriteRepository.getAllChannel()
            channels.value = channelList
            // 查询收藏频道
            val collectList = mMenuFavoriteRepository.getAllChannelCollection()
            collectionCount.value = collectList.size
        }
    }

    fun saveChannelCollection(channelId: Long, collection: Boolean) {
        launch {
            // 1、刷新数量
            collectionCount.value?.let {
                collectionCount.postValue(if (collection) it + 1 else it - 1)
            }
            // 2、刷新数据
            val bean = ChannelCollectionBean().apply {
                this.unid = channelId
                // Whole seconds since the epoch, truncated to Int: 5,999 ms gives 5.
                this.createTime = (System.currentTimeMillis() / 1000L).toInt()
            }
            mMenuFavoriteRepository.saveChannelCollection(bean)
        }
    }
}
