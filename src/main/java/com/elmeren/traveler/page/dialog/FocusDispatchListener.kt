/*
 * Focus listener whose reaction is chosen by kind. Kinds 0 and 1 act only on focus gain: they set
 * the settings dialog's selectedIndex to 0 with an empty list, or to 3 with the aspect ratios. Any
 * other kind drives the lock fragment's keyboard on both gain and loss. The target is typed as
 * OnCreateContextMenuListener, and a kind that does not match the target's real class throws
 * ClassCastException.
 */
package com.elmeren.traveler.page.dialog

import android.view.View
import com.elmeren.traveler.page.menu.MenuLockFragment
import java.util.ArrayList

class FocusDispatchListener(private val target: View.OnCreateContextMenuListener, private val kind: Int) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val dialog = target as ActionBarSettingDialog
                if (hasFocus) {
                    dialog.selectedIndex = 0
                    dialog.mActionBarSettingAdapter.setList(ArrayList<Any>())
                }
            }

            1 -> {
                val dialog = target as ActionBarSettingDialog
                if (hasFocus) {
                    dialog.selectedIndex = 3
                    dialog.mActionBarSettingAdapter.setList(dialog.aspectRatios)
                }
            }

            else -> {
                val fragment = target as MenuLockFragment
                if (hasFocus) {
                    // Input mode 1 is set before the keyboard is shown.
                    fragment.inputMode = 1
                    fragment.showKeyboard()
                } else {
                    // Losing focus dismisses the keyboard dialog only if one exists.
                    fragment.keyboardDialog?.dismiss()
                }
            }
        }
    }
}
