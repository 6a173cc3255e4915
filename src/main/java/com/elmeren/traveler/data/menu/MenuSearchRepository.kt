/*
 * Runs a keyword channel search against the database on the IO dispatcher and returns the
 * resulting list to the caller.
 */
package com.elmeren.traveler.data.menu

import com.elmeren.traveler.entity.ChannelBean
import data.db.BoxQueryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MenuSearchRepository(private val mDBApi: BoxQueryRepository) {
    suspend fun getChannelListByKeyword(keyword: String): List<ChannelBean> {
        val list = withContext(Dispatchers.IO) {
            mDBApi.searchChannels(keyword)
        }
        return list
    }
}
