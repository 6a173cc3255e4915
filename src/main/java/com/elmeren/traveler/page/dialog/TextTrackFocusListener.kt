/*
 * On gaining focus, sets the dialog's selectedIndex to 2 and shows its text tracks in the list;
 * losing focus changes nothing.
 */
package com.elmeren.traveler.page.dialog

import android.view.View

class TextTrackFocusListener(private val dialog: ActionBarSettingDialog) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            dialog.selectedIndex = 2
            dialog.mActionBarSettingAdapter.setList(dialog.textTracks)
        }
    }
}
