/*
 * Reads tags, channels, collections and programme-guide entries from ObjectBox boxes taken from
 * AppBootstrap.store when the object is built. Each query method builds a query, runs it, closes
 * the builder and returns the result, so no query objects stay open between calls. Channel lists
 * are then filtered in memory by plain substring checks on each channel's tags text.
 * RepositoryProvider lazily creates one shared instance and keeps it in the companion's instance
 * field.
 */
package data.db

import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.ChannelBean_
import com.elmeren.traveler.entity.ChannelCollectionBean
import com.elmeren.traveler.entity.ChannelCollectionBean_
import com.elmeren.traveler.entity.ChannelHistoryBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.EpgBean_
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.entity.TagBean_

import io.objectbox.Box
import util.AppBootstrap

import io.objectbox.query.QueryBuilder

import java.util.Calendar
import java.util.Date
import java.util.Locale

class BoxQueryRepository {
    val collectionStore: Box<ChannelCollectionBean>
    val historyStore: Box<ChannelHistoryBean>
    val tagStore: Box<TagBean>
    val channelStore: Box<ChannelBean>
    val epgStore: Box<EpgBean>
    /**
     * tagBox, channelBox and epgBox are getters that return the same Box objects as tagStore,
     * channelStore and epgStore.
     */
    val tagBox: Box<TagBean>
        get() = tagStore
    val channelBox: Box<ChannelBean>
        get() = channelStore
    val epgBox: Box<EpgBean>
        get() = epgStore

    /**
     * All five boxes come from one store, so AppBootstrap.store must be ready before the first
     * construction.
     */
    init {
        val boxStore = AppBootstrap.store
        tagStore = boxStore.boxFor(TagBean::class.java)
        channelStore = boxStore.boxFor(ChannelBean::class.java)
        collectionStore = boxStore.boxFor(ChannelCollectionBean::class.java)
        historyStore = boxStore.boxFor(ChannelHistoryBean::class.java)
        epgStore = boxStore.boxFor(EpgBean::class.java)
    }

    fun getChannelCollections(): MutableList<ChannelCollectionBean> {
        val builder = collectionStore.query()
        val collections = builder.build().find()
        builder.close()
        return collections
    }

    fun getTags(): MutableList<TagBean> {
        val builder = tagStore.query()
        // Order flags 0 give the default ascending order on intOrder.
        builder.order(TagBean_.intOrder, 0)
        val tags = builder.build().find()
        builder.close()
        return tags
    }

    fun getChannelsForEpg(epgBean: EpgBean): ArrayList<ChannelBean> {
        // channelId!! throws a NullPointerException when the guide entry has no channelId.
        val builder = channelStore.query(ChannelBean_.channelId.equal(epgBean.channelId!!))
        val channels = builder.build().find()
        builder.close()
        // Channels whose tags contain "p":1 are dropped; as in searchChannels, null tags stay.
        return channels.filterNotTo(ArrayList()) { c -> c.tags?.contains("\"p\":1") == true }
    }

    fun searchChannels(keyword: String): ArrayList<ChannelBean> {
        val builder = channelStore.query(ChannelBean_.name.contains(keyword, QueryBuilder.StringOrder.CASE_INSENSITIVE))
        val channels = builder.build().find()
        builder.close()
        // Drops any channel whose tags text contains "p":1 or the substring [] anywhere, and keeps
        // channels whose tags are null; for example, tags [] are dropped and tags [{"p":0}] are
        // kept.
        return channels.filterTo(ArrayList()) { c ->  !(c.tags?.contains("\"p\":1") ?:false || c.tags?.contains("[]") ?:false )}
    }

    fun getEpgsAt(channelBean: ChannelBean, date: Date): MutableList<EpgBean> {
        // Milliseconds are truncated to whole seconds, so 90_500 ms becomes 90, and the guide
        // times are compared in those units.
        val seconds = date.time / 1000
        // Matches entries with beginTime <= seconds <= endTime, so at a boundary second both the
        // ending and the starting programme are returned.
        val builder = epgStore.query(EpgBean_.channelId.equal(channelBean.channelId!!).and(EpgBean_.endTime.greaterOrEqual(seconds)).and(EpgBean_.beginTime.lessOrEqual(seconds)))
        val epgs = builder.build().find()
        builder.close()
        return epgs
    }

    fun getEpgsAroundDate(channelBean: ChannelBean, date: Date): MutableList<EpgBean> {
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.time = date
        // The window ends at midnight starting the day three days after date; for day D this gives
        // D+3 00:00:00.
        calendar.add(Calendar.DAY_OF_YEAR, 3)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val endTime = calendar.timeInMillis / 1000
        // Ten days back from that midnight is D-7, moved to its last millisecond, so startTime is
        // D-7 23:59:59 after truncation to seconds; entries beginning from that second through D+3
        // 00:00:00 inclusive are returned.
        calendar.add(Calendar.DAY_OF_YEAR, -10)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        val startTime = calendar.timeInMillis / 1000
        // channelId and both bounds are narrowed to Int here to match the Int properties they are
        // compared with.
        val builder = epgStore.query(EpgBean_.channelId.equal(channelBean.channelId!!.toInt()).and(EpgBean_.beginTime.greaterOrEqual(startTime.toInt())).and(EpgBean_.beginTime.lessOrEqual(endTime.toInt())))
        builder.order(EpgBean_.beginTime, 0)
        val epgs = builder.build().find()
        builder.close()
        return epgs
    }

    fun getFirstEpg(beginTime: Int, channelId: Long): MutableList<EpgBean> {
        val builder = epgStore.query(EpgBean_.channelId.equal(channelId).and(EpgBean_.beginTime.equal(beginTime)))
        // Offset 0 and limit 1 return at most one entry, or an empty list when nothing matches.
        val epgs = builder.build().find(0, 1)
        builder.close()
        return epgs
    }

    fun hasCollection(unid: Long): Boolean {
        val builder = collectionStore.query(ChannelCollectionBean_.unid.equal(unid))
        val query = builder.build()
        // Count the matches through a reader cursor of the query's box
        val count = query.count()
        builder.close()
        // True for one or more matching collection entries.
        return count > 0L
    }

    fun getPlayableChannels(): ArrayList<ChannelBean> {
        val builder = channelStore.query()
        // Sorted ascending by channelNumber, then filtered with the same tags rule as
        // searchChannels.
        builder.order(ChannelBean_.channelNumber, 0)
        val channels = builder.build().find()
        builder.close()
        return channels.filterTo(ArrayList()) { it -> !(it.tags?.contains("\"p\":1") ?: false) && !(it.tags?.contains("[]") ?: false) }
    }

    /**
     * The null check is repeated inside the lock, so callers that race on the first call all get
     * the one instance created inside the lock.
     */
    object RepositoryProvider {
        @JvmStatic
        fun getInstance(): BoxQueryRepository {
            if (instance == null) {
                synchronized(BoxQueryRepository::class.java) {
                    if (instance == null) {
                        instance = BoxQueryRepository()
                    }
                }
            }
            return instance!!
        }
    }

    companion object {
        /**
         * Whatever is stored here is what getInstance returns.
         */
        @JvmField
        var instance: BoxQueryRepository? = null
    }
}
