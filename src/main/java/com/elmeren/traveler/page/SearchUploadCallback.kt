package com.elmeren.traveler.page

import app.net.HttpCallback
import com.alibaba.fastjson.JSONObject

/**
 * Only logs the outcome; the user sees nothing either way.
 */
class SearchUploadCallback : HttpCallback() {
    override fun onError(errorMsg: String) {
        a3.c_2.a.b(3,"search upload failed:$errorMsg")
    }

    override fun onSuccess(json: JSONObject) {
        a3.c_2.a.b(3,"search upload :" + json.getInteger("code"))
    }
}
