/*
 * Renders each notification as its content plus a yyyy-MM-dd date in the default locale, and gives
 * each row a NotificationKeyListener that holds the adapter and the holder.
 */
package com.elmeren.traveler.page.menu

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MenuNotificationAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_fragment_menu_notification) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        val notification = item as NotificationItem
        holder.setText(R.id.tv_item_fragment_menu_notification_content, notification.content)
        // createTime is cut to whole seconds and then multiplied back by 1000L. For example,
        // 1234567890123 becomes 1234567890 and then 1234567890000, dropping the milliseconds. The
        // Long literal keeps the product from overflowing Int.
        val timestamp: Int? = (notification.createTime / 1000).toInt()
        val createTime = if (timestamp != null) {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timestamp * 1000L))
        } else {
            ""
        }
        holder.setText(R.id.tv_item_fragment_menu_notification_date, createTime)

        holder.itemView.setOnKeyListener(NotificationKeyListener(this, holder)) // 按键监听
    }

}
