/*
 * Tests the main screen's remote keys while a channel plays. startPlaying signs in, runs the app
 * until the player is playing and keeps the MainActivity in main. playingUid waits up to ten
 * seconds for the player's current URL to end with a channel's live path while it plays. Each test
 * presses keys through the host and then checks the channel banner dialog, the typed-number view,
 * toasts or the report requests recorded by the backend.
 */
package com.elmeren.traveler.page

import android.view.KeyEvent
import android.view.View
import backend.BackendServer
import com.elmeren.traveler.page.dialog.ChannelActionBarDialog
import com.elmeren.traveler.player.PlayerManager
import data.db.BoxQueryRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import testing.AppTestBase
import java.util.Date

/**
 * The main screen's remote: the channel banner, zapping, typed numbers and the watch history.
 */
class MainActivityTest : AppTestBase() {
    /**
     * Set by startPlaying, which every test must call before touching it.
     */
    private lateinit var main: MainActivity

    private fun startPlaying() {
        login()
        startUntil { host.top() is MainActivity && PlayerManager.getInstance().player?.isPlaying == true }
        main = host.top() as MainActivity
    }

    /**
     * Returns false on timeout instead of failing, so callers wrap it in assertTrue. Only the
     * URL's tail is matched, e.g. uid ch-city-news needs a URL ending in
     * /live/ch-city-news/index.m3u8.
     */
    private fun playingUid(uid: String) =
        host.pumpUntil(10000) { PlayerManager.getInstance().currentUrl?.endsWith("/live/$uid/index.m3u8") == true && PlayerManager.getInstance().player?.isPlaying == true }

    /** Job 2: the banner shows the channel and its programmes when it starts, and hides after 5 s. */
    @Test
    fun bannerShowsTheChannelAndHides() {
        startPlaying()
        // On a first start the programmes may come after the start-up channel's banner: the next channel's shows them.
        check(host.pumpUntil(20_000, ::programmesImported))
        host.press(KeyEvent.KEYCODE_DPAD_UP)
        val banner = host.dialog() as ChannelActionBarDialog
        assertEquals("2", banner.mTvChannelNo.text.toString())
        assertEquals("City News", banner.mTvChannelName.text.toString())
        // The expected programme name comes from the same repository query for the current moment,
        // so the test needs no fixed schedule.
        assertEquals(BoxQueryRepository.RepositoryProvider.getInstance().getEpgsAt(banner.channel!!, Date())[0].name, banner.mTvCurrent.text.toString())
        assertTrue(banner.mTvStartTime.text.matches(Regex("\\d\\d:\\d\\d")))
        // The 5-second hide is given 3 more seconds of slack.
        assertTrue(host.pumpUntil(8000) { !banner.isShowing })
    }

    /** Job 3: up twice within 500 ms plays only the channel two places on. */
    @Test
    fun zappingPlaysOnlyTheLastOfQuickPresses() {
        startPlaying()
        // Counted before zapping: two quick presses must add one report, for the channel finally
        // played, not one per press.
        val reports = BackendServer.requests().count { it.name == "report" }
        host.press(KeyEvent.KEYCODE_DPAD_UP)
        host.press(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(playingUid("ch-family-movies"))
        // A further second lets any late report for the skipped channel arrive before the count is
        // taken.
        host.pump(1000)
        assertEquals(reports + 1, BackendServer.requests().count { it.name == "report" })
    }

    /** Job 4: typed digits show, then play that channel; an unknown number says so. */
    @Test
    fun typedNumberPlaysThatChannel() {
        startPlaying()
        host.press(KeyEvent.KEYCODE_1)
        host.press(KeyEvent.KEYCODE_0)
        // The typed digits show before playback starts, and the view is GONE once the channel
        // plays.
        assertEquals("10", main.channelNumberView.text.toString())
        assertTrue(playingUid("ch-hoops-one"))
        assertEquals(View.GONE, main.channelNumberView.visibility)
        host.press(KeyEvent.KEYCODE_5)
        host.press(KeyEvent.KEYCODE_5)
        // 55 matches no channel, so a toast appears instead of playback.
        assertTrue(host.pumpUntil(5000) { ShadowToast.getTextOfLatestToast() == "Channel does not exist" })
    }

    /** Job 5: left goes back to the channel watched before; at the end of the history, a message. */
    @Test
    fun watchHistorySteps() {
        startPlaying()
        host.press(KeyEvent.KEYCODE_2)
        assertTrue(playingUid("ch-city-news"))
        host.press(KeyEvent.KEYCODE_DPAD_LEFT)
        // Left returns to the channel watched before City News, the start-up channel World News.
        assertTrue(playingUid("ch-world-news"))
        host.press(KeyEvent.KEYCODE_DPAD_LEFT)
        // Only one channel was watched before City News, so the second Left has nowhere to go.
        assertTrue(host.pumpUntil(5000) { ShadowToast.getTextOfLatestToast() == "No more channels" })
    }
}
