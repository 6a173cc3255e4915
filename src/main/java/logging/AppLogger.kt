/*
 * Hands each message to every LogTree registered in root, on the caller's thread, with the
 * priority and tag it was given. The shortcut functions all log at DEBUG. Those without a tag use
 * AppLogger's own tag.
 */
package logging

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's log. Each message goes to every tree in root.trees; MyApplication adds a LogTree when
 * it starts, and until then messages are dropped.
 */
object AppLogger {
    private const val TAG = "AppLogger"

    @JvmField
    val root = Root()

    @JvmStatic
    fun log(message: String) = root.log(Log.DEBUG, TAG, message)

    @JvmStatic
    fun log(tag: String, message: String) = root.log(Log.DEBUG, tag, message)

    @JvmStatic
    fun d(tag: String, message: String) = root.log(Log.DEBUG, tag, message)

    class Root {
        // Trees can be added while another thread is logging. The copy-on-write list lets each
        // loop walk a snapshot without locking or a ConcurrentModificationException.
        val trees: MutableList<LogTree> = CopyOnWriteArrayList()

        fun log(priority: Int, message: String) = log(priority, TAG, message)

        // With no tree registered the loop does nothing, so the message is lost.
        fun log(priority: Int, tag: String, message: String) {
            for (tree in trees) {
                tree.log(priority, tag, message)
            }
        }
    }
}
