package util

object RangeUtils {
    /**
     * The value, raised to min or lowered to max when it lies outside them.
     */
    fun clamp(value: Long, min: Long, max: Long): Long = maxOf(min, minOf(value, max))
}
