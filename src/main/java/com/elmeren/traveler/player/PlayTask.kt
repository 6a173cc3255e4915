/*
 * Wraps a Kotlin lambda as a TimerTask so java.util.Timer can run it.
 */
package com.elmeren.traveler.player

import java.util.TimerTask

class PlayTask(private val task: () -> Unit) : TimerTask() {
    override fun run() {
        task()
    }
}
