/*
 * Logs in, waits for the main screen to play, opens the programme guide with Menu and OK, and then
 * checks the grid through the focused view's tag. That tag is a ProgramGuideSchedule, which
 * carries start and end times, channel id and title. Key presses are followed by short pumps of
 * the host's looper, because focus and scrolling settle asynchronously. The helpers compare times
 * in epoch milliseconds, with day boundaries taken at local midnight.
 */
package com.dratarel.androidtvprogramguide

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.player.PlayerManager
import com.google.heatlive.R
import epg.schedule.ProgramGuideSchedule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import testing.AppTestBase

/** The programme guide, opened from the main screen: Menu, then the action bar's Guide. */
class EpgDialogTest : AppTestBase() {
    /**
     * Refreshed on every settled check, so it holds the current guide fragment once openGuide
     * returns.
     */
    private var guide: EpgDialog? = null

    private fun openGuide() {
        login()
        // Programmes must be imported first, otherwise the guide would open on an empty grid.
        startUntil { host.top() is MainActivity && PlayerManager.getInstance().player?.isPlaying == true && programmesImported() }
        val main = host.top() as MainActivity
        host.press(KeyEvent.KEYCODE_MENU) // the action bar's first entry is Guide
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Once the time line rests, the programme airing now takes the focus, 200 ms after the grid.
        fun settled(): Boolean {
            // The guide is found as the fragment tagged "epg", and the lookup is repeated on each
            // check so it works before the fragment exists.
            guide = main.supportFragmentManager.findFragmentByTag("epg") as EpgDialog?
            return focused()?.isAiringNow() == true && guide!!.getTimelineRow()?.scrollState == RecyclerView.SCROLL_STATE_IDLE
        }
        // The first wait allows up to 10 s for the guide to open and settle. host.describe()
        // explains a timeout.
        check(host.pumpUntil(10000, ::settled)) { host.describe() }
        // Pumps another half second and checks again, so a focus or scroll change that arrives
        // late cannot slip past the first settle.
        host.pump(500)
        check(host.pumpUntil(5000, ::settled)) { host.describe() }
    }

    /**
     * The view that has focus inside the guide dialog's window, or null while the dialog is not
     * showing.
     */
    private fun focusedView(): View? = guide?.dialog?.window?.decorView?.findFocus()
    /**
     * Grid cells carry their ProgramGuideSchedule as the view tag, and any other focused view
     * gives null.
     */
    private fun focused() = focusedView()?.tag as? ProgramGuideSchedule<*>
    private fun text(id: Int) = guide!!.requireView().findViewById<TextView>(id).text.toString()
    /**
     * Local midnight of today plus n days, in epoch milliseconds. For example, -1 is yesterday's
     * midnight and -7 is midnight seven days back.
     */
    private fun dayStart(plusDays: Long) = LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Presses [key] (at most 8 times) until [condition] holds. */
    private fun pressUntil(key: Int, condition: () -> Boolean): Boolean {
        // The condition is checked before each press, and after each press it is polled for up to
        // 300 ms. If it still fails after 8 presses, the result is false.
        repeat(8) {
            if (condition()) return true
            host.press(key)
            if (host.pumpUntil(300, condition)) return true
        }
        return false
    }

    /**
     * Waits up to 10 s for the player to be playing a URL that contains the path.
     */
    private fun playing(path: String) =
        host.pumpUntil(10000) { PlayerManager.getInstance().currentUrl?.contains(path) == true && PlayerManager.getInstance().player?.isPlaying == true }

    /** Job 1: today's programmes of the News channels on the time line, now marked, the programme airing now focused. */
    @Test
    fun guideOpensOnTheProgrammeAiringNow() {
        openGuide()
        val manager = guide!!.programManager
        // The opening tag lists these three channels in this order.
        assertEquals(listOf("World News", "City News", "Family Movies"), manager.channels.map { it.name })
        // The grid starts at today's local midnight.
        assertEquals(dayStart(0), manager.startTimeMillis)
        val now = focused()!!
        assertTrue(now.isAiringNow())
        assertEquals("1001", now.channelId)
        // The visible window of the time line includes the current time.
        assertTrue(System.currentTimeMillis() in manager.visibleStartMillis..manager.visibleEndMillis)
        assertEquals(View.VISIBLE, guide!!.timeIndicator!!.visibility)
        assertEquals("World News", text(R.id.tv_dialog_epg_title))
        assertEquals(now.displayTitle, text(R.id.tv_dialog_epg_program))
    }

    /** Job 2: right and left move through a channel's programmes and shift the time line; down goes to the next channel. */
    @Test
    fun keysMoveThroughProgrammesAndChannels() {
        openGuide()
        val now = focused()!!
        val offset = guide!!.getCurrentScrollOffset()
        // Presses right until the focused programme is the one that starts exactly when the airing
        // programme ends.
        assertTrue(pressUntil(KeyEvent.KEYCODE_DPAD_RIGHT) { focused()!!.startsAtMillis == now.endsAtMillis })
        val next = focused()!!
        // Moving right scrolled the time line forward.
        assertTrue(guide!!.getCurrentScrollOffset() > offset)
        assertEquals(next.displayTitle, text(R.id.tv_dialog_epg_program))
        // The description line is built from the programme's title and its channel's name.
        assertEquals("Description: ${next.displayTitle} on World News", text(R.id.tv_dialog_epg_description))
        // One left returns to the programme that was airing.
        host.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(now.startsAtMillis, focused()!!.startsAtMillis)
        // Down moves to the next channel in the list, and the title above follows it.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("1002", focused()!!.channelId)
        assertEquals("City News", text(R.id.tv_dialog_epg_title))
    }

