/*
 * Reads programme guide entries from the ObjectBox store, each call switching to the IO
 * dispatcher. One method queries a whole local day itself; the other two pass the channel and date
 * to BoxQueryRepository.
 */
package com.elmeren.traveler.data

import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.EpgBean_
import data.db.BoxQueryRepository
import io.objectbox.query.QueryBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EpgRepository(private val mDBApi: BoxQueryRepository) {

    suspend fun loadEpgListByDay(bean: ChannelBean, date: Date) = withContext(Dispatchers.IO) {
        val epgStore = mDBApi.epgStore
        val cal: Calendar = Calendar.getInstance(Locale.getDefault())
        cal.time = date
        // Bounds of the given day, in seconds
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val start: Long = cal.timeInMillis / 1000
        cal[Calendar.HOUR_OF_DAY] = 23
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        cal[Calendar.MILLISECOND] = 999
        // Dividing by 1000 drops the milliseconds, so end is 23:59:59 of that day in seconds.
        val end: Long = cal.timeInMillis / 1000
        // Matches by overlap rather than containment: a programme from 23:30 the day before to
        // 00:30 passes, since its end is after start and its begin is before end.
        val queryBuilder: QueryBuilder<EpgBean> = epgStore.query(
            EpgBean_.channelId.equal(bean.channelId!!.toInt())
                .and(EpgBean_.beginTime.less(end.toInt()))
                .and(EpgBean_.endTime.greater(start.toInt()))
        )
        // Sorts by begin time, earliest first.
        queryBuilder.order(EpgBean_.beginTime, 0)
        val ls = queryBuilder.build().use { it.find() }
        queryBuilder.close()
        return@withContext ls
    }

    suspend fun getCurrentEpgList(bean: ChannelBean, date: Date) = withContext(Dispatchers.IO) {
        mDBApi.getEpgsAt(bean, date)
    }

    suspend fun getEspecialEpgListByDay(bean: ChannelBean, date: Date) = withContext(Dispatchers.IO) {
        mDBApi.getEpgsAroundDate(bean, date)
    }
}
