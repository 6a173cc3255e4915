/*
 * Returns the app's static state to what a new process would hold, so each test starts with a
 * clean app. reset first drains background work, so nothing posts into singletons that are about
 * to be cleared. It then clears Koin, EventBus, the player singletons and the helper flags, waits
 * out the LivePlayHelper timer, stops TVCore and closes the store. Last, it resets the androidx
 * startup and process-lifecycle statics. bind runs at the start of each test and points
 * LegacyDbReader's static database paths at the new app's folder.
 */
package testing

import android.content.Context
import app.net.ApiClient
import app.session.AppTasks
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.page.dialog.ActionBarDialogHelper
import com.elmeren.traveler.page.dialog.LoadingDialogHelper
import com.elmeren.traveler.player.LibtvcarManager
import com.elmeren.traveler.player.LivePlayHelper
import com.elmeren.traveler.player.PlayerManager
import com.elmeren.traveler.player.TvEngineManager
import com.tvbus.engine.TVCore
import data.db.BoxQueryRepository
import data.db.LegacyDbReader
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.koin.core.context.stopKoin
import util.AppBootstrap
import java.util.concurrent.ThreadPoolExecutor

/**
 * The app keeps singletons in static fields; Robolectric keeps one class loader for all tests, so
 * each test ends by dropping them, as a new process would start without them.
 */
object StaticState {
    fun reset() {
        drain()
        stopKoin()
        // EventBus.getDefault creates a new instance when this static field is null, so the next
        // app registers on a fresh bus.
        val defaultBus = org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance")
        defaultBus.isAccessible = true
        defaultBus.set(null, null)
        // The player's singletons and what they keep (the channel last played, the dialogs shown).
        for (c in listOf(PlayerManager::class.java, TvEngineManager::class.java, LibtvcarManager::class.java)) {
            // Each of these classes keeps its singleton in a static field named "instance", and
            // null makes the next getInstance build a new one.
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        Config.instance = null
        logging.AppLogger.root.trees.clear() // each app plants its log tree
        // LivePlayHelper's holder is not cleared, so the fields the next app reads are set back by
        // hand.
        LivePlayHelper.InstanceHolder.instance.firstPlay = true
        LoadingDialogHelper.InstanceHolder.INSTANCE.dialog = null
        ActionBarDialogHelper.InstanceHolder.instance.dialog = null
        // Nothing of this test's main screen plays on into the next: the pending switch and the engine stop.
        val helper = LivePlayHelper.InstanceHolder.instance
        (LivePlayHelper::class.java.getDeclaredField("pendingTask").apply { isAccessible = true }.get(helper) as java.util.TimerTask?)?.cancel()
        // A switch already running on the helper's timer (real time) ends before the store closes.
        val timer = LivePlayHelper::class.java.getDeclaredField("scheduler").apply { isAccessible = true }.get(helper) as java.util.Timer
        // The Timer runs its tasks one at a time on one thread. This no-op task therefore runs
        // only after any switch already on that thread ends, and the wait gives up after 5 s.
        val idle = java.util.concurrent.CountDownLatch(1)
        timer.schedule(object : java.util.TimerTask() { override fun run() = idle.countDown() }, 0)
        idle.await(5, java.util.concurrent.TimeUnit.SECONDS)
        TVCore.getInstance().stop()
        // The repository holds the boxes of this test's store, which closes with it.
        BoxQueryRepository.instance = null
        AppBootstrap.store.close()
        // ACRA (MyApplication) made itself the crash handler of this app only.
        Thread.setDefaultUncaughtExceptionHandler(null)
        // androidx.startup runs each initializer once per AppInitializer: a new app gets a new one.
        androidx.startup.AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // ProcessLifecycleOwner is one for the process: it starts again as in a new process.
        val owner = ProcessLifecycleOwner.get()
        fun field(name: String) = ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }
        // A new registry, zero counters and both sent flags set to true match an owner that has
        // just been created, so the next app's activities take it from created to started again.
        field("registry").set(owner, LifecycleRegistry(owner))
        for (name in listOf("startedCounter", "resumedCounter")) field(name).setInt(owner, 0)
        for (name in listOf("pauseSent", "stopSent")) field(name).setBoolean(owner, true)
    }

    /**
     * Ends the app's background work (startup tasks, backend calls) before the next test, which
     * would otherwise receive the events it posts.
     */
    private fun drain() {
        // The pool and the HTTP dispatcher are polled together, because a finished task can start
        // a call and a finished call can queue a task.
        val pool = AppTasks::class.java.getDeclaredField("pool").apply { isAccessible = true }.get(AppTasks.instance) as ThreadPoolExecutor
        val calls = ApiClient.instance.client.dispatcher
        val end = System.currentTimeMillis() + 20_000
        var quiet = 0
        // Five quiet checks in a row, about 50 ms, count as idle. Any busy check sets quiet back
        // to 0, and the loop stops anyway after 20 s.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            // Every round cancels all calls, including calls started since the last round.
            calls.cancelAll()
            quiet = if (pool.activeCount == 0 && calls.runningCallsCount() == 0) quiet + 1 else 0
            Thread.sleep(10)
        }
        ApiClient.instance.client.connectionPool.evictAll() // a new process has no open connections
    }

    /** LegacyDbReader reads its database paths once a process; each test's app has its own folder. */
    fun bind(app: Context) {
        // The paths are written through Unsafe, at each static field's base and offset.
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        // This read makes the class initialize before the writes, so its initializer runs first
        // and cannot replace the paths written below.
        LegacyDbReader.otherDbPath // initializes the class first
        for ((field, db) in listOf("otherDbPath" to "other.db", "epgDbPath" to "epg.db", "vodDbPath" to "vod.db")) {
            val f = LegacyDbReader::class.java.getDeclaredField(field)
            // getDatabasePath puts each file in the current app's databases folder, for example
            // other.db.
            unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), app.getDatabasePath(db).path)
        }
    }
}
