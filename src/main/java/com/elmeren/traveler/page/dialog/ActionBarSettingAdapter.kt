/*
 * Binds each list item, expected to be a String, to the single text view of a setting row.
 */
package com.elmeren.traveler.page.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R

class ActionBarSettingAdapter :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_dialog_action_bar_setting) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Any non-String item fails here with ClassCastException.
        val text = item as String
        holder.setText(R.id.tv_item_dialog_epg_setting, text)
    }
}
