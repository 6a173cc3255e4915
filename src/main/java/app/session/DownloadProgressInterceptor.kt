package app.session

import android.app.ProgressDialog
import app.net.DownloadTask
import okhttp3.p_2
import okhttp3.u_2
import q4.f_2

class DownloadProgressInterceptor(
    private val progressDialog: ProgressDialog,
    private val updater: AppUpdater,
    private val filePath: String
) : p_2 {

    override fun a(chain: f_2): u_2 {
        val request = chain.e
        val originalResponse = chain.b(request)
        val builder = u_2.a_2(originalResponse)
        val downloadTask = DownloadTask(originalResponse.o, DownloadProgressArgs(progressDialog, updater, filePath))
        builder.g = downloadTask
        return builder.a()
    }
}
