/*
 * Replaces the response body on the download client with a ProgressResponseBody that reports to a
 * DownloadProgressListener built from the dialog, updater and file path. Because it is an
 * application interceptor, DownloadCallback receives this wrapped body.
 */
package app.session

import android.app.ProgressDialog
import app.net.ProgressResponseBody
import okhttp3.Interceptor
import okhttp3.Response

class DownloadProgressInterceptor(
    private val progressDialog: ProgressDialog,
    private val updater: AppUpdater,
    private val filePath: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalResponse = chain.proceed(request)
        val builder = originalResponse.newBuilder()
        val progressBody = ProgressResponseBody(originalResponse.body, DownloadProgressListener(progressDialog, updater, filePath))
        builder.body(progressBody)
        return builder.build()
    }
}
