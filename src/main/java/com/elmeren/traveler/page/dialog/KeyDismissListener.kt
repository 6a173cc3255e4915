/*
 * Key listener for the settings dialog. Kind 0 dismisses on D-pad center and posts a ConfirmEvent;
 * any other kind dismisses on Back. Both return true to consume the key, and other keys return
 * false.
 */
package com.elmeren.traveler.page.dialog

import android.view.KeyEvent
import android.view.View
import event.ConfirmEvent

class KeyDismissListener(private val dialog: ActionBarSettingDialog, private val kind: Int) :
    View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return when (kind) {
            0 -> {
                // The key action is not checked, so a key's down and up events both match.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    dialog.dismiss()
                    org.greenrobot.eventbus.EventBus.getDefault().post(ConfirmEvent())
                    return true
                }
                false
            }

            else -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return true
                }
                false
            }
        }
    }
}
