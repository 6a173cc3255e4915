/*
 * Wraps one backend post in a Runnable. The JSON is built from the map inside run, so the post
 * sends what the map holds at run time, not at construction.
 */
package app.session

import app.net.ApiClient
import app.net.HttpCallback
import com.alibaba.fastjson.JSONObject

/**
 * kind 7 posts the body to the backend's "errorreport" endpoint (a playback error: the channel,
 * the code, the error log and a description). The answer is not read.
 */
class ErrorReportTask(private val body: MutableMap<String, Any?>, private val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 7 makes run do nothing.
        when (kind) {
            7 -> ApiClient.getInstance().postRequest("errorreport", JSONObject(body), object : HttpCallback() {}, null)
        }
    }
}
