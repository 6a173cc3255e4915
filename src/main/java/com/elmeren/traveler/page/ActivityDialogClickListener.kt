/*
 * Handles a dialog button click according to the type code fixed at construction. Type 0 dismisses
 * the splash dialog and calls onResume again, and type 1 finishes the splash screen. Every other
 * value clears the saved index and EPG, sets first-play on LivePlayHelper, and replays the saved
 * tag and channel on the main screen.
 */
package com.elmeren.traveler.page

import android.app.Activity
import android.content.DialogInterface
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.player.LivePlayHelper

internal class ActivityDialogClickListener(private val activity: Activity, private val type: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Each branch casts the activity, so types 0 and 1 need a SplashActivity and any other
        // type needs a MainActivity, or the cast throws.
        when (type) {
            0 -> {
                val activity = activity as SplashActivity
                activity.dialog!!.dismiss()
                activity.onResume()
            }
            1 -> {
                val activity = activity as SplashActivity
                activity.finish()
            }
            else -> {
                val activity = activity as MainActivity
                Config.getInstance().lastIndex = 0
                LivePlayHelper.InstanceHolder.instance.firstPlay = true
                Config.getInstance().lastEpg = null
                activity.playChannel(Config.getInstance().lastTag,
                    Config.getInstance().lastChannel, null)
            }
        }
    }
}
