/*
 * Dispatches key events for three kinds of target, chosen by kind, and casts target to match. Kind
 * 0 passes keys to a BasePresenter and never consumes them. Kind 1 edits a ChannelSearchActivity's
 * search text the same way ChannelKeyListener does, but DPAD_UP jumps to a different keypad child.
 * Any other kind sends DPAD_DOWN from a MenuFavoriteFragment into its recyclerView, restoring the
 * remembered selection.
 */
package com.elmeren.traveler.base

import android.view.KeyEvent
import android.view.View
import androidx.core.view.get
import com.elmeren.traveler.page.center.ChannelSearchActivity
import com.elmeren.traveler.page.menu.MenuFavoriteFragment

/* Key listener shared by several screens; kind selects the target's handling. */
class SwitchKeyListener(
    val target: Any,
    val kind: Int = 0
) : View.OnKeyListener {

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            0 -> {
                val presenter = target as BasePresenter<*>
                // false is always returned, so default focus handling runs after the presenter's
                // handleKey.
                presenter.handleKey(view, keyCode, event)
                return false
            }

            1 -> {
                val activity = target as ChannelSearchActivity
                if (event.action != KeyEvent.ACTION_UP) {
                    // For KEYCODE_A..KEYCODE_Z, keyCode - KEYCODE_A indexes alphabet 0..25, e.g.
                    // KEYCODE_C (31) gives index 2. Input stops at 30 characters, but the key is
                    // still consumed.
                    return if (keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z) {
                        if (activity.inputText.length < 30) {
                            val letterIndex = event.keyCode - KeyEvent.KEYCODE_A
                            activity.inputText.append(activity.alphabet[letterIndex])
                            activity.refreshSearch()
                        }
                        true
                    } else if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
                        if (activity.inputText.length < 30) {
                            // For example, KEYCODE_3 (10) gives digit 3, appended as "3".
                            val digit = event.keyCode - KeyEvent.KEYCODE_0
                            activity.inputText.append(digit.toString())
                            activity.refreshSearch()
                        }
                        true
                    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // DEL on empty text is consumed without changing anything.
                        if (activity.inputText.isNotEmpty()) {
                            activity.inputText.deleteCharAt(activity.inputText.length - 1)
                            activity.refreshSearch()
                        }
                        true
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        true
                    } else if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        false
                    } else {
                        // DPAD_UP focuses the second-from-last child of mRvKey, e.g. index 28 of
                        // 30; at least two children must exist.
                        activity.mRvKey[activity.mRvKey.childCount - 2].requestFocus()
                        true
                    }
                }
                // Key-up events are never consumed in this branch.
                return false
            }

            else -> {
                val fragment = target as MenuFavoriteFragment
                // DPAD_DOWN is handled on both down and up events; on up the focus is set again
                // but false is returned.
                if (event.action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        val recyclerView = fragment.recyclerView
                        // selectedPosition -1 means nothing is selected yet, so it becomes 0 and
                        // the first child takes focus.
                        if (recyclerView.selectedPosition == -1) {
                            recyclerView.selectedPosition = 0
                            recyclerView[0].requestFocus()
                        } else {
                            // Otherwise focus returns to the child at the remembered
                            // selectedPosition, which must be a valid child index.
                            recyclerView[recyclerView.selectedPosition].requestFocus()
                        }
                    }
                    return false
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val recyclerView = fragment.recyclerView
                    if (recyclerView.selectedPosition == -1) {
                        recyclerView.selectedPosition = 0
                        recyclerView[0].requestFocus()
                    } else {
                        recyclerView[recyclerView.selectedPosition].requestFocus()
                    }
                    // Consuming the down event stops default focus search, so only the
                    // requestFocus above moves focus.
                    return true
                }
                return false
            }
        }
    }
}
