/*
 * Binds FAQ entries into vertical list rows, showing a 1-based number, the answer and the question
 * text, and attaches a key listener to each row.
 */
package com.elmeren.traveler.page.dialog.feedback

import androidx.leanback.widget.VerticalGridView

import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R

import app.ui.feedback.FaqKeyListener

class FaqAdapter(recyclerView: VerticalGridView) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_fragment_feedback_faq, null) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        val data = item as JSONObject
        // 序号从 1 开始
        var index = if (this.data.isEmpty()) -1 else this.data.indexOf(data)
        // indexOf compares by equals, so the entry at index 2 shows "3", but equal duplicate
        // entries all show the first one's number. The scan is linear on every bind.
        index++
        holder.setText(R.id.tv_item_fragment_feedback_faq_id, "$index")
        holder.setText(R.id.tv_item_fragment_feedback_faq_answer, data.getString("answer"))
        holder.setText(R.id.tv_item_fragment_feedback_faq_question, data.getString("question"))
        holder.itemView.setOnKeyListener(FaqKeyListener(holder, this))
    }
}
