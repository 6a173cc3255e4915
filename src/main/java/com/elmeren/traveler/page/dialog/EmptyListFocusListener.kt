/*
 * On gaining focus, sets the dialog's selectedIndex to 6 and clears its list with a new empty
 * ArrayList; losing focus changes nothing.
 */
package com.elmeren.traveler.page.dialog

import android.view.View
import java.util.ArrayList

class EmptyListFocusListener(private val dialog: ActionBarSettingDialog) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            dialog.selectedIndex = 6
            dialog.mActionBarSettingAdapter.setList(
                ArrayList<Any>()
            )
        }
    }
}
