/*
 * TimerTask that invokes the given callback each time the timer fires it.
 */
package com.elmeren.traveler.page.dialog

import java.util.TimerTask

class ActionTimerTask (val callback: () -> Unit) : TimerTask() {

    override fun run() {
        callback.invoke()
    }
}
