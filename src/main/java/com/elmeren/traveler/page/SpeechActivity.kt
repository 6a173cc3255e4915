/*
 * Abstract base activity that drives the platform SpeechRecognizer and shows each stage in a
 * SpeechSearchDialog. onCreate builds the recognizer, makes this activity its listener and
 * prepares a free-form intent. Listening starts once request code 304 is granted. Recognizer
 * callbacks then show the dialog, track the loudest level heard, and end in either an error
 * message or the result text. Results are also sent to VoiceCommandUploader on a new thread and
 * handed to the subclass through onResultsReceived.
 */
package com.elmeren.traveler.page

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.widget.Toast
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseActivity
import com.elmeren.traveler.page.dialog.ChannelSelectListener
import com.elmeren.traveler.page.dialog.SpeechSearchDialog
import logging.AppLogger

abstract class SpeechActivity : BaseActivity(), RecognitionListener, ChannelSelectListener {

    lateinit var speechRecognizer: SpeechRecognizer
    lateinit var recognizerIntent: Intent
    lateinit var dialog: SpeechSearchDialog

    /**
     * Reads the lateinit dialog, so any use before onCreate assigns it throws.
     */
    val speechDialog: SpeechSearchDialog
        get() = dialog

    /**
     * Highest rmsdB seen in the current attempt; onError uses it to tell silence apart from speech
     * that did not match.
     */
    private var maxRmsValue: Float = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This activity serves as both the dialog's context and its ChannelSelectListener.
        dialog = SpeechSearchDialog(this, this)
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        // Availability is only logged; the recognizer is created and used either way.
        Log.i("isRecognitionAvailable: ", SpeechRecognizer.isRecognitionAvailable(this).toString())

        speechRecognizer.setRecognitionListener(this)


        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            // Asks the recognizer for at most one candidate, so onResults usually joins a single
            // string.
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        }

        speechDialog.setOnDismissListener(SpeechDismissListener(this))
    }

    override fun onReadyForSpeech(params: Bundle?) {
        // Each attempt starts with no peak, so a loud earlier one cannot hide silence now.
        maxRmsValue = 0.0f
        if (!speechDialog.isShowing) {
            speechDialog.show()
        }
        speechDialog.handleState(0)
        speechDialog.showSpeechText("Speaking now...")
        speechDialog.setCircleAnimating(true)
        Log.e("Speech123", "onReadyForSpeech")
    }

    override fun onBeginningOfSpeech() {
        // Resetting again makes the peak cover only audio after speech began.
        maxRmsValue = 0.0f
        Log.e("Speech123", "onBeginningOfSpeech")
        speechDialog.handleState(1)
    }

    override fun onRmsChanged(rmsdB: Float) {
        Log.e("Speech123", "onRmsChanged:$rmsdB")
        maxRmsValue = maxOf(maxRmsValue, rmsdB)
    }

    override fun onBufferReceived(buffer: ByteArray?) {
        Log.e("Speech123", "onBufferReceived")
    }

    override fun onEndOfSpeech() {
        Log.e("Speech123", "onEndOfSpeech")
    }

    override fun onError(error: Int) {
        Log.e("Speech123", "onError")
        speechDialog.handleState(5)
        speechDialog.setCircleAnimating(false)
        // Example: a peak of 1.5 picks the no-sound text, while a peak of 3.0 picks the no-match
        // text.
        val errorText = if (maxRmsValue < 2.0f) {
            R.string.speech_error_no_sound
        } else {
            R.string.speech_error_no_match
        }
        speechDialog.showSpeechText(getString(errorText))
    }

    override fun onResults(results: Bundle?) {
        Log.e("Speech123", "onResults")
        speechDialog.handleState(6)
        speechDialog.showSpeechText("Matched results")
        speechDialog.setCircleAnimating(false)
        // A null bundle or a missing key gives null here; the block below is then skipped, so the
        // dialog stays open and nothing is uploaded.
        val matches: ArrayList<String>? = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        val buffer = StringBuilder()

        matches?.run {
            if(isNotEmpty()) {
                for (str in this) {
                    // Each match is followed by " \t ", so ["play news"] becomes "play news \t ".
                    buffer.append(str).append(" \t ")
                }
            }

            AppLogger.d("SpeechActivity", buffer.toString())
            speechDialog.mTvResult.text = buffer.toString()
            speechDialog.mTvResult.translationX = 0.0f
            speechDialog.mTvVoiceContent.startAnimation(speechDialog.voiceAnimation)
            // The dialog closes 500 ms after the result text is set.
            speechDialog.mTvResult.postDelayed({ speechDialog.dismiss() }, 500L)
            // The upload runs on its own thread, off the main thread.
            Thread(VoiceCommandUploader(buffer.toString(), 0)).start()
        }

        // Runs for null matches too, so subclasses must handle null.
        onResultsReceived(matches)
    }

    override fun onPartialResults(partialResults: Bundle?) {
        Log.e("Speech123", "onPartialResults")
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
        Log.e("Speech123", "onEvent")
    }

    abstract fun onResultsReceived(results: ArrayList<String>?)

    override fun onDestroy() {
        // Frees the recognizer before the activity is torn down.
        speechRecognizer.destroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 304) {
            // Only the first grant result is checked; when granted, listening starts only if the
            // dialog is closed, so an attempt already on screen is not restarted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，继续执行语音识别操作
                if (!speechDialog.isShowing) speechRecognizer.startListening(recognizerIntent)
            } else {
                // 权限被拒绝，提示用户
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
