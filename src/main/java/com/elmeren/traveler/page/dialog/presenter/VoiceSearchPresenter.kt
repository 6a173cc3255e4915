/*
 * Shows a voice-search result row. bindData writes a channel's number and name into the row's two
 * text views. handleKey sets the inherited selectable flag from left and right D-pad presses.
 */
package com.elmeren.traveler.page.dialog.presenter

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter
import com.elmeren.traveler.entity.ChannelBean

class VoiceSearchPresenter:BasePresenter<Any>() {
    override val boldTextIds: ArrayList<Int> get() = ArrayList()

    override val layoutId: Int get() = R.layout.item_voice_search

    override fun bindData(itemView: View, item: Any) {
        // Every item bound here must be a ChannelBean, because any other type makes this cast
        // throw.
        val channelBean = item as ChannelBean
        itemView.findViewById<TextView>(R.id.tv_item_channel_no).text = channelBean.channelNumber.toString()
        itemView.findViewById<TextView>(R.id.tv_item_channel_title).text = channelBean.name
    }

    override fun handleKey(view: View, keyCode: Int, event: KeyEvent) {
        // Key-up events are dropped so each press acts once, on key-down.
        if (event.action == KeyEvent.ACTION_UP) return
        when(keyCode){
            KeyEvent.KEYCODE_DPAD_LEFT -> selectable = false
            KeyEvent.KEYCODE_DPAD_RIGHT -> selectable = true
            else -> Unit
        }
    }
}
