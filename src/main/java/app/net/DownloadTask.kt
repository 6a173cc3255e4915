package app.net

import app.session.DownloadProgressArgs
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.buffer

/**
 * The body of a download whose reading is reported to the listener as it goes, through
 * DownloadProgressSource.
 */
class DownloadTask(body: ResponseBody?, val listener: DownloadProgressArgs?) : ResponseBody() {
    val contentInfo: ResponseBody = body!!

    private val source: BufferedSource by lazy { DownloadProgressSource(this, contentInfo.source()).buffer() }

    override fun contentType(): MediaType? = contentInfo.contentType()

    override fun contentLength(): Long = contentInfo.contentLength()

    override fun source(): BufferedSource = source
}
