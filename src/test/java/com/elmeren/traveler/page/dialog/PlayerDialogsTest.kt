/*
 * Tests the main screen's dialogs by pressing remote keys and then checking both the dialogs and
 * the player state. startPlaying signs in through the token, launches the app and waits for
 * playback, then keeps the main screen for the fragment lookups. The focused and texts helpers
 * flatten the focused view of the top dialog into one string, so each assertion can name the row
 * the keys reached. The tests also read what the dialogs changed: track selection, resize mode,
 * shared preferences, requests to BackendServer and toasts.
 */
package com.elmeren.traveler.page.dialog

import android.content.Context
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_INFO
import android.view.KeyEvent.KEYCODE_MENU
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.dratarel.androidtvprogramguide.EpgDialog
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.player.PlayerManager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.heatlive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppTestBase

/**
 * The main screen's dialogs from the start: the player settings bar (Menu), the settings dialog,
 * the feedback dialog and the debug overlay.
 */
class PlayerDialogsTest : AppTestBase() {
    /**
     * This is a getter, so each read asks PlayerManager for its current instance instead of
     * keeping one.
     */
    private val player get() = PlayerManager.getInstance()
    private lateinit var main: MainActivity

    /**
     * login() stores a token first, so the launch goes straight to the main screen without the
     * login screen.
     */
    private fun startPlaying() {
        login()
        startUntil { host.top() is MainActivity && player.player?.isPlaying == true }
        main = host.top() as MainActivity
    }

    private fun press(vararg keys: Int) = keys.forEach { host.press(it) }

    /** The texts of the view in focus in the dialog in front. */
    private fun focused(): String = texts(host.dialog()!!.window!!.decorView.findFocus())

