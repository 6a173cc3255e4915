/*
 * Collects a four-character unlock code from the on-screen keyboard for the channel list and
 * checks it against the code saved in preferences. Delete and done are recognised by comparing the
 * word with their string resources, and any other word is appended as input. A correct code closes
 * the dialog, enables Config, unlocks the channels and reloads the list at pendingPosition. A
 * wrong code only shows a failure message.
 */
package com.elmeren.traveler.page.center

import android.content.Context
import android.widget.Toast
import com.google.heatlive.R
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.page.menu.KeyboardInputListener

/**
 * 密码锁事件
 */
class LockKeyboardListener(private val fragment: ChannelFragment) : KeyboardInputListener {

    override fun onInput(word: String) {
        // Once more than four characters are held, every input is ignored, including delete.
        if (fragment.passwordInput.length > 4) return
        if (word == fragment.requireActivity().getString(R.string.key_board_del)) {
            if (fragment.passwordInput.isNotEmpty()) {
                fragment.passwordInput.deleteCharAt(fragment.passwordInput.length - 1)
                fragment.tvPassword.text = fragment.passwordInput
            }
        } else if (word == fragment.requireActivity().getString(R.string.key_board_done)) {
            // Pressing done with fewer than four characters only shows a reminder.
            if (fragment.passwordInput.length < 4) {
                Toast.makeText(
                    fragment.requireActivity(),
                    fragment.requireActivity().getString(R.string.menu_lock_alert),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val sharedPreferences =
                    fragment.requireActivity().getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
                // The saved code is read from the lock entry of the traveler_cfg_data preferences,
                // with a default used when no entry is stored.
                val storedPassword =
                    sharedPreferences.getString("lock", "0000")
                if (fragment.passwordInput.toString() == storedPassword) {
                    // On a match the dialog closes, the lock is lifted and the list reloads;
                    // pendingPosition must be set by then.
                    fragment.keyboardDialog?.dismiss()
                    Config.getInstance().enabled = true
                    fragment.lockChannels(false)
                    fragment.channelViewModel.loadChannelList(fragment.pendingPosition!!)
                } else {
                    Toast.makeText(
                        fragment.requireActivity(),
                        fragment.requireActivity().getText(R.string.menu_lock_authentication_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            // Characters after the fourth are dropped, so the buffer holds at most four.
            if (fragment.passwordInput.length < 4) {
                fragment.passwordInput.append(word)
                fragment.tvPassword.text = fragment.passwordInput
            }
        }
    }

}
