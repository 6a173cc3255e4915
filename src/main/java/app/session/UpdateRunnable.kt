/*
 * Runs one of two jobs chosen by type: 0 asks the server whether a newer app version exists, and
 * any other type shows the speech dialog's circle. args must match the type, an AppUpdater for 0
 * and a SpeechSearchDialog otherwise, or the cast throws ClassCastException.
 */
package app.session

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.page.LoadInfo
import com.elmeren.traveler.page.LoadInfoEvent
import com.elmeren.traveler.page.dialog.SpeechSearchDialog
import app.net.ApiClient
import org.greenrobot.eventbus.EventBus

class UpdateRunnable(
    private val type: Int,
    private val isShowMsg: Boolean,
    private val args: Any
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val appUpdater = args as AppUpdater
                try {
                    val packageInfo =
                        appUpdater.activity.packageManager.getPackageInfo(appUpdater.activity.packageName, 0)
                    // The installed versionCode and package name are sent so the server can
                    // compare them; VersionCheckCallback handles the reply.
                    val versionCode = packageInfo.versionCode
                    val params = JSONObject()
                    params["versionCode"] = versionCode
                    params["appKey"] = appUpdater.activity.packageName
                    ApiClient.getInstance().postRequest(
                        "apkupdata",
                        params,
                        VersionCheckCallback(versionCode, appUpdater, isShowMsg),
                        null
                    )
                } catch (e: Exception) {
                    // If reading package info or sending fails, the user is told the app is
                    // current when isShowMsg is set, and CHECK_DEVICE_AUTH is posted anyway, as
                    // after a check that finds no update.
                    e.printStackTrace()
                    if (isShowMsg) {
                        // The toast is posted to the main looper because this runnable may run on
                        // a thread without one.
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(
                                appUpdater.activity,
                                R.string.is_newest_version,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    EventBus.getDefault()
                        .post(LoadInfoEvent(LoadInfo.CHECK_DEVICE_AUTH))
                }
            }

            else -> {
                (args as SpeechSearchDialog)
                    .showCircle(isShowMsg)
            }
        }
    }

}
