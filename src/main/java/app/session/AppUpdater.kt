/*
 * Downloads an update APK into the app cache and builds the intent that opens it for installation.
 * downloadApk shows a non-cancelable horizontal progress dialog, resolves the URL, and enqueues a
 * GET on a copy of the shared HTTP client that carries a DownloadProgressInterceptor.
 * DownloadCallback then writes the response body to the cache path. The same dialog and file path
 * go to both the interceptor and the callback, so they work on one download. getFileMimeType gives
 * the package-archive type only for .apk names, and createInstallIntent uses it as the data type.
 */
package app.session

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.google.heatlive.R
import com.elmeren.traveler.common.Config
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import app.net.ApiClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class AppUpdater(val activity: Activity) {

    fun createInstallIntent(file: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(
                activity,
                activity.applicationContext.packageName + ".fileProvider",
                file
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setDataAndType(contentUri, getFileMimeType(file))
        } else {
            val uri = Uri.fromFile(file)
            val mimeType = getFileMimeType(file)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(uri, mimeType)
        }
        return intent
    }
    fun downloadApk(filename: String, url: String) {
        val progressDialog = ProgressDialog(activity, R.style.XUpdate_DialogTheme)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.setMessage(activity.getString(R.string.upgrade_download_progress))
        progressDialog.show()
        val filePath = activity.cacheDir.toString() + File.separator + filename
        // Only URLs starting with http: or https: are used as given; anything else is taken as
        // relative, e.g. "/files/tv.apk" becomes the configured base URL followed by
        // "/files/tv.apk".
        val downloadUrl = if (url.startsWith("http:") || url.startsWith("https:")) {
            url
        } else {
            Config.getInstance().baseUrl + url
        }
        val request = Request.Builder()
            .url(downloadUrl)
            .method("GET", null)
            .build()
        // newBuilder copies the shared client's settings, so the progress interceptor is added
        // only to this download's client and not to other requests.
        val client = ApiClient.getInstance().client.newBuilder().apply {
            addInterceptor(DownloadProgressInterceptor(progressDialog, this@AppUpdater, filePath))
        }.build()
        // enqueue returns at once; the response or failure arrives in DownloadCallback on an
        // OkHttp worker thread.
        client.newCall(request).enqueue(DownloadCallback(progressDialog, filePath))
    }

    class DownloadCallback(
        private val progressDialog: ProgressDialog,
        private val filePath: String
    ) : Callback {

        override fun onResponse(call: Call, response: Response) {
            val responseBody = response.body!!
            val inputStream = responseBody.source().inputStream()
            var fileOutputStream: OutputStream? = null
            try {
                fileOutputStream = FileOutputStream(filePath)
                val bufferedInputStream = BufferedInputStream(inputStream)
                val bytes = ByteArray(2048)
                var readCount = 0
                // Copies 2048 bytes at a time until read returns -1 at end of stream, writing only
                // readCount bytes so a short last chunk is not padded.
                while (bufferedInputStream.read(bytes).also { readCount = it } > -1) {
                    fileOutputStream.write(bytes, 0, readCount)
                }
                fileOutputStream.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                progressDialog.dismiss()
            } finally {
                // Both streams are closed whether or not the copy succeeded; the output is
                // null-checked because opening it may have thrown.
                inputStream.close()
                fileOutputStream?.close()
            }
        }

        /**
         * A failure before any response arrives only dismisses the dialog.
         */
        override fun onFailure(call: Call, e: IOException) {
            progressDialog.dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun getFileMimeType(file: File): String {
            var mimetype = "*/*"
            val filename = file.name
            val index = filename.lastIndexOf(".")
            val endname = filename.substring(index + 1)
            if (endname == "apk") {
                mimetype = "application/vnd.android.package-archive"
            }
            return mimetype
        }
    }
}
