/*
 * Dismisses the splash dialog, then opens the system Wi-Fi settings; the dialog must be non-null
 * or the !! throws.
 */
package com.elmeren.traveler.page

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

internal class OpenWifiSettingsListener(private val activity: SplashActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.dialog!!.dismiss()
        activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }
}
