/*
 * Forwards each key of a list item to a listener that its adapter holds, then lets the view handle
 * the key as usual.
 */
package com.dratarel.androidtvprogramguide

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeren.traveler.page.menu.MenuLockKeyboardAdapter

/**
 * The key listener of a list item. Kind 1: a key of MenuLockKeyboardAdapter, handed to the
 * adapter's keyListener. Keys are never consumed.
 */
class ItemKeyListener(private val adapter: Any, private val holder: BaseViewHolder, private val kind: Int) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (kind == 1) {
            (adapter as MenuLockKeyboardAdapter).keyListener?.onKey(keyCode, event, v)
        }
        // Returning false means the item and its parents still handle every key after the listener
        // has seen it.
        return false
    }
}
