/*
 * Builds one shared OkHttp client and posts form requests through it. The init block picks a trust
 * manager, builds a TLS socket factory from it, and configures the client with 10-second timeouts,
 * HybridDns name resolution, no proxy and no automatic retry. postRequest encodes the JSON payload
 * with NativeLib, keyed by the stored token. It adds a device description from buildClientData and
 * any extra fields, then enqueues the call so the Callback receives the answer on OkHttp's thread.
 * Both the token and the device ip are read from the "traveler_cfg_data" preferences.
 */
package app.net

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.common.Config
import com.wochuang.json.DeviceIdUtil
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.InputStream
import java.net.Proxy
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class ApiClient {

    var client: OkHttpClient
    class DefaultHostnameVerifier : HostnameVerifier {
        /**
         * Delegates to the platform's default HTTPS hostname check, so the server certificate must
         * match the requested host.
         */
        override fun verify(hostname: String, session: SSLSession): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    init {
        // https 接口
        val certificates = arrayOf<InputStream>()
        val trustManager: X509TrustManager?
        val sslSocketFactory: SSLSocketFactory
        try {
            // The branch taken depends only on whether TrustManagers.create returns null for the
            // certificates passed here.
            val trustManagers = TrustManagers.create(*certificates)
            trustManager = if (trustManagers != null) {
                // Only the first X509TrustManager in the returned array is used; if none is found,
                // trustManager is null and the !! when the client is built throws
                // NullPointerException.
                trustManagers.firstOrNull {
                    it is X509TrustManager
                } as? X509TrustManager
            } else {
                TrustManagers.defaultManager
            }
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<X509TrustManager?>(trustManager), null)
            sslSocketFactory = sslContext.socketFactory
        } catch (e: NoSuchAlgorithmException) {
            // Both exceptions become AssertionError, so a TLS setup failure aborts construction of
            // the client instead of being reported to callers.
            throw AssertionError(e)
        } catch (e: KeyManagementException) {
            throw AssertionError(e)
        }

        client = OkHttpClient.Builder().apply {
            connectTimeout(10000L, TimeUnit.MILLISECONDS)
            readTimeout(10000L, TimeUnit.MILLISECONDS)
            writeTimeout(10000L, TimeUnit.MILLISECONDS)
            dns(HybridDns())
            proxy(Proxy.NO_PROXY)
            // With retries off, a failed connection is reported once to the Callback's onFailure
            // instead of being tried again on another route.
            retryOnConnectionFailure(false)
            sslSocketFactory(sslSocketFactory, trustManager!!)

            hostnameVerifier(DefaultHostnameVerifier())
        }.build()
    }

    companion object {
        @JvmField
        var instance: ApiClient = ApiClient()

        @SuppressLint("HardwareIds")
        fun buildClientData(): String {
            val jsonStr = JSONObject().apply {
                put("deviceSystem", android.os.Build.VERSION.RELEASE)
                put("deviceName", android.os.Build.BRAND)
                try {
                    val sp = MyApplication.appContext
                        .getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
                    var ip: String? = sp.getString("ip", null)
                    // A missing or empty stored ip is sent as the literal text {} rather than left
                    // out.
                    put("ip", if (TextUtils.isEmpty(ip)) """{}""" else ip)
                    val info = MyApplication.appContext.packageManager
                        .getPackageInfo(MyApplication.appContext.packageName, 0)
                    put("appPackage", info.packageName)
                    put("appVersion", info.versionName)

                    put("sn", DeviceIdUtil.getSN())
                    put("mac", DeviceIdUtil.getMac())
                    put("cpuId", DeviceIdUtil.getCPUId())
                    put(
                        "ssaId", Settings.Secure.getString(
                            MyApplication.appContext.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    )
                } catch (e: Exception) {
                    // A failure is only printed; fields put before it stay in the JSON and the
                    // rest are left out, so the server can receive a partial device description.
                    e.printStackTrace()
                }
            }
            // The device JSON is always encoded with the fixed key text "000", unlike the request
            // data, which uses the token once one is stored.
            return com.wochuang.json.NativeLib.getRequestData(
                MyApplication.appContext,
                "000",
                jsonStr.toJSONString()
            )
        }

        fun getInstance(): ApiClient {
            if (null == instance) {
                synchronized(ApiClient::class.java) {
                    instance = ApiClient()
                }
            }
            return instance
        }
    }

    fun postRequest(
        uri: String,
        jsonObject: JSONObject,
        callback: Callback,
        paramsMap: HashMap<String, String>?
    ) {
        // If Config cannot build a URL for uri, the method returns silently and the callback is
        // never called.
        val realUrl = Config.getInstance().buildApiUrl(uri) ?: return

        val sp = MyApplication.appContext
            .getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
        val token = sp.getString("token", null)

        val data = com.wochuang.json.NativeLib.getRequestData(
            MyApplication.appContext,
            if (TextUtils.isEmpty(token)) "000" else token,
            jsonObject.toJSONString()
        )

        val formBody = FormBody.Builder().run {
            add("data", data)
            add("clientData", buildClientData())
            // Extra fields follow data and clientData; a key equal to either is sent as a second
            // field, since FormBody keeps duplicate names.
            paramsMap?.forEach {
                add(it.key, it.value)
            }
            build()
        }

        val request = Request.Builder().run {
            url(realUrl)
            // The server gets the device's language code, for example "en" or "zh", in the LANG
            // header.
            addHeader("LANG", Locale.getDefault().language)
            post(formBody)
            build()
        }

        client.newCall(request).enqueue(callback)
    }

    /**
     * postRequest with extra params whose values may be missing; a missing value is sent empty.
     */
    fun request(
        uri: String,
        jsonObject: JSONObject,
        callback: Callback,
        paramsMap: HashMap<String, String?>?
    ) {
        // Example: {"a" to null, "b" to "x"} becomes {"a" to "", "b" to "x"}; a null map stays
        // null, so no extra fields are sent.
        postRequest(uri, jsonObject, callback, paramsMap?.mapValuesTo(HashMap()) { it.value ?: "" })
    }
}
