/*
 * View key listener for a SpeechSearchDialog: any Search key event except key-up starts listening
 * and is consumed, while other keys return false.
 */
package com.elmeren.traveler.page.dialog

import android.view.KeyEvent
import android.view.View

class MenuKeyListener(val dialog: SpeechSearchDialog) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        var handled = false
        if (event.action != KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                dialog.startListening()
                handled = true
            }
        }
        return handled
    }
}
