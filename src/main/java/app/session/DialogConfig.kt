/*
 * Throttles an action by time since boot. One instance holds the start of the current interval, so
 * every caller of isEnabled on that instance shares one gate. Both builders only carry values into
 * the constructor, and build exists only on DialogConfigBuilder.
 */
package app.session

import android.os.SystemClock

/**
 * Lets an action through at most once per interval: isEnabled is true, and starts a new interval,
 * when the last interval has passed. Built from a DialogConfigBuilder (intervalMillis, else
 * duration) or a Builder (duration).
 */
class DialogConfig private constructor(private val intervalMillis: Long) {
    /**
     * Zero means no interval has started yet, so the first call always passes.
     */
    private var lastMillis = 0L

    /**
     * An intervalMillis of 0 or less falls back to duration. If both are 0, now - lastMillis < 0
     * never holds, so every call passes.
     */
    constructor(builder: DialogConfigBuilder) :
        this(if (builder.intervalMillis > 0) builder.intervalMillis else builder.duration)

    constructor(builder: Builder) : this(builder.duration)

    @Synchronized
    fun isEnabled(): Boolean {
        // Example: interval 500 and last 1000. A call at 1400 returns false and leaves last as it
        // is. A call at 1500 returns true and moves last to 1500, so rejected calls never extend
        // the wait.
        val now = SystemClock.elapsedRealtime()
        if (lastMillis != 0L && now - lastMillis < intervalMillis) return false
        lastMillis = now
        return true
    }

    class DialogConfigBuilder {
        var type = 0
        var duration = 0L
        var mode = 0
        var intervalMillis = 0L

        fun build() = DialogConfig(this)
    }

    class Builder {
        var alpha = 0
        var duration = 0L
    }
}
