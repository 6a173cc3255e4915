/*
 * Focus handlers for list items and for a dialog. FocusListener writes the item tag into its
 * presenter's focusStates under the focus flag and compares the two entries. When the same item
 * both last gained and last lost focus, and the presenter is selectable, that item is marked
 * activated as it loses focus, so it stays marked after focus leaves the list; in every other case
 * the previously marked view is cleared. FocusListener also sets the selected state and switches
 * the listed texts between bold and normal. FocusChangeListener resets the dialog when its view
 * gains focus.
 */
package com.elmeren.traveler.base

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.elmeren.traveler.page.dialog.ActionBarSettingDialog

class FocusListener(private val presenter: BasePresenter<*>) :
    View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // 更新状态
        presenter.focusStates[hasFocus] = view.tag
        // Example: A gains focus, so true=A. A then loses focus, so false=A; the entries match, A
        // is activated and becomes focusedView. If B gains focus next, true=B, which differs from
        // A, so A is deactivated. If A gains focus again instead, both entries are A, so
        // A.isActivated becomes false.
        if (presenter.focusStates[true] == presenter.focusStates[false] && presenter.selectable) {
            view.isActivated = !hasFocus
            presenter.focusedView = view
        } else {
            presenter.focusedView?.isActivated = false
        }
        view.isSelected = hasFocus
        for (id in presenter.boldTextIds) {
            val textView = view.findViewById<TextView>(id)
            textView.typeface = if (hasFocus) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}

class FocusChangeListener(private val dialog: ActionBarSettingDialog) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            dialog.apply {
                // Gaining focus sets selectedIndex to 5 and gives the adapter an empty list;
                // losing focus does nothing.
                selectedIndex = 5
                mActionBarSettingAdapter.setList(arrayListOf())
            }
        }
    }
}
