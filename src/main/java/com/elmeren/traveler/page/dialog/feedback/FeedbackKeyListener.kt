/*
 * Implements KeyEventListener with an empty onKey, so any key event passed to it does nothing.
 */
package com.elmeren.traveler.page.dialog.feedback

import android.view.KeyEvent
import android.view.View

import callback.KeyEventListener

class FeedbackKeyListener : KeyEventListener {
    override fun onKey(keyCodeIn: Int, event: KeyEvent, view: View) {

    }
}
