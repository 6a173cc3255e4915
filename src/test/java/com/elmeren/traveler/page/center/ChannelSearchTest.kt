/*
 * Tests the channel search screen by driving it with remote keys only, as a viewer would.
 * openSearch signs in through the login screen, waits for the first channel to play, then opens
 * search from the centre panel's Search tag. It stores the screen in search, which the shows
 * helper and the tests read afterwards. shows polls until three things agree: the input text, the
 * count label and the adapter size. Checking all three catches a label that changes before the
 * list does.
 */
package com.elmeren.traveler.page.center

import android.view.KeyEvent
import android.widget.TextView
import com.elmeren.traveler.page.LoginActivity
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.player.PlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The channel search screen, opened from the centre panel's search tag: the on-screen keys build
 * the input, the matches show with their count, and the one picked plays on the main screen.
 */
class ChannelSearchTest : CenterTestBase() {
    /**
     * Set only by openSearch, so each test must call openSearch before it reads this field or
     * calls shows.
     */
    private lateinit var search: ChannelSearchActivity

    /** Signs in on the login screen, opens the centre panel and presses OK on its Search tag, as a viewer does. */
    private fun openSearch() {
        // Without a stored token the launch stops on the login screen, and logIn types the account
        // there.
        startUntil { host.top() is LoginActivity }
        logIn("10001001")
        // The first play after the sign-in gets the time that startUntil gives it in the other tests.
        waitFor(60_000) { host.top() is MainActivity && PlayerManager.getInstance().player?.isPlaying == true }
        showPanel()
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        selectTag("Search")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Waiting for "A" to hold focus means the key grid is ready, so the later key presses are
        // counted from A.
        waitFor { host.top() is ChannelSearchActivity && (host.top()!!.window.decorView.findFocus() as? TextView)?.text?.toString() == "A" }
        // top() is read once more here, after the wait has shown that it is the search screen.
        search = host.top() as ChannelSearchActivity
    }

    /**
     * Each code is sent as a separate press, in order.
     */
    private fun keys(vararg codes: Int) = codes.forEach { host.press(it) }

    /**
     * This returns false after 5 s if any of the three checks still fails, and the caller's
     * assertTrue then fails. For example, shows("A0", 0) needs the input "A0", a label ending in
     * ": 0" and an empty adapter.
     */
    private fun shows(input: String, count: Int) =
        host.pumpUntil(5000) { search.mTvSearch.text.toString() == input && search.mTvResultCount.text.endsWith(": $count") && search.mResultAdapter.size() == count }

    /** Job 1: M typed on the key grid finds the two movie channels; OK on the first plays it. */
    @Test
    fun typedLetterFindsChannelsAndThePickPlays() {
        openSearch()
        // From A, two rows down and two columns right is M, which the next assertion confirms.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shows("M", 2))
        // Three presses to the right leave the grid and reach the first result, and OK on it
        // switches the main screen to that channel.
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(host.pumpUntil(10000) {
            host.top() is MainActivity && PlayerManager.getInstance().currentUrl?.endsWith("/live/ch-classic-movies/index.m3u8") == true
        })
        // The app is still running: the main screen is in front and the player plays.
        host.pump(2000)
        // describe() is the failure message, so a failed check prints the app's state.
        assertTrue(host.describe(), host.top() is MainActivity && PlayerManager.getInstance().player?.isPlaying == true)
    }

    /** The fixed keys under the grid: 0 (a word with no match shows none and count 0), dot, space, delete, clear (all six channels again). */
    @Test
    fun fixedKeysEditTheInput() {
        openSearch()
        // OK on the focused A types it, and the shows check confirms that two channels match.
        keys(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shows("A", 2))
        // Seven presses down leave the letter grid for the row of fixed keys.
        repeat(7) { host.press(KeyEvent.KEYCODE_DPAD_DOWN) }
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shows("A0", 0))
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        // Right and OK twice more add a dot and then a space, after the 0.
        assertEquals("A0. ", search.inputText.toString())
        // Three presses to the left reach delete, which removes only the last character, the
        // space.
        keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("A0.", search.inputText.toString())
        // Four presses to the right reach clear, which empties the input, and the empty input
        // matches all six channels.
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shows("", 6))
    }
}
