/*
 * Gives every item view the bridge adapter creates a ClickDispatchListener bound to the speech
 * dialog with the argument 1.
 */
package com.elmeren.traveler.page.dialog

import androidx.leanback.widget.ItemBridgeAdapter

class SpeechResultAdapterListener(val speechDialog: SpeechSearchDialog):ItemBridgeAdapter.AdapterListener() {
    override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
        super.onCreate(viewHolder)
        viewHolder.itemView.setOnClickListener(ClickDispatchListener(speechDialog,  1))
    }
}
