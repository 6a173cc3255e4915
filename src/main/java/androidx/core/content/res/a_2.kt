/*
 * Shows the splash screen a message it was handed, whatever the kind.
 */
package androidx.core.content.res

import com.elmeren.traveler.page.SplashActivity

/**
 * Runs on the UI thread. Kind 9 shows the splash screen the backend's message of a refused trial
 * check, with EXIT.
 */
class a_2(
    private val kind: Int,
    private val activity: SplashActivity,
    private val message: String
) : Runnable {
    override fun run() {
        activity.showMessage(message, false)
    }
}
