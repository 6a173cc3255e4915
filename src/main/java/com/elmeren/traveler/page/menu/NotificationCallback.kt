package com.elmeren.traveler.page.menu

import app.net.HttpCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * The answer to getNotificationList: reData holds the notifications, which the page's list shows.
 */
class NotificationCallback(private val fragment: MenuNotificationFragment) : HttpCallback() {

    override fun onSuccess(json: JSONObject) {
        // Any code other than 1 leaves the list empty.
        if (json.getInteger("code") != 1) return
        val items = JSON.parseArray(json.getString("reData")).map {
            val item = it as JSONObject
            NotificationItem(item.getLong("id"), item.getString("content"), item.getLongValue("createTime"))
        }
        fragment.activity?.runOnUiThread { fragment.adapter.setList(items) }
    }
}
