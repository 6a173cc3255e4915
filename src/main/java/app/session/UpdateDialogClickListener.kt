/*
 * Handles the update dialog's button. It takes the download URL from the server entry and uses the
 * part from the last '/' onward as the file name. It starts the download only when the app may
 * install packages.
 */
package app.session

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import com.alibaba.fastjson.JSONObject

class UpdateDialogClickListener(
    private val updater: AppUpdater,
    private val alertDialog: AlertDialog,
    private val updateEntity: JSONObject
) : View.OnClickListener {

    override fun onClick(v: View) {
        val url = updateEntity.getString("DownloadUrl")
        val filename = url.substring(url.lastIndexOf('/'), url.length)
        // From Android O, installing APKs needs the per-app unknown-sources permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstall = updater.activity.applicationContext.packageManager.canRequestPackageInstalls()
            // Without it, the settings screen for this package opens and the dialog stays up, so
            // the user can press the button again after granting.
            if (!canInstall) {
                val packageURI = Uri.parse("package:" + updater.activity.applicationContext.packageName)
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                updater.activity.startActivity(intent)
            } else {
                updater.downloadApk(filename, url)
                alertDialog.dismiss()
            }
        } else {
            updater.downloadApk(filename, url)
            alertDialog.dismiss()
        }
    }
}
