/*
 * A single Robolectric test that plays a scripted TV session through AppHost. It starts the
 * backend, launches the app and lets it settle. Then it sends one key per step, with a screenshot
 * and a description after the start and after each key. All settings come from system properties
 * read at the start. The backend is stopped in finally, even when a key fails.
 */
package host

import android.view.KeyEvent
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the backend stand-in and the app from its launcher activity on a 1920x1080 TV,
 * then delivers the remote-control keys given in -Dkeys (names of KeyEvent.KEYCODE_*, e.g.
 * "DPAD_DOWN DPAD_CENTER 1 2 BACK"; hold:DPAD_CENTER holds OK past the long-press time), one at a
 * time with the looper run between them. After the start and after each key it saves a screenshot
 * in -Dshots (default target/shots) and prints the top activity, its focused view and any dialog
 * or toast. Run through ./start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        val shots = File(System.getProperty("shots") ?: "target/shots")
        // Keys may be separated by spaces or commas. Empty pieces are dropped, so an unset
        // property means no keys at all.
        val keys = (System.getProperty("keys") ?: "").split(' ', ',').filter { it.isNotBlank() }
        // How long the app runs after launch before the first shot, 8000 ms by default. A value
        // that is not a number throws.
        val settle = (System.getProperty("settle") ?: "8000").toLong()
        val host = AppHost()
        BackendServer.start()
        try {
            host.launch()
            host.pump(settle)
            show(host, File(shots, "00-start.png"), "start")
            keys.forEachIndexed { i, name ->
                // hold:NAME holds the key past the long-press time, as a remote does.
                val held = name.startsWith("hold:")
                // hold:DPAD_CENTER becomes KEYCODE_DPAD_CENTER. A misspelt name stops the run at
                // that key.
                val code = KeyEvent.keyCodeFromString("KEYCODE_" + name.removePrefix("hold:"))
                require(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key $name" }
                if (held) host.hold(code) else host.press(code)
                // Each key is followed by 1500 ms so that the app's answers arrive before the
                // shot.
                host.pump(1500)
                // Shots are numbered from 01 after the start shot, with colons replaced. For
                // example, a third key hold:BACK gives 03-hold-BACK.png.
                show(host, File(shots, "%02d-%s.png".format(i + 1, name.replace(':', '-'))), name)
            }
        } finally {
            BackendServer.stop()
        }
    }

    private fun show(host: AppHost, file: File, step: String) {
        host.screenshot(file)
        println("== $step -> $file\n${host.describe()}")
    }
}
