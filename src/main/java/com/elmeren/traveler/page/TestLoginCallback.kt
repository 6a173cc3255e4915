/*
 * Handles the test-login check response on an OkHttp callback thread. It decodes the body with
 * NativeLib.getResponseData and parses it as JSON. With code 1, an enable value of 1 posts
 * TEST_LOGIN, and any other value opens LoginActivity. A missing or different code sends
 * reData.msg to a_2 on the UI thread.
 */
package com.elmeren.traveler.page

import android.content.Intent
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.wochuang.json.NativeLib
import org.greenrobot.eventbus.EventBus
import com.alibaba.fastjson.JSON as JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class TestLoginCallback(private val activity: SplashActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // A transport failure is only printed, and no event is posted.
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        val json: JSONObject?
        json = try {
            val res = NativeLib.getResponseData(activity, response.body!!.string())
            JsonParser.parseObject(res)
        } catch (e: Exception) {
            Log.e("UserHelper", "api接口返回异常:${call.request().url}")
            return
        }
        if (json == null) return
        val code = json.getInteger("code")
        if (code != null && code == 1) {
            val reData = JsonParser.parseObject(json.getString("reData"))
            // A missing enable gives null, which is not 1, so LoginActivity opens.
            if (reData.getInteger("enable") == 1) {
                EventBus.getDefault().post(LoadInfoEvent(LoadInfo.TEST_LOGIN))
            } else {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            }
        } else {
            // Here reData is read as a nested object, whereas the success branch re-parses it from
            // a string; a missing reData throws.
            val reData = json.getJSONObject("reData")
            val msg = reData.getString("msg")
            activity.runOnUiThread(androidx.core.content.res.a_2(9, activity, msg))
        }
    }
}
