/*
 * Binds feedback option rows with an id and a title. Each row gets a key listener that holds the
 * adapter and holder, and a click listener that holds the row's JSONObject for submission.
 * itemListener is a public hook the fragment fills in, and layoutConfig holds a DialogConfig built
 * with alpha 1 and duration 500.
 */
package com.elmeren.traveler.page.dialog.feedback

import androidx.leanback.widget.VerticalGridView

import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R

import app.session.DialogConfig
import app.ui.feedback.FeedbackKeyListener as FeedbackItemKeyListener
import app.ui.feedback.FeedbackSubmitListener

import callback.KeyEventListener

class FeedbackAdapter(recyclerView: VerticalGridView) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_fragment_feedback, null) {
    // 条目按键回调
    var itemListener: KeyEventListener? = null

    // 条目配置
    var layoutConfig = DialogConfig(DialogConfig.Builder().apply {
        alpha = 1
        duration = 500
    })

    override fun convert(holder: BaseViewHolder, item: Any) {
        val data = item as JSONObject
        // getString renders the numeric id the fragment stores, so id 3 shows as "3".
        holder.setText(R.id.tv_item_fragment_feedback_id, data.getString("id"))
        holder.setText(R.id.tv_item_fragment_feedback_title, data.getString("title"))
        holder.itemView.setOnKeyListener(FeedbackItemKeyListener(this, holder))
        // Passing the row data lets the submit handler know which option was clicked.
        holder.itemView.setOnClickListener(FeedbackSubmitListener(this, data))
    }

}
