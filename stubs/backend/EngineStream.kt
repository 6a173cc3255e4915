// The part the two streaming-engine stand-ins (com.tvbus.engine.TVCore, io.binstream.libtvcar
// .Libtvcar) share: an engine address from NativeLib ("tvbus://host:port/live/<uid>?token=..." or
// "tvcar://host:port/vod/<content id>?token=...") becomes the HTTP playlist address on the backend
// stand-in, which is fetched once to check it; the transfer figures are what the backend served
// for that stream.
package backend

import com.alibaba.fastjson.JSONObject
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.concurrent.thread

internal class EngineStream(private val emit: (event: String, json: String) -> Unit) {
    @Volatile var username: String? = null
    @Volatile private var session = 0
    @Volatile private var key: String? = null
    private var lastBytes = 0L

    /** Reports start, then prepared with the playlist address or stop with a negative errno. */
    @Synchronized
    fun start(url: String, infoLoop: Boolean) {
        val id = ++session
        key = null
        thread(isDaemon = true, name = "engine-stream") {
            emit("start", JSONObject.toJSONString(mapOf("url" to url)))
            val target = runCatching { playlist(url) }.getOrNull()
            val errno = if (target == null) -2 else check(target.first)
            if (session != id) return@thread
            if (errno != 0) {
                emit("stop", JSONObject.toJSONString(mapOf("errno" to errno)))
                return@thread
            }
            key = target!!.second
            lastBytes = BackendServer.stream(target.second)?.bytes?.get() ?: 0L
            emit("prepared", JSONObject.toJSONString(mapOf("http" to target.first)))
            while (infoLoop && session == id) {
                Thread.sleep(1000)
                if (session == id) info()?.let { emit("info", it) }
            }
        }
    }

    /** Ends the stream; true when one was playing. */
    @Synchronized
    fun stop(): Boolean {
        session++
        return key.also { key = null } != null
    }

    /** download_rate (bytes the backend served in the last second), buffer and hls_last_conn. */
    fun info(): String? {
        val k = key ?: return null
        val s = BackendServer.stream(k)
        val bytes = s?.bytes?.get() ?: lastBytes
        val idle = if (s == null) 0L else (System.currentTimeMillis() - s.last) / 1000
        val rate = bytes - lastBytes
        lastBytes = bytes
        return JSONObject.toJSONString(mapOf("download_rate" to rate, "buffer" to if (idle < 10) 100 else 0, "hls_last_conn" to idle))
    }

    // (playlist address, stream key) for an engine address.
    private fun playlist(url: String): Pair<String, String>? {
        val u = URI(url)
        val parts = u.rawPath.trim('/').split('/')
        if (parts.size != 2) return null
        val token = u.rawQuery?.split('&')?.firstOrNull { it.startsWith("token=") }?.substringAfter('=')
            ?: URLEncoder.encode(username ?: return null, "UTF-8")
        return "http://${u.rawAuthority}/hls/$token/${parts[0]}/${parts[1]}/index.m3u8" to
            "${parts[0]}/${URLDecoder.decode(parts[1], "UTF-8")}"
    }

    private fun check(address: String): Int = try {
        val c = URL(address).openConnection() as HttpURLConnection
        c.connectTimeout = 5000
        c.readTimeout = 5000
        val code = c.responseCode
        if (code == 200) c.inputStream.use { it.readBytes() }
        c.disconnect()
        if (code == 200) 0 else if (code == 403) -3 else -2
    } catch (e: Exception) {
        -1
    }
}
