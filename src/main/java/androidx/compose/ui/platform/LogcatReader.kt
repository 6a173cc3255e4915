/*
 * Runs on its own thread whatever the kind, and blocks for as long as logcat keeps writing. Each
 * line is posted to the main looper, so the printer is only ever touched on the main thread.
 */
package androidx.compose.ui.platform

import android.os.Handler
import android.os.Looper
import com.elmeren.traveler.page.dialog.DebugPrinter
import java.io.IOException

/**
 * Kind 8 is the debug printer's own thread: it follows the app's log (logcat) and hands each line
 * to the printer's flowing log on the main thread. Lines that DebugDialog.appendFixed wrote to the
 * log under its "==================" tag are marked as copies. Where no log can be read, the thread
 * ends.
 */
class LogcatReader(
    private val printer: DebugPrinter,
    private val kind: Int
) : Runnable {
    override fun run() {
        val handler = Handler(Looper.getMainLooper())
        try {
            // Error output is merged into the same stream, so logcat's own complaints appear as
            // lines.
            val process = ProcessBuilder("logcat", "-v", "brief").redirectErrorStream(true).start()
            // Returns only when logcat's output ends. The second argument is true for lines
            // containing that tag.
            process.inputStream.bufferedReader().forEachLine { line ->
                handler.post { printer.logFlow(line, line.contains("==================")) }
            }
        } catch (e: IOException) {
            // No log to read: the flowing log stays empty.
        }
    }
}
