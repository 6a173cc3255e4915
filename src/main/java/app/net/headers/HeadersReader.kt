/*
 * Reads one HTTP header block from a buffered source into OkHttp Headers, stopping at the first
 * blank line. A 256 KiB budget is an instance field that is never reset, so it shrinks across
 * every readHeaders call on the same reader.
 */
package app.net.headers

import okhttp3.Headers
import okhttp3.internal.addHeaderLenient
import okio.BufferedSource
import java.io.EOFException

/**
 * 解析HTTP头部
 */
class HeadersReader(source: BufferedSource) {

    private val source: BufferedSource

    /** Number of bytes we can still read.  */
    private var remainingBytes: Long = 256 * 1024 // 256 KiB

    init {
        this.source = source
    }

    /** Reads header lines until an empty line and returns them.  */
    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val builder = Headers.Builder()
        while (true) {
            // readUtf8LineStrict throws EOFException if no line end appears within the remaining
            // budget; each line's length, without its line break, is then subtracted.
            val headerLine = source.readUtf8LineStrict(remainingBytes)
            remainingBytes -= headerLine.length.toLong()
            if (headerLine.length == 0) {
                break
            }
            // The search starts at index 1 so a leading colon stays in the name: for ":status:
            // 200" the index is 7, the name is ":status" and the value is " 200".
            val index = headerLine.indexOf(':', 1)
            if (index != -1) {
                // 如果是 :Status: 200
                addHeaderLenient(builder, headerLine.substring(0, index), headerLine.substring(index + 1))
            } else if (headerLine[0] == ':') {
                // 如果开头是 :
                addHeaderLenient(builder, "", headerLine.substring(1))
            } else {
                // 没有冒号，名称为空
                addHeaderLenient(builder, "", headerLine)
            }
        }
        return builder.build()
    }
}
