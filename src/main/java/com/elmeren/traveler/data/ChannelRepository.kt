/*
 * Reads tags and channels from the ObjectBox store on the IO dispatcher, so callers suspend
 * instead of blocking a thread. getChannelList chooses its query from the tag argument: -2, -3 and
 * -4 each pick a special list, and any other value is matched as text inside each channel's tags
 * string. Every query builder is closed right after its find call.
 */
package com.elmeren.traveler.data

import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.ChannelBean_
import com.elmeren.traveler.entity.ChannelHistoryBean
import com.elmeren.traveler.entity.ChannelHistoryBean_
import com.elmeren.traveler.entity.TagBean
import data.db.BoxQueryRepository
import io.objectbox.query.QueryBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelRepository(val dbApi: BoxQueryRepository) {

    suspend fun getTagList(): List<TagBean> {
        return withContext(Dispatchers.IO) {
            dbApi.getTags()
        }
    }

    suspend fun getChannelList(tag: Long): List<ChannelBean> {
        return withContext(Dispatchers.IO) {
            // Any value other than -2, -3 or -4, including -1 and other negatives, goes to the
            // tag-text match in the last branch.
            if (tag == -2L) {
                dbApi.getPlayableChannels().toMutableList()
            } else if (tag == -3L) {
                // Channels of the ten most recent history entries
                val channels: MutableList<ChannelBean> = ArrayList()
                val builder = dbApi.historyStore.query()
                builder.order(ChannelHistoryBean_.createTime, QueryBuilder.DESCENDING)
                // find(0, 10) uses offset 0 and limit 10, so at most the ten newest history rows
                // are read.
                val history: MutableList<ChannelHistoryBean> = builder.build().find(0, 10)
                builder.close()
                // Each history row runs its own query, so a channel that appears in history twice
                // is added twice, in newest-first order.
                for (ch in history) {
                    val builderC =
                        dbApi.channelStore.query(ChannelBean_.id.equal(ch.unid ?: -1L))
                    val matches: MutableList<ChannelBean> = builderC.build().find()
                    builderC.close()

                    val shown: MutableList<ChannelBean> = ArrayList()
                    for (channel in matches) {
                        // Channels whose tags hold "p":1 are dropped; a channel without tags stays.
                        if (channel.tags?.contains("\"p\":1") != true) {
                            shown.add(channel)
                        }
                    }
                    channels.addAll(shown)
                }

                channels
            } else if (tag == -4L) {
                // Channels saved in the collections, ordered by channel number
                val channels: MutableList<ChannelBean> = ArrayList()
                // The collections list is fetched once for the array size and again on every loop
                // pass, and a null unid becomes -1.
                val channelIds = LongArray(dbApi.getChannelCollections().size)
                for (i in channelIds.indices) {
                    channelIds[i] = dbApi.getChannelCollections().get(i).unid ?: -1
                }
                // `in` matches any listed id, so the result follows channelNumber rather than
                // collection order, and duplicate ids still yield each channel once.
                val builderC = dbApi.channelStore.query().`in`(ChannelBean_.id, channelIds)
                    .order(ChannelBean_.channelNumber)
                val result = builderC.build().find()
                builderC.close()
                channels.addAll(result)
                channels
            } else {
                val builder: QueryBuilder<ChannelBean> =
                    dbApi.channelStore.query(ChannelBean_.tags.contains(":\"$tag\""))
                builder.order(ChannelBean_.intOrder)
                val channels = builder.build().find()
                builder.close()
                channels.toMutableList()
            }
        }
    }


}
