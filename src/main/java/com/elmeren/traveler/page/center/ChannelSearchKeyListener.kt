/*
 * Turns hardware key presses on the search keyboard into edits of the activity's input buffer,
 * calling refreshSearch after each change. It also limits directional focus movement.
 */
package com.elmeren.traveler.page.center

import android.view.KeyEvent
import android.view.View
import androidx.core.view.get

/**
 * @Description keyboard keydown event dispatcher
 */
class ChannelSearchKeyListener(val activity: ChannelSearchActivity) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only key-down events are acted on, so each press edits the buffer once; key-up is left
        // to default handling.
        if (event.action == KeyEvent.ACTION_UP) {
            return false
        }

        when (keyCode) {
            in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> if (activity.inputText.length < 30) {
                // Letter codes are contiguous, so KEYCODE_C minus KEYCODE_A gives index 2 into the
                // activity's alphabet.
                activity.inputText.append(
                    activity.alphabet[event.keyCode - KeyEvent.KEYCODE_A]
                )
                activity.refreshSearch()
            }
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                if (activity.inputText.length < 30) {
                    // KEYCODE_7 minus KEYCODE_0 gives 7, which is appended as the text "7".
                    activity.inputText.append((event.keyCode - KeyEvent.KEYCODE_0).toString())
                    activity.refreshSearch()
                }
            }
            KeyEvent.KEYCODE_DEL -> {
                if (activity.inputText.length > 0) {
                    activity.inputText.deleteCharAt(activity.inputText.lastIndex)
                    activity.refreshSearch()
                }
                // DEL is consumed even when the buffer is already empty.
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                //consume the key without moving focus
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                //jump from space to the last alphabet button
                activity.mRvKey[activity.mRvKey.childCount - 5].requestFocus()
                return true
            }
            else -> return false
        }
        // Letter and digit branches reach here, so those keys are not consumed after being
        // appended.
        return false
    }

}
