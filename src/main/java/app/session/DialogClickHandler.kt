/*
 * Click handler for the date dialog on the splash screen, whichever button it is set on.
 */
package app.session

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.elmeren.traveler.page.SplashActivity

/**
 * A button of the splash screen's date dialog: it closes the dialog and opens the date settings.
 * The splash screen checks the clock again when it resumes.
 */
class DialogClickHandler(private val activity: SplashActivity, private val type: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Dismisses the dialog held by the activity, not the one passed in. That field must still
        // be set, or the !! throws.
        activity.dialog!!.dismiss()
        activity.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
    }
}
