/*
 * Shows one search-key cell: bindData casts the bound item to Char and sets it as the cell's text,
 * no text ids are bolded, and key events are ignored.
 */
package com.elmeren.traveler.page.vod.presenter

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter

class SearchKeyPresenter : BasePresenter<Any>() {
    override val layoutId: Int get() {
        return R.layout.item_fragment_menu_search_key
    }

    override fun bindData(view: View, obj: Any) {
        // The cast throws ClassCastException if this presenter is ever bound to anything other
        // than a Char.
        val key = obj as Char
        view.findViewById<TextView>(R.id.tv_item_fragment_menu_search_key).text = key.toString()
    }

    override val boldTextIds: ArrayList<Int> get() {
        return arrayListOf()
    }

    override fun handleKey(
        v: View,
        keyCode: Int,
        event: KeyEvent
    ) {
    }
}
