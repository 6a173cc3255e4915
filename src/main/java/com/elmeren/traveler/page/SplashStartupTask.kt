/*
 * Runs one of two splash start-up jobs, chosen by the type code. Type 0 makes blocking network
 * calls, so it must run off the main thread. It fetches IP geolocation JSON, falls back to
 * IpLookup when needed, and checks the reported time against the device clock. It then either
 * saves the JSON under "ip" through g_2.S and posts GET_BASE_URL, or gives an error runnable to
 * the UI thread. Any other type builds the date-and-time warning dialog and needs the UI thread,
 * which is how type 0 schedules it.
 */
package com.elmeren.traveler.page

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.TextUtils
import androidx.activity.NetworkInfoErrorRunnable
import androidx.lifecycle.RegionUnavailableRunnable
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.common.Config
import org.greenrobot.eventbus.EventBus
import com.alibaba.fastjson.JSON as JsonParser
import kotlinx.coroutines.internal.g_2
import lookup.IpLookup
import app.net.ApiClient
import okhttp3.OkHttpClient
import okhttp3.Request
import app.session.DialogClickHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class SplashStartupTask(
    private val activity: SplashActivity,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                var netJson: JSONObject? = null
                val request = Request.Builder()
                    .url("https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY&fields=status,country,countryCode,region,regionName,city,district,zip,lat,lon,timezone,currentTime,org,as,query,isp")
                    .build()
                try {
                    // The derived client keeps the shared client's settings and adds a 5-second
                    // limit for the whole call, so a stalled lookup cannot hold up start-up.
                    val builder = ApiClient.getInstance().client.newBuilder()
                    builder.callTimeout(5L, TimeUnit.SECONDS)
                    val client = builder.build()
                    val response = client.newCall(request).execute()
                    // A null body or unparseable text throws into the catch, which leaves netJson
                    // null.
                    netJson = JsonParser.parseObject(response.body!!.string())
                    response.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var fromFallback = false
                // The fallback also runs when the first answer parsed but has no countryCode;
                // fromFallback records that the result came from the fallback.
                if (netJson == null || TextUtils.isEmpty(netJson.getString("countryCode"))) {
                    try {
                        // The fallback lookup receives the package name together with the
                        // installed versionCode.
                        val pi = activity.packageManager.getPackageInfo(activity.packageName, 0)
                        val versionCode = pi.versionCode
                        netJson = JsonParser.parseObject(IpLookup.fallbackLookup(activity.packageName, versionCode))
                        fromFallback = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (netJson != null) {
                    try {
                        // A missing or non-matching currentTime throws into the catch, so the
                        // clock check is skipped and start-up continues.
                        val cTime = netJson.getString("currentTime")
                        val d = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(cTime)
                        // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which is three days and fits
                        // in an Int. A clock off by more than that in either direction shows the
                        // date dialog and ends this run.
                        if (d != null && abs(d.time - System.currentTimeMillis()) > 3 * 24 * 60 * 60 * 1000) {
                            activity.runOnUiThread(SplashStartupTask(activity, 1))
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The TEST platform skips the country check; netJson!! throws if both lookups gave
                // nothing.
                if (Config.platform == Config.Platform.TEST) {
                    g_2.S(activity, "ip", netJson!!.toJSONString())
                    EventBus.getDefault().post(LoadInfoEvent(LoadInfo.GET_BASE_URL))
                } else {
                    if (netJson != null && !TextUtils.isEmpty(netJson.getString("countryCode"))) {
                        // The code is upper-cased before comparing, so "cn" also matches.
                        val countryCode = netJson.getString("countryCode").uppercase()
                        if ("CN" == countryCode) {
                            // The address shown is wrapped in parentheses when it came from the
                            // fallback lookup.
                            val str = if (fromFallback) {
                                "(${netJson["query"]})"
                            } else {
                                netJson["query"].toString()
                            }
                            activity.runOnUiThread(RegionUnavailableRunnable(10, activity, str))
                        } else {
                            g_2.S(activity, "ip", netJson.toJSONString())
                            EventBus.getDefault().post(LoadInfoEvent(LoadInfo.GET_BASE_URL))
                        }
                    } else {
                        // Reached when neither lookup produced a countryCode.
                        activity.runOnUiThread(NetworkInfoErrorRunnable(activity, 10))
                    }
                }
            }
            else -> {
                // Returns if any splash dialog is already showing, so this dialog never stacks on
                // another.
                if (activity.dialog?.isShowing == true) return
                val now = Date()
                val sdf = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
                Config.getInstance()
                Config.cachedData = null
                activity.dialog = AlertDialog
                    .Builder(activity, R.style.XUpdate_DialogTheme)
                    .setMessage("Please make sure your device Date and Time are set correctly.\n${sdf.format(now)}")
                    .setNegativeButton("TRY AGAIN", RetryClickListener(activity))
                    .setPositiveButton("OPEN DATE SETTINGS", DialogClickHandler(activity, 1))
                    .setCancelable(false)
                    .create()
                // Buttons exist only after show(), so getButton and the styling calls must come
                // after it.
                activity.dialog!!.show()
                val btnDateSettings = activity.dialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
                val btnRetry = activity.dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE)
                activity.styleButton(btnDateSettings)
                activity.styleButton(btnRetry)
                // Focus starts on TRY AGAIN, so pressing select retries by default.
                btnRetry.requestFocus()
            }
        }
    }
}
