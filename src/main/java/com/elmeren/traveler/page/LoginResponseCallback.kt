/*
 * Handles the login HTTP response on an OkHttp callback thread. The body is decoded by
 * NativeLib.getResponseData and then parsed as JSON. A code of 1 passes reData.token to g_2.S and
 * posts GET_USER_INFO. Any other result posts the CPU id, serial and MAC to logdeviceinfo, then
 * posts CHECK_TESTABLE.
 */
package com.elmeren.traveler.page

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.wochuang.json.DeviceIdUtil
import com.wochuang.json.NativeLib
import org.greenrobot.eventbus.EventBus
import com.alibaba.fastjson.JSON as JsonParser
import kotlinx.coroutines.internal.g_2
import app.net.ApiClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import util.AppUtils
import java.io.IOException

internal class LoginResponseCallback(private val activity: SplashActivity) : Callback {
    /**
     * Transport failures post no event.
     */
    override fun onFailure(call: Call, e: IOException) {}

    override fun onResponse(call: Call, response: Response) {
        val json: JSONObject?
        json = try {
            // A null body throws here and is caught below, which logs the URL and posts no event.
            val res = NativeLib.getResponseData(activity, response.body!!.string())
            JsonParser.parseObject(res)
        } catch (e: Exception) {
            Log.e("UserHelper", "api接口返回异常:${call.request().url}")
            return
        }

        if (json == null) return
        val code = json.getInteger("code")
        // A missing code is handled the same way as any value other than 1.
        if (code != null && code == 1) {
            // reData arrives as a JSON string and is parsed a second time.
            val reData = JsonParser.parseObject(json.getString("reData"))
            val token = reData.getString("token")
            g_2.S(activity, "token", token)
            EventBus.getDefault().post(LoadInfoEvent(LoadInfo.GET_USER_INFO))
        } else {
            val deviceInfo = JSONObject()
            deviceInfo["cpuId"] = DeviceIdUtil.getCPUId()
            deviceInfo["sn"] = DeviceIdUtil.getSN()
            deviceInfo["mac"] = DeviceIdUtil.getMac()
            ApiClient.getInstance().postRequest("logdeviceinfo", deviceInfo, AppUtils(), null)
            EventBus.getDefault().post(LoadInfoEvent(LoadInfo.CHECK_TESTABLE))
        }
    }
}
