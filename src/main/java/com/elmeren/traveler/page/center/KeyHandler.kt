/*
 * Handles raw key presses for the channel list and the search screen, with type choosing which
 * screen center is. On the channel list, releasing Right moves focus to the tag list. On the
 * search screen, hardware letter, digit and delete keys edit the query and then re-run the search,
 * and the arrow keys are steered between the keyboard and the results. Returning true stops any
 * further handling of the key.
 */
package com.elmeren.traveler.page.center

import android.view.KeyEvent
import android.view.View
import androidx.core.view.get

/**
 * 各类型按键事件
 */
class KeyHandler(
    private val center: Any, private val type: Int
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        var result = false
        when (type) {
            0 -> {  // ChannelFragment
                val channelFragment = center as ChannelFragment
                event.let {
                    if (it.action == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // 抬起右键时焦点移到标签列表
                            channelFragment.mRvTag.requestFocus()
                            result = true
                        }
                    }
                }
            }
            else -> {  // ChannelSearchActivity
                val searchActivity = center as ChannelSearchActivity
                event.let {
                    if (it.action != KeyEvent.ACTION_UP) {
                        when (keyCode) {
                            // 字母键
                            in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
                                if (searchActivity.inputText.length < 30) {
                                    // Letters index alphabet by their distance from KEYCODE_A, so
                                    // KEYCODE_C gives alphabet[2]. The query stops growing at 30
                                    // characters, and letter and digit keys are not consumed.
                                    searchActivity.inputText.append(searchActivity.alphabet[keyCode - KeyEvent.KEYCODE_A])
                                    searchActivity.refreshSearch()
                                }
                            }
                            // 数字键
                            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                                if (searchActivity.inputText.length < 30) {
                                    // KEYCODE_7 minus KEYCODE_0 is 7, which is appended as the
                                    // text 7.
                                    searchActivity.inputText.append(("" + (keyCode - KeyEvent.KEYCODE_0)))
                                    searchActivity.refreshSearch()
                                }
                            }
                            KeyEvent.KEYCODE_DEL -> {
                                if (searchActivity.inputText.isNotEmpty()) {
                                    searchActivity.inputText.deleteCharAt(searchActivity.inputText.length - 1)
                                    searchActivity.refreshSearch()
                                }
                                // Delete is consumed even when the query is already empty.
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                // Down is always swallowed on this screen.
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                // Right is swallowed only when there are no results to move to.
                                if (searchActivity.mResultAdapter.size() == 0) {
                                    return true
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                // Up sends focus to the last child laid out in the keyboard grid.
                                searchActivity.mRvKey.run { this[childCount - 1] }
                                    .requestFocus()
                                return true
                            }
                        }
                    }
                }
            }
        }
        return result
    }
}