    /**
     * Walks the view tree depth first: a TextView gives its text, a ViewGroup joins its children's
     * texts with spaces and trims the result, and anything else, including null, gives "". For
     * example, a row holding "1" and "Channel does not play" gives "1 Channel does not play".
     */
    private fun texts(v: View?): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }.trim()
        else -> ""
    }

    /** Job 1: the bar lists the player's tracks and applies a choice; the guide opens from it. */
    @Test
    fun settingsBarAppliesTracksAndAspectRatio() {
        startPlaying()
        // Menu opens the bar with Guide selected, and one press to the right moves to Audio.
        press(KEYCODE_MENU, KEYCODE_DPAD_RIGHT) // Guide, then Audio: the stream's audio languages
        val bar = host.dialog() as ActionBarSettingDialog
        assertEquals(listOf("en"), bar.mActionBarSettingAdapter.data)
        // Up goes from the tab into its list, onto "en". OK applies the choice and closes the bar.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        assertFalse(bar.isShowing)
        assertEquals(listOf("en"), player.trackSelector!!.parameters.preferredAudioLanguages)
        press(KEYCODE_MENU, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER) // Subtitles: en
        // The track change reaches the player later, so the test polls for up to 5 s.
        assertTrue(host.pumpUntil(5000) { player.player!!.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT) })
        press(KEYCODE_MENU, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP) // Aspect ratio
        assertEquals("4:3", focused())
        press(KEYCODE_DPAD_CENTER)
        // The screen is 540 dp high at xhdpi, which is 1080 px, and 4:3 at that height is 1080 × 4
        // / 3 = 1440 px wide.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, player.playerView!!.resizeMode)
        assertEquals(1440, player.playerView!!.layoutParams.width)
        // Back closes the bar without applying anything.
        press(KEYCODE_MENU, KEYCODE_DPAD_RIGHT, KEYCODE_BACK)
        assertFalse(host.dialog() is ActionBarSettingDialog)
        press(KEYCODE_MENU, KEYCODE_DPAD_CENTER) // OK on Guide
        // The guide opens as a fragment tagged "epg" on the main screen, not as a dialog window.
        assertTrue(main.supportFragmentManager.findFragmentByTag("epg") is EpgDialog)
    }

    /** Job 2: the settings dialog's row switches the transfer speed off and on. */
    @Test
    fun settingSwitchesTheSpeedOffAndOn() {
        startPlaying()
        // Five presses to the right from Guide reach the settings tab, and OK opens the settings
        // dialog with focus on its switch row.
        press(KEYCODE_MENU, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        val row = host.dialog()!!.window!!.decorView.findFocus() as TextView
        assertEquals("Show network speed", row.text.toString())
        val prefs = host.app.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
        // Each OK flips the setting. It is stored as "0" when off, the row's end drawable changes,
        // and the speed view hides after a short delay.
        press(KEYCODE_DPAD_CENTER)
        assertEquals("0", prefs.getString("speed_visible", null))
        assertEquals(R.mipmap.ic_switch_close, shadowOf(row.compoundDrawables[2]).createdFromResId)
        assertTrue(host.pumpUntil(5000) { player.speedText!!.visibility == View.GONE })
        press(KEYCODE_DPAD_CENTER)
        assertEquals(R.mipmap.ic_switch_open, shadowOf(row.compoundDrawables[2]).createdFromResId)
        assertTrue(host.pumpUntil(5000) { player.speedText!!.visibility == View.VISIBLE })
    }

    /** Job 3: an option sends feedback; the keys move between the options, the FAQ and the contacts. */
    @Test
    fun feedbackIsSentAndTheTabsFollowTheKeys() {
        startPlaying()
        // Four presses to the right reach the feedback tab, and OK opens FeedbackDialogFragment
        // with its first option in focus.
        press(KEYCODE_MENU, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        val feedback = main.supportFragmentManager.findFragmentByTag("feedback") as FeedbackDialogFragment
        assertEquals("1 Channel does not play", focused())
        // Two presses down reach the third option, and OK sends that option's text with the
        // playing channel's id.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertTrue(host.pumpUntil(5000) { ShadowToast.getTextOfLatestToast() == "Thank you, your feedback was sent" })
        // single fails if the app sent no feedback request or more than one.
        val sent = BackendServer.requests().single { it.name == "feedback" }.json
        assertEquals("No sound", sent.getString("content"))
        assertEquals(1001L, sent.getLong("channelId"))
        // Right moves focus past the options, and the tab selection follows: 1 is the FAQ and 2 is
        // the contacts.
        press(KEYCODE_DPAD_RIGHT)
        assertEquals(1, feedback.tabLayout.selectedTabPosition)
        assertTrue(focused().startsWith("1 The channel does not play"))
        press(KEYCODE_DPAD_RIGHT)
        assertEquals(2, feedback.tabLayout.selectedTabPosition)
        assertEquals("Email support@backend.test", focused())
        // Two presses to the left return through the FAQ to the options, with the first option
        // focused again.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT)
        assertEquals("1 Channel does not play", focused())
        press(KEYCODE_BACK)
        assertFalse(feedback.isAdded)
    }

    /** Without FAQ and contacts from the backend the feedback dialog opens, and the keys still move to the FAQ. */
    @Test
    fun feedbackWithoutFaqOrContactsOpens() {
        // The data is changed before the app starts, so the very first fetch comes back without
        // these two sections.
        BackendServer.setData(BackendServer.data().apply { remove("faq"); remove("contactUs") })
        startPlaying()
        press(KEYCODE_MENU, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        val feedback = main.supportFragmentManager.findFragmentByTag("feedback") as FeedbackDialogFragment
        press(KEYCODE_DPAD_RIGHT)
        assertEquals(1, feedback.tabLayout.selectedTabPosition)
    }

    /** Job 4: Info opens the debug overlay, which shows the tracks of the next channel. */
    @Test
    fun debugOverlayShowsTheTracks() {
        startPlaying()
        // Info toggles the debug dialog: this press opens it, and the press at the end closes it.
        press(KEYCODE_INFO)
        val debug = host.dialog() as DebugDialog
        // Up switches to the next channel, and the overlay must update to show that channel's
        // audio format.
        press(KEYCODE_DPAD_UP)
        assertTrue(host.pumpUntil(10000) { debug.tvFixed.text.contains("audio/mp4a-latm") })
        press(KEYCODE_INFO)
        assertFalse(debug.isShowing)
    }
}
