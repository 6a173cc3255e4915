/*
 * Finds channels with an exact channel number on the IO dispatcher. It uses the shared
 * BoxQueryRepository instance, creating it lazily under a class lock, rather than the receiver's
 * dbApi. It then drops channels whose tags text holds "p":1 or "[]".
 */
package com.elmeren.traveler.data

import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.ChannelBean_
import data.db.BoxQueryRepository
import io.objectbox.query.QueryBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChannelRepository.getChannelByChannelNumber(channelNumber: Int): List<ChannelBean> {
    return withContext(Dispatchers.IO) {
        if (BoxQueryRepository.instance == null) {
            synchronized(BoxQueryRepository::class.java) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (BoxQueryRepository.instance == null) {
                    BoxQueryRepository.instance = BoxQueryRepository()
                }
            }
        }
        val dbApi = BoxQueryRepository.instance!!
        val builder: QueryBuilder<ChannelBean> =
            dbApi.channelStore.query(ChannelBean_.channelNumber.equal(channelNumber.toLong()))
        val channelSearchResults = builder.build().find()
        builder.close()
        val searchResultsFinal: MutableList<ChannelBean> = ArrayList()
        for (t in channelSearchResults) {
            // Skip channels tagged "p":1 or with an empty tag list
            if (!(t.tags?.contains("\"p\":1") == true || t.tags?.contains("[]") == true)) {
                searchResultsFinal.add(t)
            }
        }
        searchResultsFinal
    }
}
