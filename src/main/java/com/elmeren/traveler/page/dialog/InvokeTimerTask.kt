package com.elmeren.traveler.page.dialog

import java.util.TimerTask

/**
 * A custom TimerTask implementation that invokes the provided action.
 *
 * @param action The action to be invoked when the timer task runs.
 */
class InvokeTimerTask(val action: () -> Unit) : TimerTask() {
    override fun run() {
        // This runs on the Timer's background thread. UI work inside the action must be posted to
        // the main thread.
        action.invoke()
    }
}
