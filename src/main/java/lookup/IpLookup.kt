/*
 * Builds a GET request to the address stored in the ip_lookup_url string resource, adding the
 * package name and version code as query parameters, and runs it on ApiClient's shared OkHttp
 * client. Both public entry points call execute, which blocks the calling thread, so they must run
 * off the main thread. fallbackLookup reads and closes the body itself. fallbackResponse hands the
 * open response to its caller, who must close it.
 */
package lookup

import app.net.ApiClient
import com.elmeren.traveler.MyApplication
import com.google.heatlive.R
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response

/**
 * The IP lookup that answers when the fixed ip-api address fails: the ip_lookup_url setting, asked
 * with the app's package and version. Its answer is ip-api's JSON (countryCode, currentTime,
 * query ...).
 */
object IpLookup {
    /**
     * use closes the response once the body has been read as a string. A response without a body
     * throws NullPointerException here. A network failure throws IOException out of execute.
     */
    @JvmStatic
    fun fallbackLookup(packageName: String, versionCode: Int): String =
        fallbackCall(packageName, versionCode).execute().use { it.body!!.string() }

    /** The same lookup for this app, as the response the network receiver's task reads. */
    @JvmStatic
    fun fallbackResponse(): Response {
        // The version code is read from the installed package, so it always describes the running
        // app.
        val context = MyApplication.appContext
        @Suppress("DEPRECATION")
        val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        // The response comes back unread and open. Whoever receives it must read or close its body
        // to free the connection.
        return fallbackCall(context.packageName, versionCode).execute()
    }

    private fun fallbackCall(packageName: String, versionCode: Int): Call {
        // toHttpUrl throws IllegalArgumentException if the resource is not a valid http or https
        // URL. For example, package p and version 3 give ...?package=p&version=3, with any query
        // the resource already has kept before them.
        val url = MyApplication.appContext.getString(R.string.ip_lookup_url).toHttpUrl().newBuilder()
            .addQueryParameter("package", packageName)
            .addQueryParameter("version", versionCode.toString())
            .build()
        val request = Request.Builder().url(url).build()
        return ApiClient.getInstance().client.newCall(request)
    }
}
