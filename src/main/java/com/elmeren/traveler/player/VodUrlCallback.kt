/*
 * Handles the HTTP reply to a VOD request. On code 1 it reads reData.msg as a content id, resolves
 * a URL through NativeLib with the stored token and posts a ChannelSwitchRunnable to the main
 * thread; other codes and errors are only logged.
 */
package com.elmeren.traveler.player

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.page.MainActivity
import com.wochuang.json.NativeLib
import app.net.HttpCallback
import logging.AppLogger
import tasks.ChannelSwitchRunnable

class VodUrlCallback(private val epg: EpgBean, private val activity: MainActivity) : HttpCallback() {

    override fun onError(err: String) {
        AppLogger.log(err)
    }

    override fun onSuccess(jsonResult: JSONObject) {
        // getInteger returns a nullable Integer, so a missing code compares unequal to 1 and is
        // logged instead of throwing.
        if (jsonResult.getInteger("code") == 1) {
            val contentId = jsonResult.getJSONObject("reData").getString("msg")
            val token =
                MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0).getString("token", null)
            val vodUrl = NativeLib.getVodUrlById(MyApplication.appContext, contentId, token)
            Handler(Looper.getMainLooper()).post(
                ChannelSwitchRunnable(
                    activity,
                    1,
                    vodUrl,
                    epg
                )
            )
            return
        }
        AppLogger.log(jsonResult.getJSONObject("reData").getString("msg"))
    }
}
