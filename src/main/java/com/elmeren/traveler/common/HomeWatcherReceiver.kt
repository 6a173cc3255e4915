/*
 * Calls SessionCleaner.releaseAll for a close-system-dialogs broadcast whose reason extra is
 * homekey; every other action or reason does nothing.
 */
package com.elmeren.traveler.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.session.SessionCleaner

/**
 * Told when the system dialogs close; with the home key's reason the app is being left, and it
 * releases its sessions as it does whenever it leaves the foreground.
 */
class HomeWatcherReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS && intent.getStringExtra("reason") == "homekey") {
            SessionCleaner.releaseAll()
        }
    }
}
