/*
 * Tests voice search from the main screen's Search key. pressSearch optionally grants the
 * microphone permission, signs in, runs the app until a channel plays and presses Search. The
 * recognizer is the activity's own speechRecognizer. The test drives it through its Robolectric
 * shadow's trigger calls, in the order a real recognizer makes them: ready, sound level, then
 * results or an error. The speech dialog's text, its result list and the voiceCommand upload are
 * then checked.
 */
package com.elmeren.traveler.page

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.widget.TextView
import backend.BackendServer
import com.elmeren.traveler.player.PlayerManager
import com.google.heatlive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import testing.AppTestBase

/**
 * Voice search from the main screen's Search key. The recognizer is the host's: the test speaks
 * through the RecognitionListener calls it makes.
 */
class VoiceSearchTest : AppTestBase() {
    private lateinit var main: MainActivity

    private fun pressSearch(microphone: Boolean) {
        // Without this grant the Search key requests the permission instead, which the second test
        // relies on.
        if (microphone) shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        login()
        startUntil { host.top() is MainActivity && PlayerManager.getInstance().player?.isPlaying == true }
        main = host.top() as MainActivity
        host.press(KeyEvent.KEYCODE_SEARCH)
    }

    /**
     * Extracted on each call, so it follows whichever recognizer main holds at the time.
     */
    private fun recognizer() = Shadow.extract<ShadowSpeechRecognizer>(main.speechRecognizer)

    private fun said() = main.speechDialog.findViewById<TextView>(R.id.tv_dialog_speech).text.toString()

    /** Job 2: the words heard name channels (by name and by number); the one picked plays; the words are uploaded. */
    @Test
    fun spokenWordsListChannelsAndThePickPlays() {
        pressSearch(microphone = true)
        assertTrue(main.speechDialog.isShowing)
        recognizer().triggerOnReadyForSpeech(Bundle())
        recognizer().triggerOnRmsChanged(6f)
        recognizer().triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("movies", "2"))
        })
        // Each recognized phrase is followed by space, tab, space, so the two phrases give "movies
        // \t 2 \t ".
        assertEquals("movies \t 2 \t ", main.speechDialog.mTvResult.text.toString())
        // Three channels match between the name "movies" and the number 2; the list loads after
        // the text shows.
        assertTrue(host.pumpUntil(5000) { main.speechDialog.isShowing && main.speechDialog.mResultAdapter.size() == 3 })
        // Down then OK picks the second result, whose live path is ch-classic-movies.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN)
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(host.pumpUntil(10000) {
            !main.speechDialog.isShowing && PlayerManager.getInstance().currentUrl?.endsWith("/live/ch-classic-movies/index.m3u8") == true
        })
        // The uploaded command is exactly the string shown in the dialog.
        assertTrue(BackendServer.requests().any { it.name == "saveVoiceCommand" && it.json.getString("voiceCommand") == "movies \t 2 \t " })
    }

    /** A refused microphone says so; once allowed, silence and unmatched speech each show their message. */
    @Test
    fun refusedMicrophoneSilenceAndNoMatchSaySo() {
        pressSearch(microphone = false)
        // The request the Search key made without the grant; its code and permissions are passed
        // back unchanged below.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(304, request.requestCode)
        // The permission answer is given by hand: denied first, which only shows a toast.
        main.onRequestPermissionsResult(304, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        // Granted next, which goes on to listening, so the recognizer triggers below reach the
        // dialog.
        main.onRequestPermissionsResult(304, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        recognizer().triggerOnReadyForSpeech(Bundle())
        recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        // A speech timeout shows the no-sound text.
        assertTrue(host.pumpUntil(2000) { said() == main.getString(R.string.speech_error_no_sound) })
        recognizer().triggerOnReadyForSpeech(Bundle())
        recognizer().triggerOnRmsChanged(6f)
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        // A no-match error after a sound level shows the no-match text.
        assertTrue(host.pumpUntil(2000) { said() == main.getString(R.string.speech_error_no_match) })
    }
}
