/*
 * Wraps a message for the login screen in a Runnable so a background task can post it to the UI
 * thread. Running it shows the message as a long toast.
 */
package runnables

import android.widget.Toast
import com.elmeren.traveler.page.LoginActivity

/**
 * Runs on the UI thread. Kind 7 shows the login screen the message of a refused or failed login.
 */
class TaskRunnable(
    private val activity: LoginActivity,
    private val message: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
