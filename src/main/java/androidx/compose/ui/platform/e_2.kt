/*
 * Opens the login screen from the splash screen, whatever the kind.
 */
package androidx.compose.ui.platform

import android.content.Intent
import com.elmeren.traveler.page.LoginActivity
import com.elmeren.traveler.page.SplashActivity

/**
 * Runs on the UI thread. Kind 8 follows a refused trial login: the user signs in with an account
 * number on the login screen.
 */
class e_2(
    private val activity: SplashActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        // An explicit intent; the splash activity is not finished here.
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
}
