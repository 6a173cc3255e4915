/*
 * Handles the backend's answer to the user-info request during startup. On success it persists the
 * profile, then posts events that drive the menu pages and the next startup step. Any other answer
 * logs the user out locally: it shows the backend's message, drops the stored session and opens
 * the login screen. It shares the traveler_cfg_data preferences file with SessionCleaner.
 */
package app.session

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.net.HttpCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.page.LoadInfo
import com.elmeren.traveler.page.LoadInfoEvent
import com.elmeren.traveler.page.LoginActivity
import events.AttentionInfoEvent
import model.selection.ContactInfoEvent
import org.greenrobot.eventbus.EventBus

/**
 * The answer to userinfo. Code 1 stores the user info (with its FAQ, contacts and notices), tells
 * the menu pages and moves the startup on to GET_RESOURCE. A refusal (the session is unknown or the
 * account has expired) shows the backend's message, clears the refused session and opens the login
 * screen, unless the user is on it already.
 */
class UserInfoCallback(
    private val activity: Activity,
    private val sessionCleaner: SessionCleaner
) : HttpCallback() {
    override fun onSuccess(json: JSONObject) {
        val code = json.getInteger("code")
        // A missing code is treated like any code other than 1, as a refusal.
        if (code != null && code == 1) {
            // reData is stored as its raw string under userInfo, and is also parsed once to pull
            // out the faq, contactUs and attention strings.
            val userInfo = json.getString("reData")
            val reData = JSON.parseObject(userInfo)
            // commit rather than apply, so the values are written before the events below are
            // posted.
            activity.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE).edit()
                .putString("userInfo", userInfo)
                .putString("faq", reData.getString("faq"))
                .putString("contactUs", reData.getString("contactUs"))
                .putString("attention", reData.getString("attention"))
                .commit()
            // The events are sticky, so menu pages that register later still receive them. The
            // events carry no data of their own.
            EventBus.getDefault().postSticky(AttentionInfoEvent())
            EventBus.getDefault().postSticky(ContactInfoEvent())
            // This is a plain post, so only subscribers registered right now see the move to
            // GET_RESOURCE.
            EventBus.getDefault().post(LoadInfoEvent(LoadInfo.GET_RESOURCE))
        } else {
            // The text shown to the user is reData.msg from the refusal.
            val msg = json.getJSONObject("reData").getString("msg")
            // The session is cleared before any UI work, so the login screen never starts with the
            // refused token still stored.
            sessionCleaner.clear(activity)
            // The toast and the navigation are posted with runOnUiThread, whichever thread
            // delivered the answer.
            activity.runOnUiThread {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                // On the login screen itself only the toast shows, so no second login screen is
                // stacked on top.
                if (activity !is LoginActivity) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
        }
    }
}
