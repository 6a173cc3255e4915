/*
 * Wraps one viewing report in a Runnable. The body map becomes JSON only inside run, so its
 * contents at that moment are what is sent.
 */
package app.session

import app.net.ApiClient
import app.net.HttpCallback
import com.alibaba.fastjson.JSONObject

/**
 * kind 7 posts the body to the backend's "report" endpoint (what the user watches: optType "live"
 * with the channel in optData). The answer is not read.
 */
class ReportTask(private val body: MutableMap<String, Any?>, private val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 7 makes run do nothing.
        when (kind) {
            7 -> ApiClient.getInstance().postRequest("report", JSONObject(body), object : HttpCallback() {}, null)
        }
    }
}
