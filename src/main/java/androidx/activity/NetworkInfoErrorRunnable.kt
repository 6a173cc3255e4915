/*
 * Shows one fixed message, whatever the kind. Passing true is what offers TRY AGAIN; the region
 * and trial messages pass false to offer EXIT.
 */
package androidx.activity

import com.elmeren.traveler.page.SplashActivity

/**
 * Runs on the UI thread. Kind 10 tells the user of the splash screen that the network information
 * could not be looked up, with TRY AGAIN.
 */
class NetworkInfoErrorRunnable(
    private val activity: SplashActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        activity.showMessage("Unable to get the network information, please check the network and try again.", true)
    }
}
