/*
 * A Runnable meant to be posted to the main thread. It uses the application context, so it holds
 * no activity and can outlive the screen that sent the feedback.
 */
package app.ui.feedback

import android.widget.Toast
import com.elmeren.traveler.MyApplication
import com.google.heatlive.R

/**
 * Runs on the main thread once the backend has taken a feedback: tells the user it was sent.
 */
class FeedbackSuccessTask : Runnable {
    override fun run() {
        Toast.makeText(MyApplication.appContext, R.string.feedback_success, Toast.LENGTH_SHORT).show()
    }
}