    /** Job 3: another day in the date list and another tag in the tag list reload the grid for them. */
    @Test
    fun dayAndTagReloadTheGrid() {
        openGuide()
        val dialog = guide!!
        // Presses up until the date list takes focus.
        assertTrue(pressUntil(KeyEvent.KEYCODE_DPAD_UP) { dialog.mRvDate.hasFocus() })
        host.press(KeyEvent.KEYCODE_DPAD_LEFT)
        // Left selects the previous day, and the grid reloads starting at yesterday's midnight.
        assertTrue(host.pumpUntil(5000) { dialog.programManager.startTimeMillis == dayStart(-1) })
        val world = dialog.programManager.channels[0]
        // beginTime is in seconds, so it is multiplied by 1000 before being compared with the day
        // start in milliseconds.
        assertTrue(dialog.programManager.getSchedules(world).any { (it.program as EpgBean?)?.beginTime?.let { b -> b * 1000L >= dayStart(-1) } == true })
        // The tag list lies below the first day.
        // Each day reloads the grid; a key is pressed once the last one has moved the day list.
        for (i in 0 until 12) {
            val at = dialog.mRvDate.selectedPosition
            if (at == 0) break
            host.press(KeyEvent.KEYCODE_DPAD_LEFT)
            host.pumpUntil(2000) { dialog.mRvDate.selectedPosition < at }
        }
        assertEquals(0, dialog.mRvDate.selectedPosition)
        // The first entry of the date list is the day seven days back.
        assertTrue(host.pumpUntil(5000) { dialog.programManager.startTimeMillis == dayStart(-7) })
        // Two downs leave the date list for the tag list and select the tag below the first one,
        // which shows the two Hoops channels.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN)
        host.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(host.pumpUntil(5000) { dialog.programManager.channels.map { it.name } == listOf("Hoops One", "Hoops Two") })
    }

    /** Job 4: OK on a past programme of a channel with playback plays its catch-up; on a future one, the channel live. */
    @Test
    fun pastProgrammePlaysItsCatchUpAndFutureOneLive() {
        openGuide()
        val now = focused()!!
        // Presses left until the focused programme ended before the airing one began, so it lies
        // wholly in the past.
        assertTrue(pressUntil(KeyEvent.KEYCODE_DPAD_LEFT) { focused()!!.endsAtMillis <= now.startsAtMillis })
        val past = focused()!!.program as EpgBean
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // OK on that past programme sends a playback request carrying its beginTime in seconds.
        assertTrue(host.pumpUntil(10000) { BackendServer.requests().any { it.name == "playback" && it.json.getLong("beginTime") == past.beginTime!!.toLong() } })
        // The player switches to the catch-up URL, which contains /vod/.
        assertTrue(host.pumpUntil(10000) { PlayerManager.getInstance().currentUrl?.contains("/vod/") == true })
        // Presses right until the focused programme starts after the current time.
        assertTrue(pressUntil(KeyEvent.KEYCODE_DPAD_RIGHT) { focused()!!.startsAtMillis > System.currentTimeMillis() })
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(playing("/live/ch-world-news/"))
        // The future programme sent no further playback request and fell back to live, as the
        // toast states.
        assertEquals(1, BackendServer.requests().count { it.name == "playback" })
        assertEquals("No playback for this programme, playing live", ShadowToast.getTextOfLatestToast())
    }

    /** Job 4: OK on the programme airing now of a channel without playback plays the channel live. */
    @Test
    fun airingProgrammeWithoutPlaybackPlaysLive() {
        openGuide()
        // Down moves to City News, whose airing programme takes the focus.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(focused()!!.isAiringNow())
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(playing("/live/ch-city-news/"))
        // No playback request was sent, so this channel goes straight to live.
        assertTrue(BackendServer.requests().none { it.name == "playback" })
    }

    /** Job 5: a channel without programmes shows one empty entry; focused, the details name the channel. */
    @Test
    fun channelWithoutProgrammesShowsTheEmptyEntry() {
        val data = BackendServer.data()
        // Emptying City News' programme list in the backend data gives that channel no programmes
        // to import.
        data.getJSONArray("channels").map { it as JSONObject }.first { it.getString("name") == "City News" }["programmes"] = JSONArray()
        BackendServer.setData(data)
        openGuide()
        val city = guide!!.programManager.channels[1]
        // The channel gets one entry with no programme behind it.
        val entry = guide!!.programManager.getSchedules(city).single()
        assertEquals("No data", entry.displayTitle)
        assertEquals(null, entry.program)
        host.press(KeyEvent.KEYCODE_DPAD_DOWN)
        // The empty entry takes focus like any cell, and the details show the channel's name with
        // "No data".
        assertEquals("No data", (focusedView() as TextView).text.toString())
        assertEquals("City News", text(R.id.tv_dialog_epg_title))
        assertEquals("No data", text(R.id.tv_dialog_epg_duration))
    }
}
