/*
 * Reads channels, tags and programme-guide entries from SQLite files in the app's database
 * directory: other.db holds channels and tags, and epg.db holds guide entries. Each read method
 * selects one whole table and copies every row into a new bean list. On any exception inside the
 * query, it blanks a matching key in the traveler_cfg_data preferences and returns null, never a
 * partial list. epgDb and otherDb keep the most recently opened handle, so readChannels and
 * readTags each replace otherDb. ReaderProvider hands out one lazily created instance.
 */
package data.db

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean

/**
 * Each read opens its own read-only connection and closes it, and its cursor, in finally.
 */
class LegacyDbReader {

    /**
     * Each field is reassigned on every read and closed in its finally block, so afterwards it
     * refers to a closed database.
     */
    var epgDb: SQLiteDatabase? = null
    var otherDb: SQLiteDatabase? = null

    /**
     * Unlike RepositoryProvider, creation here takes no lock.
     */
    object ReaderProvider {
        @JvmStatic
        fun getInstance(): LegacyDbReader {
            if (instance == null) {
                instance = LegacyDbReader()
            }
            return instance!!
        }
    }

    /**
     * The lint check on getColumnIndex returning -1 is suppressed; every column name read below
     * appears in the select list.
     */
    @SuppressLint("Range")
    fun readChannels(): ArrayList<ChannelBean>? {
        val channelList: ArrayList<ChannelBean> = ArrayList<ChannelBean>()
        // openDatabase runs before the try, so a missing or unopenable file throws to the caller
        // instead of taking the null path.
        otherDb = SQLiteDatabase.openDatabase(otherDbPath, null, SQLiteDatabase.OPEN_READONLY)
        var rs: Cursor? = null
        try {
            rs =
                otherDb!!.rawQuery(
                    """
                    select a.unid,a.id,a.name,a.channelNumber,a.tags,a.intOrder,a.playback,a.countryCode,a.uid from channel a
                    """.trimIndent(),
                    null
                )
            while (rs.moveToNext()) {
                val unid = rs.getLong(rs.getColumnIndex("unid"))
                val id = rs.getLong(rs.getColumnIndex("id"))
                val name = rs.getString(rs.getColumnIndex("name"))
                val channelNumber = rs.getInt(rs.getColumnIndex("channelNumber"))
                val tags = rs.getString(rs.getColumnIndex("tags"))
                val intOrder = rs.getInt(rs.getColumnIndex("intOrder"))
                val playback = rs.getInt(rs.getColumnIndex("playback"))
                val countryCode = rs.getString(rs.getColumnIndex("countryCode"))
                val uid = rs.getString(rs.getColumnIndex("uid"))
                val channelBean =
                    ChannelBean()
                // The table's unid becomes the bean's id, while the table's id becomes channelId.
                channelBean.id = unid
                channelBean.channelId = id
                channelBean.name = name
                channelBean.channelNumber = channelNumber
                channelBean.tags = tags
                channelBean.intOrder = intOrder
                channelBean.playback = playback
                channelBean.countryCode = countryCode
                channelBean.uid = uid
                channelList.add(channelBean)
            }
        } catch (e: Exception) {
            // On failure the "other.db.zip" preference is set to an empty string; commit writes it
            // synchronously before null is returned.
            val sharedPreferences: SharedPreferences = MyApplication.ContextHolder.getAppContext()
                .getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            edit.putString("other.db.zip", "")
            edit.commit()
            e.printStackTrace()
            return null
        } finally {
            rs?.close()
            if (otherDb != null) {
                otherDb!!.close()
            }
        }
        return channelList
    }

    @SuppressLint("Range")
    fun readEpgs(): ArrayList<EpgBean>? {
        val epgList: ArrayList<EpgBean> = ArrayList<EpgBean>()
        // Same pattern as readChannels, but against epg.db and the epgDb field.
        epgDb = SQLiteDatabase.openDatabase(epgDbPath, null, SQLiteDatabase.OPEN_READONLY)
        var rs: Cursor? = null
        try {
            rs =
                epgDb!!.rawQuery(
                    """
                    select a.id,a.channelId,a.name,a.description,a.beginTime,a.endTime from epg a
                    """.trimIndent(),
                    null
                )
            while (rs.moveToNext()) {
                val id = rs.getLong(rs.getColumnIndex("id"))
                val channelId = rs.getInt(rs.getColumnIndex("channelId"))
                val name = rs.getString(rs.getColumnIndex("name"))
                val description = rs.getString(rs.getColumnIndex("description"))
                // beginTime and endTime are read as Int, the same type BoxQueryRepository compares
                // against seconds.
                val beginTime = rs.getInt(rs.getColumnIndex("beginTime"))
                val endTime = rs.getInt(rs.getColumnIndex("endTime"))
                val epgBean = EpgBean()
                epgBean.id = id
                epgBean.channelId = channelId
                epgBean.name = name
                epgBean.description = description
                epgBean.beginTime = beginTime
                epgBean.endTime = endTime
                epgList.add(epgBean)
            }
        } catch (e: Exception) {
            val sharedPreferences: SharedPreferences = MyApplication.ContextHolder.getAppContext()
                .getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            // An epg.db failure blanks "epg.db.zip" and leaves the "other.db.zip" key alone.
            edit.putString("epg.db.zip", "")
            edit.commit()
            e.printStackTrace()
            return null
        } finally {
            rs?.close()
            if (epgDb != null) {
                epgDb!!.close()
            }
        }
        return epgList
    }

    @SuppressLint("Range")
    fun readTags(): ArrayList<TagBean>? {
        val tagList: ArrayList<TagBean> =
            ArrayList<TagBean>()
        otherDb = SQLiteDatabase.openDatabase(otherDbPath, null, SQLiteDatabase.OPEN_READONLY)
        var rs: Cursor? = null
        try {
            rs = otherDb!!.rawQuery(
                """
                        select a.id,a.name,a.intOrder,a.passwordAccess from tag a
                        """.trimIndent(),
                null
            )
            while (rs.moveToNext()) {
                val id = rs.getLong(rs.getColumnIndex("id"))
                val name = rs.getString(rs.getColumnIndex("name"))
                val intOrder = rs.getInt(rs.getColumnIndex("intOrder"))
                val passwordAccess = rs.getInt(rs.getColumnIndex("passwordAccess"))
                // TagBean takes its values by position: id, name, intOrder, passwordAccess.
                tagList.add(TagBean(
                    id,
                    name,
                    intOrder,
                    passwordAccess
                ))
            }
        } catch (e: Exception) {
            val sharedPreferences: SharedPreferences = MyApplication.ContextHolder.getAppContext()
                .getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            // Tags come from other.db, so a failure here blanks the same key as a channel read
            // failure.
            edit.putString("other.db.zip", "")
            edit.commit()
            e.printStackTrace()
            return null
        } finally {
            rs?.close()
            if (otherDb != null) {
                otherDb!!.close()
            }
        }
        return tagList
    }

    companion object {
        /**
         * These paths are resolved once, when the companion object is first used, so the
         * application context must already be available at that point.
         */
        @JvmField
        val otherDbPath: String =
            MyApplication.ContextHolder.getAppContext().getDatabasePath("other.db").path
        @JvmField
        val epgDbPath: String =
            MyApplication.ContextHolder.getAppContext().getDatabasePath("epg.db").path
        @JvmField
        val vodDbPath: String =
            MyApplication.ContextHolder.getAppContext().getDatabasePath("vod.db").path
        @JvmField
        var instance: LegacyDbReader? = null
    }
}
