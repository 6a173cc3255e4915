/*
 * Shows the splash screen a fixed message with the given address appended, whatever the kind.
 */
package androidx.lifecycle

import com.elmeren.traveler.page.SplashActivity

/**
 * Runs on the UI thread. Kind 10 tells the user of the splash screen that the service is not
 * offered in the region of the address looked up (in parentheses when the fallback lookup gave
 * it), with EXIT.
 */
class RegionUnavailableRunnable(
    private val kind: Int,
    private val activity: SplashActivity,
    private val address: String
) : Runnable {
    override fun run() {
        // The address is inserted exactly as the caller formatted it.
        activity.showMessage("Sorry, the service is not available in your region.\nIP: $address", false)
    }
}
