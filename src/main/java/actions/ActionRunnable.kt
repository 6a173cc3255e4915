/*
 * Dispatches on its kind when run, and every kind but 11 does nothing. The resume position and the
 * address are read when the step runs on the looper, not when it is built.
 */
package actions

import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.player.LibtvcarManager
import com.elmeren.traveler.player.PlayerManager

/**
 * A step posted to the main looper; kind says which. Kind 11: the libtvcar engine is prepared
 * (second is its parsed answer), and the player plays the local address it gives from the position
 * LibtvcarManager keeps (where a failed stream stopped; 0 for a new catch-up).
 */
class ActionRunnable(private val kind: Int, first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // second must be a JSONObject, or the cast throws.
            11 -> PlayerManager.getInstance().startPlayback(LibtvcarManager.getInstance().resumePosition, (second as JSONObject).getString("http"), null)
        }
    }
}
