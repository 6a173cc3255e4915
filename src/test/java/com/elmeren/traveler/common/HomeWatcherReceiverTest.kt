/*
 * Checks how the app reacts to the system's close-system-dialogs broadcast while a channel plays.
 * startPlaying signs in and runs the app until the main screen's player is playing;
 * closeSystemDialogs then sends the broadcast with a reason extra and gives the main looper time
 * so the receiver runs before the assertions.
 */
package com.elmeren.traveler.common

import android.content.Intent
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.player.PlayerManager
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTestBase

class HomeWatcherReceiverTest : AppTestBase() {
    private val player get() = PlayerManager.getInstance().player!!

    private fun startPlaying() {
        login()
        startUntil { host.top() is MainActivity && PlayerManager.getInstance().player?.isPlaying == true }
    }

    private fun closeSystemDialogs(reason: String) {
        host.app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
        // Gives the receiver 100 ms of looper time; the assertions after it read the player state
        // at once, with no further waiting.
        host.pump(100)
    }

    /** The remote's home key (the system closes its dialogs with the reason "homekey") stops the player. */
    @Test
    fun homeKeyStopsThePlayer() {
        startPlaying()
        // Captured before the broadcast so the assertions read the player that was playing,
        // whatever the manager holds afterwards.
        val player = player
        closeSystemDialogs("homekey")
        // Stopped means idle with the playlist emptied, not just paused.
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertEquals(0, player.mediaItemCount)
    }

    /** System dialogs closed for another reason (the recent-apps key) leave the player playing. */
    @Test
    fun otherReasonKeepsPlaying() {
        startPlaying()
        closeSystemDialogs("recentapps")
        assertTrue(player.isPlaying)
    }
}
