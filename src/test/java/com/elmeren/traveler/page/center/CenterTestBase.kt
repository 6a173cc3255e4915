/*
 * Base for the centre panel's tests. startPlaying signs in and waits until the main screen plays
 * and the programmes are imported; showPanel presses OK and waits for a channel row to take focus;
 * showMenu walks the focus to the menu. Keys go one at a time with 100 ms of looper time after
 * each. Positions are worked out from the panel's adapters and selected positions, so the helpers
 * follow the data rather than fixed counts. waitFor fails with the host's description of the open
 * screens.
 */
package com.elmeren.traveler.page.center

import android.view.KeyEvent.*
import android.view.View
import android.widget.TextView
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.player.PlayerManager
import testing.AppTestBase

/**
 * Runs the app from the launcher to the main screen behind the sign-in, and opens the centre
 * panel with OK, as a viewer does; the panel opens on the channel playing.
 */
abstract class CenterTestBase : AppTestBase() {
    /**
     * These getters look things up on each use, so they follow the activity and fragment now on
     * top; channels fails if the panel has no channel page yet.
     */
    val main get() = host.top() as MainActivity
    val center get() = main.supportFragmentManager.findFragmentByTag("center") as CenterFragment
    val channels get() = center.channelFragment!!

    fun openPanel() {
        startPlaying()
        showPanel()
    }

    /** Behind the sign-in, runs the app until the main screen plays and the programmes are on the TV. */
    fun startPlaying() {
        login()
        // The start-up channel plays first: a catch-up picked before it would be replaced by it.
        startUntil { host.top() is MainActivity && PlayerManager.getInstance().player?.isPlaying == true && programmesImported() }
    }

    /** OK on the main screen opens the panel on the channel playing. */
    fun showPanel() {
        press(KEYCODE_DPAD_CENTER)
        waitFor { focused()?.tag is ChannelBean }
    }

    /** Opens the panel on the channel playing, then its menu. */
    fun openMenu() {
        openPanel()
        showMenu()
    }

    /** From the channels page: left to the tags, up past the first tag to the tabs, left to the menu. */
    fun showMenu() {
        press(KEYCODE_DPAD_LEFT)
        // selectedPosition + 1 presses leave the tag list from the current tag, e.g. one Up from
        // tag 0 reaches the tabs.
        repeat(channels.mRvTag.selectedPosition + 1) { press(KEYCODE_DPAD_UP) }
        // Down after Left moves into the menu page.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN)
    }

    /** Moves along the tag list to the tag named. */
    fun selectTag(name: String) {
        waitFor { channels.mRvTag.hasFocus() }
        // Throws NoSuchElementException if no tag has that name.
        val to = (0 until channels.mTagAdapter.size()).first { (channels.mTagAdapter.get(it) as TagBean).name == name }
        // At most one press per tag, with the position read again before each press, so the loop
        // ends on the target however far each press moved.
        repeat(channels.mTagAdapter.size()) {
            val from = channels.mRvTag.selectedPosition
            if (from != to) press(if (to > from) KEYCODE_DPAD_DOWN else KEYCODE_DPAD_UP)
        }
        waitFor { channels.mRvTag.selectedPosition == to }
    }

    fun press(vararg keys: Int) = keys.forEach {
        host.press(it)
        host.pump(100)
    }

    /** Holds OK on the focused view past the long-press time. */
    fun holdOk() {
        host.hold(KEYCODE_DPAD_CENTER)
        host.pump(100)
    }

    /** Chooses keys on the lock keypad (MenuLockKeyboardDialog) with the D-pad and OK. */
    fun keypad(vararg keys: String) = keys.forEach { key ->
        val from = KEYPAD.indexOf((dialogFocus() as TextView).text.toString())
        val to = KEYPAD.indexOf(key)
        repeat(Math.abs(to / 3 - from / 3)) { press(if (to / 3 > from / 3) KEYCODE_DPAD_DOWN else KEYCODE_DPAD_UP) }
        repeat(Math.abs(to % 3 - from % 3)) { press(if (to % 3 > from % 3) KEYCODE_DPAD_RIGHT else KEYCODE_DPAD_LEFT) }
        press(KEYCODE_DPAD_CENTER)
    }

    /**
     * check throws with host.describe() as its message when the condition isn't met in time.
     */
    fun waitFor(millis: Long = 20_000, condition: () -> Boolean) = check(host.pumpUntil(millis, condition)) { host.describe() }

    /**
     * Fails if no activity is on top.
     */
    fun focused(): View? = host.top()!!.window.decorView.findFocus()

    /**
     * Null when no dialog shows or nothing in it has focus.
     */
    fun dialogFocus(): View? = host.dialog()?.window?.decorView?.findFocus()

    fun text(view: View?, id: Int) = view!!.findViewById<TextView>(id).text.toString()

    companion object {
        // Must match the keypad's keys left to right, top to bottom, or keypad() moves to the
        // wrong key.
        val KEYPAD = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "Del", "0", "Done")
    }
}
