/*
 * Intercepts key events on a leanback grid: any Search key event other than key-up starts
 * listening on the owning SpeechSearchDialog and is consumed, and all other events pass through.
 */
package com.elmeren.traveler.page.dialog

import android.view.KeyEvent
import androidx.leanback.widget.BaseGridView

class GridMenuKeyInterceptor(val dialog: SpeechSearchDialog) : BaseGridView.OnKeyInterceptListener {

    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        var handled = false
        if (event.action != KeyEvent.ACTION_UP) {
            if (event.keyCode == KeyEvent.KEYCODE_SEARCH) {
                dialog.startListening()
                handled = true
            }
        }
        return handled
    }
}
