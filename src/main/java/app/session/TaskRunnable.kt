/*
 * Runs one of several jobs chosen by an integer action code. Code 0 looks up the device's IP
 * geolocation synchronously, stores the JSON in preferences under "ip" and posts a sticky
 * NetworkChangedEvent. Code 1 calls ReflectUtils.releaseThemisForce, and code 2 turns off keeping
 * content on player reset. Any other code shows a playback error toast.
 */
package app.session

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.player.PlayerManager
import com.alibaba.fastjson.JSON
import model.selection.NetworkChangedEvent
import app.net.ApiClient
import org.greenrobot.eventbus.EventBus
import okhttp3.Request
import okhttp3.internal.connection.RealCall
import lookup.IpLookup

class TaskRunnable(
    private val action: Int
) : Runnable {
    override
    fun run() {
        when (action) {
            1 -> ReflectUtils.releaseThemisForce()

            // playerView is asserted non-null, so this throws if the player has no view.
            2 -> PlayerManager.getInstance().playerView!!.setKeepContentOnPlayerReset(false)

            0 -> {
                try {
                    val request = Request.Builder()
                        .url("https://pro.ip-api.com/json/?key=YOUR_API_KEY&fields=status,country,countryCode,region,regionName,city,district,zip,lat,lon,timezone,currentTime,org,as,query,isp")
                        .build()
                    // When the fixed address fails, the lookup the splash step falls back to answers.
                    val response = runCatching { RealCall(ApiClient.getInstance().client, request, false).execute() }.getOrElse { IpLookup.fallbackResponse() }
                    response.body!!.let {
                        val string = it.string()
                        val innerObj = JSON.parseObject(string)
                        // A reply counts as usable only if it parses to an object with a non-empty
                        // countryCode, and then the raw text is stored as is.
                        if (innerObj != null && !TextUtils.isEmpty(innerObj.getString("countryCode"))) {
                            MyApplication.appContext.getSharedPreferences(
                                "traveler_cfg_data",
                                Context.MODE_PRIVATE
                            ).edit()
                                .putString("ip", string)
                                .commit()
                            // Posting sticky keeps the event for subscribers that register later.
                            EventBus.getDefault().postSticky(NetworkChangedEvent())
                        } else {
                            // Otherwise "{}" is stored, so after this step "ip" always holds
                            // parseable JSON.
                            MyApplication.appContext.getSharedPreferences(
                                "traveler_cfg_data",
                                Context.MODE_PRIVATE
                            ).edit()
                                .putString("ip", "{}")
                                .commit()
                            EventBus.getDefault().postSticky(NetworkChangedEvent())
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions from a null body, reading or parsing are printed, and no value is
                    // stored and no event posted.
                    e.printStackTrace()
                }
            }

            else -> Toast.makeText(MyApplication.appContext, "playback error", Toast.LENGTH_LONG).show()
        }
    }
}
