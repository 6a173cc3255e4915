/*
 * On click, sends the item's title as feedback content, together with the id and name of Config's
 * last channel, as a POST to "feedback" answered by FeedbackCallback. Clicks do nothing while the
 * adapter's layoutConfig reports it is not enabled.
 */
package app.ui.feedback

import android.view.View
import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.page.dialog.feedback.FeedbackAdapter
import app.net.ApiClient

/**
 * 发送意见反馈
 */
class FeedbackSubmitListener(private val adapter: FeedbackAdapter, private val item: JSONObject)  : View.OnClickListener {



    override fun onClick(v: View?) {
        if(!adapter.layoutConfig.isEnabled()){
            return
        }
        val content: String = item.getString("title")
        val channelBean = Config.instance.lastChannel
        val json = JSONObject().apply {
            put("channelId", channelBean.channelId)
            put("channelName", channelBean.name)
            put("content", content)
            put("type", 1)
        }
        ApiClient.instance.postRequest("feedback", json, FeedbackCallback(), null)
    }
}
