package com.elmeren.traveler.page

import android.content.Context
import android.text.TextUtils
import app.net.ApiClient
import app.net.HttpCallback
import app.session.SessionCleaner
import app.session.UserInfoCallback
import com.alibaba.fastjson.JSONObject
import runnables.TaskRunnable

/**
 * On success, logs out any previously stored session, saves the new token and then requests the
 * user info.
 */
class LoginCallback(
    private val activity: LoginActivity
) : HttpCallback() {
    override fun onSuccess(json: JSONObject) {
        val responseCode = json.getInteger("code")
        // A missing code or any code other than 1 is a failure. reData with a msg is expected in
        // that case.
        if (responseCode == null || responseCode != 1) {
            val reData = json.getJSONObject("reData")
            val errorMsg = reData.getString("msg")
            activity.runOnUiThread(TaskRunnable(activity, errorMsg, 7))
            return
        }

        // 清理已登出的session
        val cacheSession =
            activity.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
        val sessionId = cacheSession.getString("token", null)
        if (!TextUtils.isEmpty(sessionId)) {
            // Sent only when a token was already stored.
            ApiClient.getInstance()
                .postRequest("logout", JSONObject(), LogoutCallback(), null)
        }

        // 存储token
        val resBody = json.getString("reData")
        val jsonBody = com.alibaba.fastjson.JSON.parseObject(resBody)
        val authToken = jsonBody.getString("token")
        val sharedPref = activity.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("token", authToken)
        // commit writes synchronously, so the new token is saved before the userinfo request below
        // is posted.
        editor.commit() //线程同步

        val sessionCleaner = SessionCleaner.Holder.instance
        ApiClient.getInstance()
            .postRequest("userinfo", JSONObject(), UserInfoCallback(activity, sessionCleaner), null)
    }

    /**
     * A failed request shows its error, as a refused login shows the backend's message.
     */
    override fun onError(errorMsg: String) {
        activity.runOnUiThread(TaskRunnable(activity, errorMsg, 7))
    }
}
