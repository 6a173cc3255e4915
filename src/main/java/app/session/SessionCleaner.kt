/*
 * Offers two levels of ending a session. The static releaseAll stops playback and closes every
 * task of the app. The instance method clear wipes the stored login from the traveler_cfg_data
 * preferences file that UserInfoCallback also writes.
 */
package app.session

import android.app.ActivityManager
import android.content.Context
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.player.PlayerManager
import com.tvbus.engine.TVCore
import io.binstream.libtvcar.Libtvcar

/**
 * Ends the app's sessions: releaseAll stops the player and both streaming engines and closes every
 * task of the app; clear removes the stored token and user info that the backend refused.
 */
class SessionCleaner {

    fun clear(context: Context) {
        // commit writes synchronously, so the token and user info are gone before the caller goes
        // on, for example before the login screen opens.
        context.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE).edit()
            .remove("token")
            .remove("userInfo")
            .commit()
    }

    /**
     * Holder.instance is one shared SessionCleaner, created when Holder is first used.
     */
    object Holder {
        @JvmField
        val instance = SessionCleaner()
    }

    companion object {
        @JvmStatic
        fun releaseAll() {
            // The player and both engines stop first. Then each of the app's tasks is finished and
            // removed from the recent tasks list.
            PlayerManager.getInstance().releasePlayer()
            TVCore.getInstance().stop()
            Libtvcar.stop()
            val manager = MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (task in manager.appTasks) {
                task.finishAndRemoveTask()
            }
        }
    }
}
