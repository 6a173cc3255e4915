/*
 * Sends each message through Log.println with the priority and tag it came with. Subclasses may
 * override log.
 */
package logging

import android.util.Log

/**
 * Writes AppLogger's messages to the Android log.
 */
open class LogTree {
    open fun log(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }
}
