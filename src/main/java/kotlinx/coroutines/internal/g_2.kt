package kotlinx.coroutines.internal

import android.content.Context
import android.util.Base64
import android.view.View
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The app's preferences (traveler_cfg_data): S stores a string, T stores a serializable value
 * (a tag, a channel, a number) and G reads it back, or null when none is stored. An instance is
 * the event that SearchKeyDialog posts when the search key closes it.
 */
class g_2 {
    companion object {
        private const val PREFS = "traveler_cfg_data"

        @JvmStatic
        fun S(context: Context, key: String, value: String?) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit()
        }

        @JvmStatic
        fun T(context: Context, key: String, value: Any?) {
            val bytes = ByteArrayOutputStream()
            ObjectOutputStream(bytes).use { it.writeObject(value) }
            S(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
        }

        @JvmStatic
        fun G(context: Context, key: String): Any? {
            val text = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null)
                ?: return null
            return ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use { it.readObject() }
        }

        /** The guide page's grid, under its time line, takes the focus (ProgramGuideScrollRunnable). */
        @JvmStatic
        fun E(timelineRow: View, grid: View) {
            grid.requestFocus()
        }
    }
}
