/*
 * Handles the feedback request's response. Errors, and replies whose code is missing or not 1, are
 * only logged; on success a FeedbackSuccessTask is posted to the main thread.
 */
package app.ui.feedback

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import app.net.HttpCallback
import logging.AppLogger

/**
 * 意见反馈
 */
class FeedbackCallback  : HttpCallback() {
    override fun onError(err: String) {

        AppLogger.log(err)
    }

    override fun onSuccess(jsonObject: JSONObject) {
        val errorType = jsonObject.getInteger("code")
        if(errorType==null || errorType != 1){
            AppLogger.log(jsonObject.getJSONObject("reData").getString("msg"))
            return
        }
        Handler(Looper.getMainLooper()).post(FeedbackSuccessTask())

    }
}
