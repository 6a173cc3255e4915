/*
 * On gaining focus, sets the dialog's selectedIndex to 1 and shows its audio tracks in the list;
 * losing focus changes nothing.
 */
package com.elmeren.traveler.page.dialog

import android.view.View

class AudioTrackFocusListener(private val dialog: ActionBarSettingDialog) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            dialog.selectedIndex = 1
            dialog.mActionBarSettingAdapter.setList(dialog.audioTracks)
        }
    }
}
