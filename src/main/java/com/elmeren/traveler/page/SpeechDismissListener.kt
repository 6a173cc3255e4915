package com.elmeren.traveler.page

import android.content.DialogInterface

class SpeechDismissListener(val activity: SpeechActivity) :
    DialogInterface.OnDismissListener {
    /**
     * Any dismissal, not only a cancel, stops the recognizer.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        activity.speechRecognizer.stopListening()
    }
}
