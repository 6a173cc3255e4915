/*
 * Formats times with a new SimpleDateFormat on every call, since that class keeps mutable state
 * and is not thread-safe. Zone and locale come from the device.
 */
package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * formatTime multiplies by 1000L, so the result is a Long before the product can overflow an Int.
 * For example, 1700000000 seconds becomes 1700000000000 ms rather than a wrapped negative number.
 */
object TimeFormatter {
    /** A time in seconds since the epoch as HH:mm; null gives an empty text. */
    @JvmStatic
    fun formatTime(seconds: Int?): String =
        if (seconds == null) "" else SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(seconds * 1000L))
}

/** A date in the given SimpleDateFormat pattern, in the device's locale. */
fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
