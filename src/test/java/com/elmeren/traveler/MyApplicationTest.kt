/*
 * Checks two process-wide behaviours. Once the app leaves the foreground, the player and streaming
 * engine stop. A crash on a background thread reaches BackendServer as an ACRA report.
 */
package com.elmeren.traveler

import backend.BackendServer
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.player.PlayerManager
import com.google.android.exoplayer2.Player
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTestBase
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import model.selection.PlayerStatusEvent

class MyApplicationTest : AppTestBase() {

    /**
     * Leaving the foreground (another app in front): once no activity of the app is started, the
     * process lifecycle observer releases the sessions: the player stops, the engine sends no more
     * transfer figures and the app's screens close.
     */
    @Test
    fun leavingTheForegroundStopsPlayerAndEngine() {
        login()
        startUntil { host.top() is MainActivity && PlayerManager.getInstance().player?.isPlaying == true }
        val player = PlayerManager.getInstance().player!!
        // Counts progress events, those with status 1, that arrive on the EventBus after
        // registration.
        val figures = AtomicInteger()
        EventBus.getDefault().register(object {
            @Subscribe fun on(status: PlayerStatusEvent) { if (status.status == 1) figures.incrementAndGet() }
        })
        // Moves the app out of the foreground so that none of its activities is started.
        host.leave()
        // The player goes idle and no activity of the app is left on top.
        assertTrue(host.pumpUntil(5000) { player.playbackState == Player.STATE_IDLE && host.top() == null })
        // The count is read once the release has happened. An unchanged count 1.5 s later shows
        // the engine stopped sending.
        val sent = figures.get()
        host.pump(1500)
        assertEquals(sent, figures.get())
    }

    /**
     * A crash on one of the app's threads: ACRA, started with the app, stores the report and
     * schedules its sender job, whose HTTP sender posts the report to the backend.
     */
    @Test
    fun crashIsReportedToTheBackend() {
        host.launch()
        // join waits until the thread has died from its uncaught exception, so the crash has been
        // handled before polling starts.
        thread(name = "crashing") { error("a crash on a background thread") }.join()
        assertTrue(host.pumpUntil(20_000) { BackendServer.requests().any { it.name == "acra" } })
        // There is exactly one report, and its STACK_TRACE field carries the thrown message.
        val report = BackendServer.requests().single { it.name == "acra" }.json
        assertTrue(report.getString("STACK_TRACE").contains("a crash on a background thread"))
    }
}
