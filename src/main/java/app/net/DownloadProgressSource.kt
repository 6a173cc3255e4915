/*
 * Wraps the source of a ProgressResponseBody and, after every read, reports the running byte
 * count, the body's content length and whether the end was reached to the body's listener, if one
 * is set.
 */
package app.net

import okio.Buffer
import okio.ForwardingSource
import okio.Source

class DownloadProgressSource(
    val body: ProgressResponseBody,
    delegate: Source
) : ForwardingSource(delegate) {

    var totalRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead = super.read(sink, 8192L)
        totalRead += if (bytesRead != -1L) bytesRead else 0

        // notify listener update progress bar
        body.listener?.let {
            val total = body.original.contentLength()
            val downloadOver = bytesRead == -1L
            it.notifyProgressUpdate(totalRead, total, downloadOver)
        }

        return bytesRead
    }
}
