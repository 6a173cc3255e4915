/*
 * Handles a token response on an OkHttp callback thread. The body is decoded by
 * NativeLib.getResponseData and parsed as JSON. Code 1 writes reData.token into the
 * traveler_cfg_data preferences and posts GET_USER_INFO. A missing or different code runs e_2 on
 * the UI thread. Transport failures and bodies that cannot be decoded end with no event.
 */
package com.elmeren.traveler.page

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.wochuang.json.NativeLib
import org.greenrobot.eventbus.EventBus
import com.alibaba.fastjson.JSON as JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class TokenSaveCallback(private val activity: SplashActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {}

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
            // reData arrives as a JSON string and is parsed a second time.
            val reData = JsonParser.parseObject(json.getString("reData"))
            val token = reData.getString("token")
            val sharedPreferences = activity.getSharedPreferences("traveler_cfg_data",
                Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("token", token)
            // commit() writes synchronously on this background thread, so the token is stored
            // before GET_USER_INFO is posted.
            editor.commit()
            EventBus.getDefault().post(LoadInfoEvent(LoadInfo.GET_USER_INFO))
        } else {
            activity.runOnUiThread(androidx.compose.ui.platform.e_2(activity, 8))
        }
    }
}
