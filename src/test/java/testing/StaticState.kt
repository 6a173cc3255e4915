package testing

import org.koin.core.context.stopKoin

/**
 * The app keeps singletons in static fields; Robolectric keeps one class loader for all tests, so
 * each test ends by dropping them, as a new process would start without them.
 */
object StaticState {
    fun reset() {
        stopKoin()
        val defaultBus = org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance")
        defaultBus.isAccessible = true
        defaultBus.set(null, null)
    }
}
