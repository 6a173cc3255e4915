/*
 * Runs an Android app inside Robolectric and plays the part of the system around it. Robolectric
 * only records what the app asks for, such as activity and service starts, jobs and task removal.
 * So pumpUntil alternates looper runs with manage, which carries those requests out in the order a
 * TV would. The states map, filled by lifecycle callbacks, is what start and manage consult so
 * that no activity is paused or stopped twice. The activities list keeps every controller in start
 * order, and every query filters it. close tears everything down at the end.
 */
package host

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Dialog
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.time.Instant
import java.util.WeakHashMap

/**
 * The host's part of running the app under Robolectric, as a TV would: it sets the clock, launches
 * the launcher activity, starts the activities and services the app asks for, finishes what the
 * app finishes, delivers remote-control keys through the window, runs the main looper in step with
 * real time (network answers arrive on real threads), and reads the screen.
 */
class AppHost {
    /**
     * Read on each access, so it always names the application Robolectric set up for the current
     * test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers in start order. Destroyed ones stay in the list until close, so the loops in
     * manage never see indexes shift, and alive, top and front filter them out.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /** What the app started outside itself (the TV's settings, the package installer), oldest first. */
    val outside = mutableListOf<Intent>()
    /**
     * One controller per service class. A repeated start of the same class reuses it, so onCreate
     * runs once and only onStartCommand repeats.
     */
    val services = mutableMapOf<Class<*>, ServiceController<out Service>>()
    /**
     * Shared by all services and pre-incremented in startService, so the first start id handed out
     * is 1.
     */
    private var startId = 0
    // The app's task in the system's list (ActivityManager.getAppTasks).
    private var task = newTask()
    // Each activity's state as its callbacks report it (a plain Activity has no Lifecycle to ask).
    private val states = WeakHashMap<Activity, Lifecycle.State>()

