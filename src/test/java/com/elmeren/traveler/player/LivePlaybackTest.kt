/*
 * Tests live playback from the start through the player singletons, reading what PlayerManager
 * exposes and what BackendServer recorded. startPlaying signs in through a stored token and runs
 * the app until the main screen plays. Two tests change BackendServer's channel data during
 * playback so a stream is no longer served, then wait for the error to show. Each error test then
 * checks that the app sent exactly one error report.
 */
package com.elmeren.traveler.player

import android.view.View
import backend.BackendServer
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.page.dialog.LoadingDialog
import data.db.BoxQueryRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTestBase

/**
 * Live playback from the start: MainViewModel -> LivePlayHelper -> PlaybackRunnable -> TVCore ->
 * TvCoreListener -> PlayerManager on a real ExoPlayer, and what the engines report.
 */
class LivePlaybackTest : AppTestBase() {
    /**
     * Called each time it is needed, so it reads PlayerManager's current instance.
     */
    private fun player() = PlayerManager.getInstance()

    private fun startPlaying() {
        login()
        startUntil { host.top() is MainActivity && player().player?.isPlaying == true }
    }

    /** Job 1: the first channel of the first group plays; one history row; the spinner is gone. */
    @Test
    fun mainScreenPlaysTheFirstChannel() {
        startPlaying()
        assertTrue(player().currentUrl!!.endsWith("/live/ch-world-news/index.m3u8"))
        // The history holds only the unid 101 of the first channel, so starting playback wrote
        // exactly one row.
        assertEquals(listOf(101L), BoxQueryRepository.RepositoryProvider.getInstance().historyStore.all.map { it.unid })
        assertFalse(host.dialog() is LoadingDialog)
    }

    /** Job 8: a channel start sends one "live" report of that channel. */
    @Test
    fun channelStartIsReported() {
        startPlaying()
        // The test waits until a report is sent, then single checks that there is no second one.
        assertTrue(host.pumpUntil(5000) { BackendServer.requests().any { it.name == "report" } })
        val report = BackendServer.requests().single { it.name == "report" }.json
        assertEquals("live", report.getString("optType"))
        // optData arrives as a JSON string inside the report, so it is parsed a second time to
        // read channelId.
        assertEquals(1001L, com.alibaba.fastjson.JSON.parseObject(report.getString("optData")).getLong("channelId"))
    }

    /** Job 6: the engine's transfer figures show as a speed; an engine error shows and is reported once. */
    @Test
    fun speedAndEngineError() {
        startPlaying()
        val speed = player().speedText!!
        // The regex accepts a whole number followed by a unit, for example "512KB/s" or "3MB/s".
        assertTrue(host.pumpUntil(5000) { speed.visibility == View.VISIBLE && speed.text.matches(Regex("\\d+(B|KB|MB)/s")) })
        // The backend no longer knows channel 2's stream: the engine stops with errno -2 (status 13).
        BackendServer.setData(BackendServer.data().apply {
            // Index 1 is the second channel, and Up below switches to it.
            getJSONArray("channels").getJSONObject(1).put("uid", "gone")
        })
        host.press(android.view.KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(host.pumpUntil(10000) { player().errorImage!!.visibility == View.VISIBLE })
        assertEquals("13", player().errorText!!.text.toString())
        // The extra 1.5 s gives a repeated error report time to arrive, so the count of 1 also
        // rules out a second report.
        host.pump(1500)
        assertEquals(1, BackendServer.requests().count { it.name == "errorreport" })
    }

    /** Job 7: a live stream that the backend stops serving fails in ExoPlayer: reported once, no Libtvcar fallback. */
    @Test
    fun liveStreamHttpErrorIsReported() {
        startPlaying()
        // Index 0 is the channel already playing, so its next segment requests fail inside
        // ExoPlayer.
        BackendServer.setData(BackendServer.data().apply { getJSONArray("channels").getJSONObject(0).put("uid", "gone") })
        assertTrue(host.pumpUntil(20000) { player().player!!.playerError != null })
        host.pump(500)
        val report = BackendServer.requests().single { it.name == "errorreport" }.json
        assertEquals("ExoPlayer error", report.getString("description"))
        // A cachedUrl of null shows that LibtvcarManager was never asked for a fallback.
        assertEquals(null, LibtvcarManager.getInstance().cachedUrl)
    }
}
