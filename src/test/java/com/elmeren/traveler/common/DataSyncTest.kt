/*
 * Follows LiveService's sync of the channel and programme databases, first at start and then when
 * the restart alarm fires. The tests check the store against BackendServer's data and the stored
 * digests in the traveler_cfg_data preferences under "other.db.zip" and "epg.db.zip". Each backend
 * channel brings 48 programmes, so a full import holds 48 times the channel count.
 */
package com.elmeren.traveler.common

import android.app.AlarmManager
import android.os.SystemClock
import backend.BackendServer
import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.page.MainActivity
import data.db.BoxQueryRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testing.AppTestBase

/** LiveService's sync of the channel and programme databases, as the start and the alarm run it. */
class DataSyncTest : AppTestBase() {
    /**
     * The repository's shared instance, which the !! requires to exist once the app has started.
     */
    private val repo get() = BoxQueryRepository.instance!!
    private val prefs get() = host.app.getSharedPreferences("traveler_cfg_data", 0)

    /**
     * The set of "name" values in one JSON array of the backend data.
     */
    private fun names(data: JSONObject, list: String) = data.getJSONArray(list).map { (it as Map<*, *>)["name"] }.toSet()

    /** Starts behind the sign-in until the main screen is up and the programmes are imported. */
    private fun firstSync() {
        login()
        startUntil { host.top() is MainActivity }
        val channels = BackendServer.data().getJSONArray("channels").size
        // Waits up to 20 s for the full programme import. On a timeout it reports the count
        // reached.
        check(host.pumpUntil(20_000) { repo.epgBox.count() == channels * 48L }) { "programmes: ${repo.epgBox.count()}" }
    }

    private fun fireRestartAlarm() {
        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        // Fires the next scheduled alarm at once, so LiveService starts again without waiting for
        // the hour.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
    }

    /** The start runs LiveService's sync: ObjectBox holds the backend's tags, channels and programmes. */
    @Test
    fun firstSyncFillsTheStore() {
        firstSync()
        val data = BackendServer.data()
        assertEquals(names(data, "tags"), repo.tagBox.all.map { it.name }.toSet())
        assertEquals(names(data, "channels"), repo.channelBox.all.map { it.name }.toSet())
        assertEquals(data.getJSONArray("channels").size * 48L, repo.epgBox.count())
        // Each database's MD5, in upper-case hex, is stored once it is imported.
        for (db in listOf("other.db.zip", "epg.db.zip")) assertTrue(prefs.getString(db, "")!!.matches(Regex("[0-9A-F]{32}")))
        // The service is running in the foreground with a notification.
        assertNotNull(shadowOf(host.services[LiveService::class.java]!!.get()).lastForegroundNotification)
    }

    /** With the stored digests up to date the backend answers "text": nothing is replaced, the chain goes on. */
    @Test
    fun upToDateDatabasesAreNotDownloadedAgain() {
        firstSync()
        // The stored digests are kept so they can be matched against what the next sync sends.
        val stored = listOf(prefs.getString("other.db.zip", ""), prefs.getString("epg.db.zip", ""))
        // Removing a channel locally makes a re-import visible as a changed count.
        repo.channelBox.remove(repo.channelBox.all.first())
        val channels = repo.channelBox.count()
        val before = BackendServer.requests().size
        fireRestartAlarm()
        val getdata = { BackendServer.requests().drop(before).filter { it.name == "getdata" } }
        // Both databases are checked again, with one getdata request each.
        assertTrue(host.pumpUntil(10_000) { getdata().size == 2 })
        // Each request carries the stored digest, so the backend can tell the app is up to date.
        assertEquals(stored, getdata().map { it.json.getString("md5") })
        // The removed channel stays removed, which shows no database was imported again.
        assertEquals(channels, repo.channelBox.count())
    }

    /** A refused download (the backend's error text) ends in onError and keeps the data. */
    @Test
    fun refusedDownloadKeepsTheData() {
        firstSync()
        val channels = repo.channelBox.all.map { it.name }
        // Resetting the backend forgets the session, so getdata is refused.
        BackendServer.reset() // forgets the session: getdata is refused
        ShadowLog.clear()
        fireRestartAlarm()
        // The refusal reaches onError, which logs "-3" under the LiveService tag.
        assertTrue(host.pumpUntil(10_000) { ShadowLog.getLogsForTag("LiveService").any { it.msg == "-3" } })
        assertEquals(channels, repo.channelBox.all.map { it.name })
    }

    /** The hourly alarm starts LiveService again, which syncs a changed channel list. */
    @Test
    fun hourlyRestartSyncsChangedChannels() {
        firstSync()
        val alarm = shadowOf(host.app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The alarm is set for about an hour ahead, within a minute either way.
        assertEquals(3_600_000.0, (alarm.triggerAtTime - SystemClock.elapsedRealtime()).toDouble(), 60_000.0)
        val data = BackendServer.data()
        // Drops the first channel and renames the next, so a successful sync must show both
        // changes.
        data.getJSONArray("channels").removeAt(0)
        data.getJSONArray("channels").getJSONObject(0)["name"] = "Renamed News"
        BackendServer.setData(data)
        fireRestartAlarm()
        // The stored names must match the changed list exactly, and the programme count must match
        // the smaller channel count.
        assertTrue(host.pumpUntil(20_000) { repo.channelBox.all.map { it.name }.toSet() == names(data, "channels") })
        assertTrue(host.pumpUntil(20_000) { repo.epgBox.count() == data.getJSONArray("channels").size * 48L })
    }
}
