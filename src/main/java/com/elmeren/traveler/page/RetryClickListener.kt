/*
 * Dismisses the splash dialog and calls the splash screen's onResume again to retry.
 */
package com.elmeren.traveler.page

import android.content.DialogInterface

internal class RetryClickListener(private val activity: SplashActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.dialog!!.dismiss()
        activity.onResume()
    }
}
