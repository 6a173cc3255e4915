/*
 * Handles the server's version-check reply. If code is 1 and reData's VersionCode is above the
 * installed version, it shows a dialog whose only button starts the download through
 * UpdateDialogClickListener. Every other outcome, errors included, posts
 * LoadInfoEvent(CHECK_DEVICE_AUTH), in one case after an optional toast that the app is current.
 * So each reply leads to either the dialog or that event, never both.
 */
package app.session

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.page.LoadInfo
import com.elmeren.traveler.page.LoadInfoEvent
import java.io.File
import app.net.HttpCallback
import org.greenrobot.eventbus.EventBus

class VersionCheckCallback(
    private val versionCode: Int,
    private val updater: AppUpdater,
    private val showNoUpdateToast: Boolean
) : HttpCallback() {

    override fun onError(error: String?) {
        EventBus.getDefault().post(LoadInfoEvent(LoadInfo.CHECK_DEVICE_AUTH))
    }

    public override fun onSuccess(jsonFromServer: JSONObject) {
        val code = jsonFromServer.getInteger("code")
        if (code != null && code == 1) {
            try {
                val reData = jsonFromServer.getJSONObject("reData")
                val downloadUrl = reData.getString("DownloadUrl")
                // The name keeps the leading slash, e.g. ".../tv.apk" gives "/tv.apk", and
                // File(cacheDir, name) resolves it under cacheDir.
                val fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/'), downloadUrl.length)
                val cacheDir = MyApplication.appContext.cacheDir.absolutePath
                val updateFile = File(cacheDir, fileName)
                // A cached file from an earlier download is deleted before the versions are
                // compared, so it is removed even when no update is offered.
                if (updateFile.isFile && updateFile.exists()) {
                    updateFile.delete()
                }
                // A missing VersionCode unboxes null and throws, and the catch below turns that
                // into the CHECK_DEVICE_AUTH event.
                val version = reData.getInteger("VersionCode")
                // E.g. installed 12 and server 13 shows the dialog; a server value of 12 or lower
                // takes the else branch.
                if (version > versionCode) {
                    // runOnUiThread builds the dialog on the main thread, whichever thread
                    // delivers onSuccess.
                    updater.activity.runOnUiThread {
                        val alertDialog = AlertDialog.Builder(updater.activity).create()
                        val updateButton = Button(updater.activity)
                        updateButton.setText(android.R.string.ok)
                        updateButton.setOnClickListener(UpdateDialogClickListener(updater, alertDialog, reData))
                        alertDialog.setView(updateButton)
                        alertDialog.show()
                    }
                } else {
                    if (showNoUpdateToast) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.post { Toast.makeText(updater.activity, R.string.is_newest_version, Toast.LENGTH_SHORT).show() }
                    }
                    EventBus.getDefault().post(LoadInfoEvent(LoadInfo.CHECK_DEVICE_AUTH))
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                EventBus.getDefault().post(LoadInfoEvent(LoadInfo.CHECK_DEVICE_AUTH))
            }
        } else {
            EventBus.getDefault().post(LoadInfoEvent(LoadInfo.CHECK_DEVICE_AUTH))
        }
    }
}
