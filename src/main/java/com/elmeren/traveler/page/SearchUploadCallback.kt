package com.elmeren.traveler.page

import app.net.HttpCallback
import com.alibaba.fastjson.JSONObject
import logging.AppLogger

/**
 * Only logs the outcome; the user sees nothing either way.
 */
class SearchUploadCallback : HttpCallback() {
    override fun onError(errorMsg: String) {
        AppLogger.root.log(3,"search upload failed:$errorMsg")
    }

    override fun onSuccess(json: JSONObject) {
        AppLogger.root.log(3,"search upload :" + json.getInteger("code"))
    }
}
