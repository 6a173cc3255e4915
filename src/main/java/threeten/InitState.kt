/*
 * A single AtomicBoolean per process that starts false. Because it is atomic, one compareAndSet
 * can claim it across threads.
 */
package threeten

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Set once the zone rules initializer is registered, so it is registered once per process.
 */
object InitState {
    @JvmField
    val initialized = AtomicBoolean()
}
