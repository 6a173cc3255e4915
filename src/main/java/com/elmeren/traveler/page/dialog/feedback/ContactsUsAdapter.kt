/*
 * Shows each contact entry, a JSONObject with "qrcode", "type" and "content", as one item in a
 * horizontal list. Each item gets a QR image fetched from the built "qrcodeimage" URL with the
 * entry's qrcode value as the key query parameter, plus two text fields and a per-row key
 * listener.
 */
package com.elmeren.traveler.page.dialog.feedback

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R
import com.elmeren.traveler.common.Config

import app.ui.feedback.ContactsUsKeyListener

class ContactsUsAdapter(recyclerView: RecyclerView): BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_fragment_feedback_contact, null) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        // The cast is unchecked, so every list element must be a JSONObject or binding throws
        // ClassCastException.
        val data = item as JSONObject
        val qrcodeUrl = Config.getInstance().buildApiUrl("qrcodeimage")
        // Glide caches by the full URL, so each distinct qrcode key gets its own disk entry, and
        // DiskCacheStrategy.ALL keeps both the source and the transformed image.
        Glide.with(context)
            .load("$qrcodeUrl?key=${data.getString("qrcode")}")
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.getView<ImageView>(R.id.iv_item_fragment_feedback_contact))
        holder.setText(R.id.tv_item_fragment_feedback_contact_title, data.getString("type"))
        holder.setText(R.id.tv_item_fragment_feedback_contact_content, data.getString("content"))
        holder.itemView.setOnKeyListener(ContactsUsKeyListener(holder, this))
    }

}
