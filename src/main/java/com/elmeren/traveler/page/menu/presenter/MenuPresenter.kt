/*
 * Binds main menu entries by mapping each MenuItem value to a label string and a start-side icon
 * selector on a row whose root view is a TextView. Key handling looks only at key-down events, and
 * a right D-pad press sets selectable to true.
 */
package com.elmeren.traveler.page.menu.presenter

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter
import com.elmeren.traveler.page.center.MenuItem

class MenuPresenter : BasePresenter<Any>() {

    override val layoutId get() = R.layout.item_fragment_menu

    override val boldTextIds get() = arrayListOf(R.id.tv_fragment_menu_account)

    override fun bindData(view: View, data: Any) {
        val item = data as MenuItem
        val textId: Int
        val iconId: Int
        // Both vals must be assigned before use, so this when must cover every MenuItem value. A
        // value without a branch here stops the code from compiling.
        when (item) {
            MenuItem.ACCOUNT -> {
                textId = R.string.menu_my_account
                iconId = R.drawable.selector_menu_account
            }
            MenuItem.FAVORITE -> {
                textId = R.string.menu_favorite
                iconId = R.drawable.selector_menu_favorite
            }
            MenuItem.INFO -> {
                textId = R.string.menu_info
                iconId = R.drawable.selector_menu_info
            }
            MenuItem.LOCK -> {
                textId = R.string.menu_lock
                iconId = R.drawable.selector_menu_lock
            }
            MenuItem.APP -> {
                textId = R.string.menu_mobile_app
                iconId = R.drawable.selector_menu_app
            }
            MenuItem.NOTIFICATION -> {
                textId = R.string.menu_notification
                iconId = R.drawable.selector_menu_notification
            }
        }
        // The inflated layout's root must be a TextView, or this cast throws.
        val textView = view as TextView
        textView.text = context.getString(textId)
        // The icon goes on the start side at its own size, and the zeros leave the other three
        // sides without a drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
    }

    override fun handleKey(v: View, keyCode: Int, event: KeyEvent) {
        // Returning on ACTION_UP means a press is acted on at key-down only, including repeated
        // key-downs while held.
        if (event.action == KeyEvent.ACTION_UP) {
            return
        }
        when (keyCode) {
            // Only the right arrow changes selectable, and it only ever sets it to true. Other
            // keys leave it as it was.
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                selectable = true
            }
        }
    }
}
