package app.session

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.player.PlayerManager
import e.a_2
import model.selection.NetworkChangedEvent
import app.net.ApiClient
import o5.c_2
import okhttp3.s_2

class TaskRunnable(
    private val action: Int
) : Runnable {
    override
    fun run() {
        when (action) {
            1 -> ReflectUtils.releaseThemisForce()

            2 -> PlayerManager.getInstance().playerView.setKeepContentOnPlayerReset(false)

            0 -> {
                try {
                    val request = s_2.a_2()
                        .d("https://pro.ip-api.com/json/?key=YOUR_API_KEY&fields=status,country,countryCode,region,regionName,city,district,zip,lat,lon,timezone,currentTime,org,as,query,isp")
                        .a()
                    val response = okhttp3.internal.connection.e_2(ApiClient.getInstance().httpClient, request, false).f()
                    response.o!!.let {
                        val string = it.h()
                        val innerObj = a_2.parseObject(string)
                        if (innerObj != null && !TextUtils.isEmpty(innerObj.getString("countryCode"))) {
                            MyApplication.appContext.getSharedPreferences(
                                "traveler_cfg_data",
                                Context.MODE_PRIVATE
                            ).edit()
                                .putString("ip", string)
                                .commit()
                            c_2.b().h(NetworkChangedEvent())
                        } else {
                            MyApplication.appContext.getSharedPreferences(
                                "traveler_cfg_data",
                                Context.MODE_PRIVATE
                            ).edit()
                                .putString("ip", "{}")
                                .commit()
                            c_2.b().h(NetworkChangedEvent())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> Toast.makeText(MyApplication.appContext, "playback error", Toast.LENGTH_LONG).show()
        }
    }
}
