/*
 * Dispatches on kind and casts target to match. Kind 8 uses the engine's playback state as shared
 * state: the url, the deadline in nanoTime and the hls_last_conn count. Kind 9 leaves the start to
 * the engine.
 */
package androidx.appcompat.widget

import com.elmeren.traveler.player.PlayerManager
import com.elmeren.traveler.player.TvCoreListener
import com.elmeren.traveler.player.TvEngineManager

/**
 * TVCore's steps on the main looper, by kind. 8 (each transfer report of TvCoreListener.onInfo):
 * once the 10 s after a prepared address are over, a player that has not fetched from the engine
 * for 10 s (hls_last_conn) plays the address again, and the next check waits another 10 s.
 * 9 (TvCoreListener.onInited with tvcore 0, the engine is up): the engine starts the address it
 * was given.
 */
class TvCoreRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            8 -> {
                val state = (target as TvEngineManager).playbackState
                val url = state.url
                // The deadline is compared as a difference of nanoTime values, which stays correct
                // if the counter wraps.
                if (url != null && System.nanoTime() - state.deadline > 0 && state.hlsLastConn >= 10) {
                    // Moving the deadline 10 s ahead allows at most one replay per 10 s, however
                    // often transfer reports arrive.
                    state.deadline = System.nanoTime() + 10_000_000_000L
                    PlayerManager.getInstance().startPlayback(0, url, null)
                }
            }
            9 -> (target as TvCoreListener).engine.restartPlayback()
        }
    }
}
