/*
 * Wraps a response body so that reading it reports progress. The content type and length pass
 * straight through, and the length serves as the total for progress.
 */
package app.net

import app.session.DownloadProgressListener
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.buffer

/**
 * The body of a download whose reading is reported to the listener as it goes, through
 * DownloadProgressSource.
 */
class ProgressResponseBody(body: ResponseBody?, val listener: DownloadProgressListener?) : ResponseBody() {
    /**
     * A null body fails at construction.
     */
    val original: ResponseBody = body!!

    /**
     * Made once, on the first read, so every byte read through source() passes the progress
     * source.
     */
    private val source: BufferedSource by lazy { DownloadProgressSource(this, original.source()).buffer() }

    override fun contentType(): MediaType? = original.contentType()

    override fun contentLength(): Long = original.contentLength()

    override fun source(): BufferedSource = source
}