    /**
     * Makes the activity manager's only app task. manage calls it again after the app removes its
     * task, so a later finishAndRemoveTask is seen as well.
     */
    private fun newTask() = ShadowAppTask.newInstance().also {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(it))
    }

    init {
        // A TV's clock tells the real time; Robolectric's starts at the epoch.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        // A TV has no touch screen: its windows are never in touch mode, so the first D-pad key
        // moves the focus instead of only leaving touch mode.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        // Installs from the app are not yet allowed (Robolectric keeps this across tests).
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        // The TV is on a network that reaches the internet.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The capability set holds only INTERNET and is registered for the current active network.
        // A check of that capability on the active network therefore passes.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // These callbacks see every activity, including ones this host did not start. Being weak,
        // the map drops an activity once it is collected.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, state: Bundle?) { states[a] = Lifecycle.State.CREATED }
            override fun onActivityStarted(a: Activity) { states[a] = Lifecycle.State.STARTED }
            override fun onActivityResumed(a: Activity) { states[a] = Lifecycle.State.RESUMED }
            override fun onActivityPaused(a: Activity) { states[a] = Lifecycle.State.STARTED }
            override fun onActivityStopped(a: Activity) { states[a] = Lifecycle.State.CREATED }
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
            override fun onActivityDestroyed(a: Activity) { states[a] = Lifecycle.State.DESTROYED }
        })
        // The system creates the content providers of the manifest with the process (androidx
        // startup's InitializationProvider starts ProcessLifecycleOwner); Robolectric does not.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        for (p in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            // create(p) hands over the manifest's ProviderInfo. A provider class that cannot be
            // loaded throws here and fails the constructor.
            Robolectric.buildContentProvider(Class.forName(p.name) as Class<ContentProvider>).create(p)
        }
    }

    /** Ends the run: destroys what is still alive, as the system does when the process ends. */
    fun close() {
        // Newest first. runCatching keeps one failing teardown from leaving the others alive.
        for (c in activities.reversed()) if (!c.get().isDestroyed) runCatching { c.pause().stop().destroy() }
        for (c in services.values) runCatching { c.destroy() }
        activities.clear()
        services.clear()
        // Runs whatever the teardown callbacks posted before the host is dropped.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Launches the launcher activity of the manifest, as the TV's launcher does. */
    fun launch(): Activity {
        // When getLaunchIntentForPackage finds no entry, it falls back to an explicit MAIN plus
        // LEANBACK_LAUNCHER intent for this package.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        // The !! ends the launch at once when no activity matches.
        val resolved = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // The copy keeps the action and categories but names the resolved class, because start
        // needs an explicit component.
        start(Intent(intent).setClassName(app, resolved.name))
        // Gives the first activity's posted work, and any activity it starts at once, time to run
        // before top() is read. The !! throws if the launched activity finished itself within that
        // time.
        pump(200)
        return top()!!
    }

    /** The activities not yet destroyed, oldest first. */
    fun alive(): List<Activity> = activities.map { it.get() }.filter { !it.isDestroyed }

    /** The activity in front: the newest one that is not finishing. */
    fun top(): Activity? = activities.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /** The controller of the activity in front. */
    private fun front() = top()?.let { t -> activities.first { it.get() === t } }

    /**
     * Only the single-top launch mode is honoured. Every other mode creates a new instance, as
     * standard does.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        // Only intents whose class loads reach this point, because manage routes the others to
        // outside.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // A singleTop activity already in front gets the intent instead of a second instance.
        val launchMode = app.packageManager.getActivityInfo(intent.component!!, 0).launchMode
        val front = front()
        if (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && front?.get()?.javaClass == cls) return run { front.newIntent(intent) }
        // As on a TV: the activity in front (a finishing one too) pauses, the new one is created,
        // started and resumed, and only then do the ones it covers stop, so that the app is never
        // without a started activity; one already paused or stopped is not paused or stopped again.
        val shown = activities.filter { !it.get().isDestroyed && state(it).isAtLeast(Lifecycle.State.STARTED) }
        // The pause happens before the new activity exists, so the old onPause precedes the new
        // onCreate. For example, with A resumed, A pauses, then B is created and resumed, and only
        // then does A stop.
        for (c in shown) if (state(c).isAtLeast(Lifecycle.State.RESUMED)) c.pause()
        // setup takes the new activity through create, start and resume to visible, with no saved
        // state.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        activities.add(controller)
        // The state is read again here. A covered activity that finished or stopped itself while
        // the new one was starting is not stopped twice.
        for (c in shown) if (state(c).isAtLeast(Lifecycle.State.STARTED)) c.stop()
    }

    /**
     * An activity whose callbacks have not fired yet counts as INITIALIZED. That is below STARTED,
     * so it is never paused or stopped here.
     */
    private fun state(c: ActivityController<out Activity>): Lifecycle.State = states[c.get()] ?: Lifecycle.State.INITIALIZED

    @Suppress("UNCHECKED_CAST")
    private fun startService(intent: Intent) {
        val cls = Class.forName(intent.component!!.className) as Class<Service>
        val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
        // withIntent sets the intent that startCommand passes on. Each start, new or repeated,
        // gets flags 0 and a fresh id.
        controller.withIntent(intent).startCommand(0, ++startId)
    }

    /** Does what the system does between two looper runs: starts, resumes and destroys. */
    private fun manage() {
        val shadowApp = shadowOf(app)
        while (true) {
            // Polls until the queue is empty, so starts that happen inside start() during setup
            // are drained in the same pass.
            val next = shadowApp.nextStartedActivity ?: break
            val cls = next.component?.className
            // An intent stays inside the app only when it names a class this process can load.
            // Implicit intents and other apps' components are recorded instead.
            if (cls != null && runCatching { Class.forName(cls) }.isSuccess) start(next)
            else {
                outside.add(next)
                println("host: outside the app, not started: ${next.action} ${next.dataString ?: ""}")
                // Only the unknown-sources screen for this very package is answered, by granting
                // the permission. Requests for any other package are just recorded.
                if (next.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES && next.data?.schemeSpecificPart == app.packageName) allowInstalls()
            }
        }
        while (true) {
            val next = shadowApp.nextStartedService ?: break
            // A service intent with no explicit component is dropped, because there is no class to
            // build.
            if (next.component != null) startService(next)
        }
        // The system's job scheduler runs the app's jobs (ACRA's report sender) at once.
        val jobs = app.getSystemService(JobScheduler::class.java)!!
        for (job in jobs.allPendingJobs) {
            // Cancelling before running means a job that schedules itself again from onStartJob
            // stays pending for the next manage, rather than being cancelled right after.
            jobs.cancel(job.id)
            runJob(job)
        }
        // The app finished and removed its task: the system ends the task's activities.
        if (shadowOf(task).isFinishedAndRemoved) {
            // Marks every activity as finishing, so the loop below destroys them all in start
            // order.
            for (c in activities) if (!c.get().isFinishing) c.get().finish()
            task = newTask()
        }
        // Collected before the loop so that destroying one does not change what is being iterated.
        val finished = activities.filter { it.get().isFinishing && !it.get().isDestroyed }
        for (c in finished) {
            // True when this is the newest activity not yet destroyed, so another activity has to
            // come to the front in its place.
            val wasTop = c === activities.lastOrNull { !it.get().isDestroyed }
            val state = state(c)
            // The one under it restarts and resumes before the finishing one stops.
            if (state.isAtLeast(Lifecycle.State.RESUMED)) c.pause()
            // front() skips finishing activities. For example, when B finishes over A, B pauses, A
            // restarts and resumes, and then B stops and is destroyed. When every activity is
            // finishing, nothing restarts.
            if (wasTop) front()?.restart()?.resume()
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop()
            c.destroy()
        }
    }

    /**
     * The TV's screen for installing unknown apps, opened for this app, covers it; the viewer allows
     * installs from this app and comes back: the activity in front stops, then restarts.
     */
    private fun allowInstalls() {
        // With no activity in front, the permission stays off.
        val front = front() ?: return
        front.pause().stop()
        // The permission changes while the app is stopped, so its onRestart and onResume already
        // see the new value.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        println("host: installs from ${app.packageName} allowed, back to the app")
        front.restart().resume()
    }

    @Suppress("UNCHECKED_CAST")
    private fun runJob(job: JobInfo) {
        val cls = Class.forName(job.service.className) as Class<JobService>
        // Built through the platform constructor from the job's id and its two sets of extras. All
        // other arguments are null or false.
        val params = JobParameters(null, null, job.id, job.extras, job.transientExtras, null, 0, false, false, false, null, null, null)
        // A new service instance for each job. The job is only started: nothing waits for
        // jobFinished or calls onStopJob.
        Robolectric.buildService(cls).create().get().onStartJob(params)
    }

    /** The TV's home screen comes to the front: the app's activity in front pauses and stops. */
    fun leave() {
        // Only the front activity pauses and stops. The ones under it were already stopped when it
        // covered them.
        front()?.pause()?.stop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper for [millis] of real time, the fake clock keeping pace. */
    fun pump(millis: Long) {
        pumpUntil(millis) { false }
    }

    /** Runs the main looper until [condition] holds or [millis] of real time pass. */
    fun pumpUntil(millis: Long, condition: () -> Boolean): Boolean {
        // A monotonic deadline in nanoseconds; for example, 1500 ms gives now plus 1,500,000,000
        // ns.
        val end = System.nanoTime() + millis * 1_000_000
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            looper.idle()
            // manage carries out what the messages just run asked the system for.
            manage()
            // The condition is checked before the deadline, so it is tried at least once even with
            // 0 ms.
            if (condition()) return true
            if (System.nanoTime() > end) return false
            // The real sleep lets network threads deliver their answers. Moving the fake clock the
            // same 10 ms keeps delayed messages falling due as they would in real time.
            Thread.sleep(10)
            looper.idleFor(Duration.ofMillis(10))
        }
    }

    /** The showing dialog in front, if any. */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** Sends a key as the remote does: DOWN then UP through the window in front. */
    fun press(keyCode: Int) = key(keyCode, 0)

    /** Holds a key as the remote does, past the long-press time, then lets it go. */
    fun hold(keyCode: Int) = key(keyCode, 1000)

    private fun key(keyCode: Int, heldMillis: Long) {
        // A window with FLAG_NOT_FOCUSABLE (a loading spinner) never gets keys: they go to the one below.
        // A dialog of an activity that another one now covers is behind it, and gets none either.
        val focusable = ShadowDialog.getShownDialogs().lastOrNull {
            // The newest showing, focusable dialog that belongs to no activity or to the front one
            // takes the key, as the topmost focused window would.
            it.isShowing && it.window!!.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 &&
                (it.ownerActivity == null || it.ownerActivity === top())
        }
        // Without such a dialog the key goes to the front activity. top()!! fails when no activity
        // is in front.
        val root = focusable?.window?.decorView ?: top()!!.window.decorView
        val viewRoot = root.viewRootImpl
        // The window gets focus first, so the view root routes the key to its focused view. The
        // idle runs the work that focus change posts.
        viewRoot.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        // Both events share one down time, as a real press does. The UP's event time is read after
        // the hold, so a held key spans the time of its pump.
        val down = SystemClock.uptimeMillis()
        viewRoot.dispatchInputEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0))
        // The pump lets the long-press timeout fire during the hold, and it also runs manage.
        if (heldMillis > 0) pump(heldMillis)
        viewRoot.dispatchInputEvent(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // Activities started or finished by the key are handled at once.
        manage()
    }

    /** Saves the whole screen as a PNG: the top activity, then each showing dialog over it, centred. */
    fun screenshot(file: File) {
        // Without an activity in front, no file is written.
        val decor = top()?.window?.decorView ?: return
        // A decor that has not been laid out has size 0, which createBitmap rejects. Hence the
        // floor of 1.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        // Every showing dialog, oldest first and including those of covered activities, is drawn
        // centred. For example, a 600x400 dialog on a 1920x1080 screen is moved to (660, 340).
        for (d in ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            val v = d.window!!.decorView
            canvas.save()
            canvas.translate((bitmap.width - v.width) / 2f, (bitmap.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The top activity, its focused view, and any dialog or toast. */
    fun describe(): String {
        val sb = StringBuilder()
        val top = top()
        sb.append("activity: ").append(top?.javaClass?.simpleName)
        // Focus is searched in the front dialog when one shows, and otherwise in the activity.
        val focus = (dialog()?.window?.decorView ?: top?.window?.decorView)?.findFocus()
        sb.append("\nfocus: ").append(focus?.let { viewName(it) })
        dialog()?.let { d ->
            sb.append("\ndialog: ").append(d.javaClass.simpleName)
            texts(d.window!!.decorView).takeIf { it.isNotEmpty() }?.let { sb.append(" ").append(it) }
        }
        // Reports the latest toast shown in this test, whether or not it is still on screen.
        ShadowToast.getTextOfLatestToast()?.let { sb.append("\ntoast: ").append(it) }
        return sb.toString()
    }

    private fun viewName(v: View): String {
        // getResourceEntryName throws for ids with no resource entry, and runCatching turns that
        // into no id. A result looks like TextView #title "News".
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }
        return v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: "")
    }

    private fun texts(v: View): List<String> {
        // Views that are not visible are skipped along with all their children.
        if (v.visibility != View.VISIBLE) return emptyList()
        // A TextView's own text is taken and the search stops there.
        if (v is TextView) return listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        // Groups are walked depth first in child order, so the texts come out in hierarchy order.
        if (v is android.view.ViewGroup) return (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        return emptyList()
    }
}
