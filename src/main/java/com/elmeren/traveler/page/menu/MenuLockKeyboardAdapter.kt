/*
 * Binds each keyboard key label into a text view and attaches an ItemKeyListener built from this
 * adapter, its holder and 1. keyListener is a settable field that other code can fill.
 */
package com.elmeren.traveler.page.menu

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R
import callback.KeyEventListener

class MenuLockKeyboardAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_menu_lock_keyboard) {

    var keyListener: KeyEventListener? = null
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items must be Strings, or the cast throws.
        holder.setText(R.id.tv_item_menu_lock_keyboard, item as String)
        holder.getView<TextView>(R.id.tv_item_menu_lock_keyboard)
            .setOnKeyListener(com.dratarel.androidtvprogramguide.ItemKeyListener(this, holder, 1))
    }
}
