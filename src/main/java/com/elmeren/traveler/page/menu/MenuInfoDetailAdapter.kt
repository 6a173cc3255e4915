/*
 * Renders each item, a Pair of optional strings, as one line "first：second", leaving out the
 * full-width colon when first is null or empty. For example, ("Version", "2") gives "Version：2"
 * and (null, "2") gives "2".
 */
package com.elmeren.traveler.page.menu

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R

class MenuInfoDetailAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_fragment_menu_info_detail, null) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        val pair = item as Pair<*, *>
        val stringBuilder = StringBuilder()
        if (!TextUtils.isEmpty(pair.first as String?)) {
            stringBuilder.append(pair.first)
            stringBuilder.append("：")
        }
        if (!TextUtils.isEmpty(pair.second as String?)) {
            stringBuilder.append(pair.second)
        }
        holder.setText(R.id.tv_item_fragment_menu_info_detail, stringBuilder)
    }
}
