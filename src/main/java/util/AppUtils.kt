/*
 * Helpers exposed as static methods for Java callers through @JvmStatic in the companion object.
 * The class itself extends HttpCallback.
 */
package util

import android.content.Context
import android.widget.Toast
import app.net.HttpCallback
import java.io.File

/**
 * Small helpers. As an HTTP callback it takes an answer that the app does not read (the device
 * report of logdeviceinfo).
 */
class AppUtils : HttpCallback() {
    companion object {
        @JvmStatic
        fun showToast(context: Context, message: String) {
            // A short toast. Like any Toast it must be made on a thread with a Looper, normally
            // the main thread.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * Deletes the directory with everything in it.
         */
        @JvmStatic
        fun deleteDir(dir: File): Boolean = dir.deleteRecursively()
    }
}
