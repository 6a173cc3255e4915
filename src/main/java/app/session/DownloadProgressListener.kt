/*
 * Moves each progress report onto the activity's UI thread. There it either updates the bar or, on
 * the final report, closes the dialog and starts the install screen.
 */
package app.session

import android.app.ProgressDialog
import java.io.File

/**
 * Shows the progress of the update download in its dialog; at the end it closes the dialog and
 * asks the system to install the downloaded file.
 */
class DownloadProgressListener(
    private val progressDialog: ProgressDialog,
    private val updater: AppUpdater,
    private val filePath: String
) {
    fun notifyProgressUpdate(bytesRead: Long, contentLength: Long, done: Boolean) {
        updater.activity.runOnUiThread {
            // done takes priority, so the final report installs even when contentLength was never
            // positive.
            if (done) {
                progressDialog.dismiss()
                updater.activity.startActivity(updater.createInstallIntent(File(filePath)))
            } else if (contentLength > 0) {
                // Multiplying before dividing keeps the precision: 512 of 2048 bytes gives 25. A
                // contentLength of 0 or less leaves the bar unchanged.
                progressDialog.progress = (bytesRead * 100 / contentLength).toInt()
            }
        }
    }
}
