/*
 * Binds plain string options into a TextView row, marks the presenter selectable as soon as it is
 * built, and ignores key events.
 */
package com.elmeren.traveler.page.presenter

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter

class CenterOptionPresenter : BasePresenter<Any>() {

    init {
        selectable = true
    }

    override val layoutId get() = R.layout.item_fragment_center_option

    override val boldTextIds get() = arrayListOf(R.id.tv_item_fragment_center_option)

    override fun bindData(view: View, data: Any) {
        // The data must be a String and the layout root a TextView, or these casts throw.
        val item = data as String
        val textView = view as TextView
        textView.text = item
    }

    override fun handleKey(v: View, keyCode: Int, event: KeyEvent) {
    }
}
