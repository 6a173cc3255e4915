// Stand-in for the app's native library com.wochuang.json.NativeLib (a .so, not served): the
// request/response encoding that the backend stand-in (stubs/backend) shares, the database zip
// password, the device serial, and the engine addresses of channels and catch-up programmes.
package com.wochuang.json

import android.content.Context
import android.os.Build
import java.net.URI
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64

object NativeLib {

    /** Base64 of "token\njson": the backend reads the token and the JSON back from it. */
    @JvmStatic
    fun getRequestData(context: Context, token: String?, json: String): String = encode("${token ?: ""}\n$json")

    @JvmStatic
    fun getResponseData(context: Context, body: String): String = decode(body)

    /** The password of the database entry, derived from the first line of the zip's readme.txt. */
    @JvmStatic
    fun getZipPwd(context: Context, line: String): String = zipPassword(line)

    /** The device serial as Android gives it, or "-1" when there is none. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSystemInfo(context: Context): String =
        Build.SERIAL.takeUnless { it.isNullOrEmpty() || it == Build.UNKNOWN } ?: "-1"

    /** The engine address of a live channel (its uid), or "-1" without an id or a token. */
    @JvmStatic
    fun getLiveUrlById(context: Context, id: String?, token: String?): String = engineUrl(context, "tvbus", "live", id, token)

    /** The engine address of a catch-up programme (the content id the backend gave), or "-1". */
    @JvmStatic
    fun getVodUrlById(context: Context, id: String?, token: String?): String = engineUrl(context, "tvcar", "vod", id, token)

    internal fun encode(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray())

    internal fun decode(text: String): String = String(Base64.getDecoder().decode(text.trim()))

    internal fun zipPassword(line: String): String =
        MessageDigest.getInstance("SHA-256").digest("db:$line".toByteArray()).joinToString("") { "%02x".format(it) }.take(24)

    // The backend is the first of the app's backend candidates (a setting, see settings.xml).
    private fun engineUrl(context: Context, scheme: String, kind: String, id: String?, token: String?): String {
        if (id.isNullOrEmpty() || token.isNullOrEmpty()) return "-1"
        val res = context.resources
        val backend = URI(res.getStringArray(res.getIdentifier("backend_candidates", "array", context.packageName))[0])
        return "$scheme://${backend.rawAuthority}/$kind/${URLEncoder.encode(id, "UTF-8")}?token=${URLEncoder.encode(token, "UTF-8")}"
    }
}
