/*
 * Passes a keyword search to the shared BoxQueryRepository on the IO dispatcher, first creating
 * that instance under a class lock if it is still null. The receiver's own dbApi is not used.
 */
package com.elmeren.traveler.data

import com.elmeren.traveler.entity.ChannelBean
import data.db.BoxQueryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChannelRepository.getChannelListByKeywords(keywords: String): List<ChannelBean> {
    return withContext(Dispatchers.IO) {
        if (BoxQueryRepository.instance == null) {
            synchronized(BoxQueryRepository::class.java) {
                if (BoxQueryRepository.instance == null) {
                    BoxQueryRepository.instance = BoxQueryRepository()
                }
            }
        }
        val dbApi = BoxQueryRepository.instance!!
        dbApi.searchChannels(keywords)
    }
}
