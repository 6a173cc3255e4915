/*
 * Handles raw key presses for one of two screens, chosen by the type code. Type 0 lets Back
 * dismiss the splash dialog and close the screen. Any other type treats the screen as the channel
 * search: letters and digits are appended to the search text, Delete removes the last character,
 * and each change calls refreshSearch. Up moves focus into the on-screen key grid.
 */
package com.elmeren.traveler.page

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import androidx.core.view.get
import com.elmeren.traveler.page.center.ChannelSearchActivity

internal class ActivityKeyListener(private val activity: Activity,
                                   private val type: Int) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (type) {
            0 -> {
                val activity = activity as SplashActivity
                // Key releases return false at once, so only key-down events act, and each press
                // is handled once.
                if (event.action == KeyEvent.ACTION_UP) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        activity.dialog!!.dismiss()
                        activity.finish()
                        // Back is consumed here, so the system does not also handle it.
                        return true
                    }
                }
            }
            else -> {
                val activity = activity as ChannelSearchActivity
                // Letter and digit keys fall through to the final return false, so the focused
                // view still receives them.
                if (event.action == KeyEvent.ACTION_UP) return false
                when (keyCode) {
                    in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
                        //a-z
                        if (activity.inputText.length < 30) {
                            // The alphabet is indexed by the offset from KEYCODE_A, so KEYCODE_C
                            // reads alphabet[2].
                            activity.inputText.append(activity.alphabet[event.keyCode - KeyEvent.KEYCODE_A])
                            activity.refreshSearch()
                        }
                    }
                    //0-9
                    in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                        if (activity.inputText.length < 30) {
                            // The Int offset is appended as digits, so KEYCODE_7 appends "7".
                            activity.inputText.append(event.keyCode - KeyEvent.KEYCODE_0)
                            activity.refreshSearch()
                        }
                    }
                    KeyEvent.KEYCODE_DEL -> {
                        if (activity.inputText.isNotEmpty()) {
                            activity.inputText.deleteCharAt(activity.inputText.lastIndex)
                            activity.refreshSearch()
                        }
                        // Delete is consumed even when the text is empty.
                        return true
                    }
                    // Down is consumed so focus does not leave the screen downward.
                    KeyEvent.KEYCODE_DPAD_DOWN -> return true
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Focus goes to the third-from-last child of mRvKey; this throws if the
                        // list has fewer than three children.
                        activity.mRvKey[activity.mRvKey.childCount - 3].requestFocus()
                        return true
                    }
                    else -> {}
                }
            }
        }
        return false
    }
}
