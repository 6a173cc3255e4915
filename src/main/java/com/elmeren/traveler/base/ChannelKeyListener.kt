/*
 * Routes key presses for three kinds of target, chosen by kind: 0 forwards to a
 * BaseScalePresenter, 1 edits a ChannelFragment's password, and any other value edits a
 * ChannelSearchActivity's search text. Each branch casts target to its type, so kind and target
 * must be passed as a matching pair. The fragment and activity branches act only on non-UP events
 * and change the target's fields and views directly. The value returned tells Android whether the
 * key was consumed (true) or should go on to default handling such as focus movement (false).
 */
package com.elmeren.traveler.base

import android.view.KeyEvent
import android.view.View
import androidx.core.view.get
import com.elmeren.traveler.page.center.ChannelFragment
import com.elmeren.traveler.page.center.ChannelSearchActivity
import com.elmeren.traveler.page.menu.MenuLockKeyboardDialog
import com.elmeren.traveler.page.center.LockKeyboardListener
import util.showDialog

/* Key listener for the scale presenter, the channel password input and the search keypad. */
class ChannelKeyListener(
    val target: Any,
    val kind: Int = 0
) : View.OnKeyListener {

    /**
     * Returning true stops the event here; returning false lets the view and the focus system
     * handle it as well.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            0 -> {
                // The presenter sees every event, but false is always returned, so default
                // navigation still runs after handleKey.
                val presenter = target as BaseScalePresenter<*>
                presenter.handleKey(view, keyCode, event)
                return false
            }

            1 -> {
                val fragment = target as ChannelFragment
                // Only non-UP events (down and repeats) are handled, so a single press adds or
                // removes one digit, not two.
                if (event.action == KeyEvent.ACTION_UP) {
                    return false
                }

                when (keyCode) {
                    in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                        // The password is capped at 4 digits; keyCode - KEYCODE_0 maps
                        // KEYCODE_0..KEYCODE_9 to 0..9, e.g. KEYCODE_5 (12) appends 5.
                        if (fragment.passwordInput.length < 4) {
                            fragment.passwordInput.append(keyCode - KeyEvent.KEYCODE_0)
                            fragment.tvPassword.text = fragment.passwordInput
                        }
                        return true
                    }

                    // DEL trims the last digit; on empty input the key is still consumed, so
                    // nothing else reacts to it.
                    KeyEvent.KEYCODE_DEL -> {
                        if (fragment.passwordInput.isNotEmpty()) {
                            fragment.passwordInput.deleteCharAt(
                                fragment.passwordInput.length - 1
                            )
                            fragment.tvPassword.text = fragment.passwordInput
                        }
                        return true
                    }

                    // The keyboard dialog is built once per fragment and reused; returning false
                    // lets the center key also reach default handling.
                    KeyEvent.KEYCODE_DPAD_CENTER -> {
                        if (fragment.keyboardDialog == null) {
                            fragment.keyboardDialog =
                                MenuLockKeyboardDialog(fragment.requireActivity()).apply {
                                    listener = LockKeyboardListener(fragment)
                                }
                        }
                        fragment.keyboardDialog?.showDialog()
                        return false
                    }

                    // These directions are consumed with no action, so default focus search never
                    // moves focus that way.
                    KeyEvent.KEYCODE_DPAD_UP,
                    KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_DPAD_RIGHT -> return true

                    else -> return false
                }
            }

            else -> {
                // Search input is capped at 30 characters; keys pressed at the cap are still
                // consumed.
                val activity = target as ChannelSearchActivity
                if (event.action == KeyEvent.ACTION_UP) {
                    return false
                }
                if (keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z) {
                    if (activity.inputText.length < 30) {
                        // keyCode - KEYCODE_A maps A..Z to 0..25, e.g. KEYCODE_A (29) gives 0,
                        // which is used as an index into alphabet.
                        val letterIndex = event.keyCode - KeyEvent.KEYCODE_A
                        activity.inputText.append(activity.alphabet[letterIndex])
                        activity.refreshSearch()
                    }
                    return true
                }
                if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
                    if (activity.inputText.length < 30) {
                        // For example, KEYCODE_7 (14) gives 7, which is appended as the text "7".
                        val digit = event.keyCode - KeyEvent.KEYCODE_0
                        activity.inputText.append(digit.toString())
                        activity.refreshSearch()
                    }
                    return true
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (activity.inputText.isNotEmpty()) {
                        activity.inputText.deleteCharAt(activity.inputText.length - 1)
                        activity.refreshSearch()
                    }
                    return true
                }
                // DPAD_DOWN is consumed with no action; any other key except DPAD_UP falls through
                // to default handling.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true
                }
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                    return false
                }
                // DPAD_UP focuses the fourth-from-last child of mRvKey, e.g. index 36 when it has
                // 40 children; at least four children must exist.
                activity.mRvKey[activity.mRvKey.childCount - 4].requestFocus()
                return true
            }
        }
    }
}
