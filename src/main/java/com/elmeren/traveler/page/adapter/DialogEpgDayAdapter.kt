/*
 * Fills each row of a date list from a Date item: two-digit day of month, uppercase short weekday,
 * and a marker that is visible only for today. Each row's container gets a FocusListener and a
 * KeyListener built from this adapter and the row's holder.
 */
package com.elmeren.traveler.page.adapter

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R
import listeners.FocusListener
import listeners.KeyListener
import util.formatDate
import java.util.Date

class DialogEpgDayAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_dialog_epg_date) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        (item as Date).run {
            holder.setText(R.id.tv_item_dialog_epg_date_no, formatDate(this, "dd"))
            holder.setText(R.id.tv_item_dialog_epg_date_week, formatDate(this, "E").uppercase())
            // The check compares formatted days, so the time of day is ignored: 23:59 today still
            // shows the marker.
            holder.setVisible(
                R.id.iv_ll_item_dialog_epg_date,
                formatDate(this, "yyyy-MM-dd") == formatDate(Date(), "yyyy-MM-dd")
            )
            holder.getView<LinearLayout>(R.id.ll_item_dialog_epg_date)
                .onFocusChangeListener = FocusListener(this@DialogEpgDayAdapter, holder)
            holder.getView<LinearLayout>(R.id.ll_item_dialog_epg_date)
                .setOnKeyListener(KeyListener(this@DialogEpgDayAdapter, holder))
        }
    }
}
