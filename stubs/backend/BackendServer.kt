// Stand-in for the app's backend (its API, database downloads, IP lookup, update download, channel
// logos and the streams the engines hand on), which cannot be had: a small HTTP server on the JDK's
// com.sun.net.httpserver, on the loopback at port 8710, answering from stubs/backend/data.json.
// The app's settings (settings.xml) name api1..api5.backend.test, ip.backend.test,
// static.backend.test and reports.backend.test (ACRA's crash reports, recorded as "acra");
// stubs/hosts maps them to this machine. Requests and answers use NativeLib's encoding; an
// answer is {"code":1,"reData":"<JSON text>"} or {"code":0,"reData":{"msg":"..."}}.
// Licence and trial checks stay in force: the device-serial login (getinfo) is always refused; the
// trial (testable, logintest) is off unless a test's own call sets trialEnabled; login by account
// number accepts the data file's accounts; userinfo, downloads and streams refuse expired ones.
package backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.wochuang.json.NativeLib
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object BackendServer {
    const val PORT = 8710
    private const val DAY = 86_400_000L

    /** A request the backend received: endpoint name, decoded JSON, token, decoded clientData. */
    class Received(val name: String, val json: JSONObject, val token: String?, val clientData: JSONObject?)

    /** Bytes served for one stream ("live/<uid>", "vod/<content id>") and when it was last asked for. */
    class Stream {
        val bytes = AtomicLong()
        @Volatile var last = 0L
    }

    private class Built(val stamp: String, val zip: ByteArray, val md5: String)

    /** The free trial; off until a test's own call switches it on. */
    @JvmStatic
    @Volatile
    var trialEnabled = false

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    @Volatile private var data = load()
    @Volatile private var version = 0
    private val received = CopyOnWriteArrayList<Received>()
    private val sessions = ConcurrentHashMap<String, JSONObject>() // token -> account
    private val trialStarts = ConcurrentHashMap<String, Long>()
    private val streams = ConcurrentHashMap<String, Stream>()
    private val built = ConcurrentHashMap<String, Built>()
    private val random = SecureRandom()

    /** Starts the server in this process; does nothing when it runs already. */
    @JvmStatic
    @Synchronized
    fun start() {
        if (server != null) return
        val pool = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0).apply {
            createContext("/") { handle(it) }
            executor = pool
            start()
        }
        executor = pool
        Dns.start()
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        Dns.stop()
    }

    @JvmStatic
    fun requests(): List<Received> = received.toList()

    /** A copy of the data the backend answers from. */
    @JvmStatic
    fun data(): JSONObject = JSON.parseObject(data.toJSONString())

    /** Replaces the data (e.g. another channel list); the databases are built anew from it. */
    @JvmStatic
    fun setData(newData: JSONObject) {
        data = JSON.parseObject(newData.toJSONString())
        version++
    }

    /** The data file again, trial off, no requests, tokens or stream figures. */
    @JvmStatic
    fun reset() {
        setData(load())
        trialEnabled = false
        received.clear()
        sessions.clear()
        trialStarts.clear()
        streams.clear()
    }

    internal fun stream(key: String): Stream? = streams[key]

    private fun load(): JSONObject =
        JSON.parseObject(BackendServer::class.java.getResourceAsStream("/backend/data.json")!!.use { String(it.readBytes()) })

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val parts = path.trim('/').split('/')
            when {
                path.startsWith("/api/") && path.endsWith(".htm") -> api(ex, path.removePrefix("/api/").removeSuffix(".htm"))
                path == "/json" -> ipLookup(ex)
                path == "/acra/report" -> report(ex)
                parts[0] == "download" -> apk(ex)
                parts[0] == "images" -> send(ex, 200, "image/png", png(parts.last().hashCode()))
                parts[0] == "hls" && parts.size == 5 -> hls(ex, parts[1], parts[2], parts[3], parts[4])
                else -> send(ex, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ex.close()
        }
    }

    // --- API: <base>api/<name>.htm, form fields data and clientData ---

    private fun api(ex: HttpExchange, name: String) {
        if (name == "qrcodeimage") return send(ex, 200, "image/png", png(ex.requestURI.rawQuery.hashCode()))
        val form = String(ex.requestBody.readBytes()).split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val client = form["clientData"]?.let { decodeRequest(it).second }
        val (token, json) = form["data"]?.let { decodeRequest(it) } ?: (null to JSONObject(form.filterKeys { it != "clientData" }))
        received += Received(name, json, token, client)
        val account = token?.let { sessions[it] }
        val live = account?.takeUnless { expired(it) }
        when (name) {
            "getinfo" -> fail(ex, "This device is not authorized")
            "testable" -> ok(ex, mapOf("enable" to if (trialEnabled) 1 else 0))
            "logintest" -> {
                val trial = data.getJSONObject("trial")
                if (!trialEnabled) return fail(ex, "The free trial is not enabled")
                if (json.getString("id") != trial.getString("id") || json.getString("password") != trial.getString("password")) {
                    return fail(ex, "Wrong test account")
                }
                val start = trialStarts.getOrPut(json.getString("testSn") ?: json.getString("testMac") ?: "") { System.currentTimeMillis() }
                ok(ex, issue(trial.getString("code"), trial.getString("pid"), 1, start + trial.getLongValue("days") * DAY))
            }
            "login" -> {
                val code = json.getString("id") ?: json.getString("account")
                val a = data.getJSONArray("accounts").map { it as JSONObject }.firstOrNull { it.getString("code") == code }
                    ?: return fail(ex, "The account does not exist")
                val end = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(a.getString("endDate"))!!.time + DAY
                ok(ex, issue(a.getString("code"), a.getString("pid"), 0, end))
            }
            "userinfo" -> when {
                account == null -> fail(ex, "Please log in again")
                live == null -> fail(ex, "The account has expired")
                else -> ok(ex, JSONObject(LinkedHashMap(account)).fluentPut("endDate_str", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(account.getLongValue("endDate") - 1)))
                    .fluentPut("faq", data["faq"]).fluentPut("contactUs", data["contactUs"]).fluentPut("attention", data["attention"]))
            }
            "logout" -> {
                token?.let { sessions.remove(it) }
                ok(ex, JSONObject())
            }
            "apkupdata" -> data.getJSONObject("version")?.let { ok(ex, JSONObject(LinkedHashMap(it)).apply { remove("apkSize") }) }
                ?: fail(ex, "No version information")
            "logdeviceinfo", "saveVoiceCommand" -> ok(ex, JSONObject())
            else -> {
                if (name !in setOf("getdata", "getNotificationList", "playback", "feedback", "report", "errorreport")) {
                    return send(ex, 404, "text/plain", "unknown api".toByteArray())
                }
                if (live == null) return fail(ex, "Please log in again")
                when (name) {
                    "getdata" -> getData(ex, json.getString("db"), json.getString("md5"))
                    "getNotificationList" -> ok(ex, data.getJSONArray("notifications").map { it as JSONObject }.map {
                        mapOf("id" to it["id"], "content" to it["content"], "createTime" to System.currentTimeMillis() - it.getLongValue("daysAgo") * DAY)
                    })
                    "playback" -> playback(ex, json)
                    else -> ok(ex, JSONObject())
                }
            }
        }
    }

    private fun decodeRequest(encoded: String): Pair<String?, JSONObject> {
        val text = NativeLib.decode(encoded)
        val token = text.substringBefore('\n').takeUnless { it.isEmpty() || it == "000" }
        return token to (JSON.parseObject(text.substringAfter('\n')) ?: JSONObject())
    }

    private fun issue(code: String, pid: String, isTest: Int, endDate: Long): Map<String, String> {
        val token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        sessions[token] = JSONObject(mapOf("code" to code, "pid" to pid, "isTest" to isTest, "endDate" to endDate))
        return mapOf("token" to token)
    }

    private fun expired(account: JSONObject) = account.getLongValue("endDate") <= System.currentTimeMillis()

    private fun ok(ex: HttpExchange, reData: Any) =
        send(ex, 200, "text/plain; charset=utf-8", NativeLib.encode(JSON.toJSONString(mapOf("code" to 1, "reData" to JSON.toJSONString(reData)))).toByteArray())

    private fun fail(ex: HttpExchange, msg: String) =
        send(ex, 200, "text/plain; charset=utf-8", NativeLib.encode(JSON.toJSONString(mapOf("code" to 0, "reData" to mapOf("msg" to msg)))).toByteArray())

    // other.db.zip / epg.db.zip: "text" code 1 when the md5 sent is the current one, else the zip.
    private fun getData(ex: HttpExchange, name: String?, md5: String?) {
        val db = name ?: return fail(ex, "Unknown database")
        val hour = System.currentTimeMillis() / 3_600_000
        val stamp = if (db == "epg.db.zip") "$version@$hour" else "$version"
        val b = built[db]?.takeIf { it.stamp == stamp } ?: run {
            val bytes = when (db) {
                "other.db.zip" -> Databases.other(data)
                "epg.db.zip" -> Databases.epg(data, hour)
                else -> return fail(ex, "Unknown database $db")
            }
            val md5Hex = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }
            Built(stamp, Databases.zip(db.removeSuffix(".zip"), bytes), md5Hex).also { built[db] = it }
        }
        if (b.md5.equals(md5, ignoreCase = true)) ok(ex, mapOf("md5" to b.md5)) else send(ex, 200, "application/zip", b.zip)
    }

    // A catch-up request for a past programme of a channel with playback: reData.msg is the
    // content id that NativeLib.getVodUrlById turns into an engine address.
    private fun playback(ex: HttpExchange, json: JSONObject) {
        val channel = channel(json.getString("uid")) ?: data.getJSONArray("channels").map { it as JSONObject }
            .firstOrNull { it.getLong("id") == json.getLong("channelId") } ?: return fail(ex, "The channel does not exist")
        val begin = json.getLong("beginTime")
        when {
            channel.getIntValue("playback") == 0 -> fail(ex, "This channel has no playback")
            begin == null || begin * 1000 >= System.currentTimeMillis() -> fail(ex, "This programme has not been recorded")
            else -> ok(ex, mapOf("msg" to "${channel.getString("uid")}@$begin"))
        }
    }

    private fun channel(uid: String?) = data.getJSONArray("channels").map { it as JSONObject }.firstOrNull { uid != null && it.getString("uid") == uid }

    // --- other addresses ---

    private fun ipLookup(ex: HttpExchange) {
        received += Received("json", JSONObject(), null, null)
        val ip = JSONObject(LinkedHashMap(data.getJSONObject("ip"))).fluentPut("query", ex.remoteAddress.address.hostAddress)
        if (!ip.containsKey("currentTime")) {
            ip["currentTime"] = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        }
        send(ex, 200, "application/json", ip.toJSONString().toByteArray())
    }

    // A crash report from ACRA's HTTP sender (JSON), recorded as "acra".
    private fun report(ex: HttpExchange) {
        received += Received("acra", JSON.parseObject(String(ex.requestBody.readBytes())), null, null)
        send(ex, 200, "text/plain", "ok".toByteArray())
    }

    // The update package: a file of the size the data file gives, sent in parts with its length.
    private fun apk(ex: HttpExchange) {
        received += Received("download", JSONObject(mapOf("path" to ex.requestURI.path)), null, null)
        val v = data.getJSONObject("version")
        val line = "Stand-in update package ${v.getString("VersionName")}\n".toByteArray()
        val body = ByteArray(v.getIntValue("apkSize")) { line[it % line.size] }
        ex.responseHeaders["Content-Type"] = listOf("application/vnd.android.package-archive")
        ex.sendResponseHeaders(200, body.size.toLong())
        for (i in body.indices step 16384) {
            ex.responseBody.write(body, i, minOf(16384, body.size - i))
            ex.responseBody.flush()
        }
    }

    // /hls/<token>/live/<uid>/index.m3u8 or .../<n>.ts; /hls/<token>/vod/<uid>@<begin>/...
    private fun hls(ex: HttpExchange, token: String, kind: String, id: String, file: String) {
        val account = sessions[token]
        if (account == null || expired(account)) return send(ex, 403, "text/plain", "forbidden".toByteArray())
        val channel = channel(if (kind == "vod") id.substringBeforeLast('@') else id)
        if (channel == null || kind !in setOf("live", "vod") || (kind == "vod" && channel.getIntValue("playback") == 0)) {
            return send(ex, 404, "text/plain", "not found".toByteArray())
        }
        val body = if (file == "index.m3u8") Hls.playlist(kind == "live", System.currentTimeMillis()).toByteArray()
            else file.removeSuffix(".ts").toLongOrNull()?.let { Hls.segment(it) } ?: return send(ex, 404, "text/plain", ByteArray(0))
        send(ex, 200, if (file == "index.m3u8") "application/vnd.apple.mpegurl" else "video/mp2t", body)
        streams.getOrPut("$kind/$id") { Stream() }.apply { bytes.addAndGet(body.size.toLong()); last = System.currentTimeMillis() }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders["Content-Type"] = listOf(type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }

    // A 64x64 PNG of one colour chosen by seed (channel logos, contact QR codes).
    private fun png(seed: Int): ByteArray {
        val rgb = byteArrayOf((64 + (seed and 0x7F)).toByte(), (64 + ((seed shr 7) and 0x7F)).toByte(), (64 + ((seed shr 14) and 0x7F)).toByte())
        val raw = ByteArrayOutputStream()
        repeat(64) { raw.write(0); repeat(64) { raw.write(rgb) } }
        val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw.toByteArray()) } }.toByteArray()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        for ((type, body) in listOf("IHDR" to ByteBuffer.allocate(13).putInt(64).putInt(64).put(8).put(2).array(), "IDAT" to idat, "IEND" to ByteArray(0))) {
            val chunk = type.toByteArray() + body
            out.write(ByteBuffer.allocate(4).putInt(body.size).array())
            out.write(chunk)
            out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(chunk) }.value.toInt()).array())
        }
        return out.toByteArray()
    }
}
