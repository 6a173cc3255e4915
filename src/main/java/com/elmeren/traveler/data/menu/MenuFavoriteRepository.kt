/*
 * Reads playable channels and favourite-channel records from the database on the IO dispatcher,
 * and toggles a favourite: saving a record whose unid already exists deletes every stored match,
 * otherwise it inserts the record.
 */
package com.elmeren.traveler.data.menu

import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.ChannelCollectionBean
import com.elmeren.traveler.entity.ChannelCollectionBean_
import data.db.BoxQueryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MenuFavoriteRepository(private val mDBApi: BoxQueryRepository) {
    suspend fun getAllChannel(): List<ChannelBean> {
        return withContext(Dispatchers.IO) {
            mDBApi.getPlayableChannels()
        }
    }

    suspend fun getAllChannelCollection(): List<ChannelCollectionBean> {
        return withContext(Dispatchers.IO) {
            mDBApi.getChannelCollections()
        }
    }

    suspend fun saveChannelCollection(collectionBean: ChannelCollectionBean) {
        withContext(Dispatchers.IO) {
            // unid must be non-null or the !! throws before any query runs; use closes the built
            // query, and the builder is closed right after.
            val query = mDBApi.collectionStore
                .query(ChannelCollectionBean_.unid.equal(collectionBean.unid!!))
            val list = query.build().use { it.find() }
            query.close()

            if (list.isNotEmpty()) {
                list.forEach {
                    mDBApi.collectionStore.remove(it) // 移除收藏
                }
            } else {
                mDBApi.collectionStore.put(collectionBean) // 否则添加收藏
            }
        }
    }
}
