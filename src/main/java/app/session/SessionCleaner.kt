package app.session

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.elmeren.traveler.MyApplication

/**
 * Ends the app's sessions: releaseAll closes every task of the app and ends its process, which
 * stops the players and streaming engines with it; clear removes the stored token and user info
 * that the backend refused.
 */
class SessionCleaner {

    fun clear(context: Context) {
        context.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE).edit()
            .remove("token")
            .remove("userInfo")
            .commit()
    }

    object Holder {
        @JvmField
        val instance = SessionCleaner()
    }

    companion object {
        @JvmStatic
        fun releaseAll() {
            val manager = MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (task in manager.appTasks) {
                task.finishAndRemoveTask()
            }
            Process.killProcess(Process.myPid())
        }
    }
}
