package com.elmeren.traveler.page.menu

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The key listener of a notification: Down on the last one is consumed, so focus stays in the
 * list.
 */
class NotificationKeyListener(private val adapter: MenuNotificationAdapter, private val holder: BaseViewHolder) :
    View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return event.action != KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                holder.layoutPosition == adapter.data.size - 1
    }
}
