/*
 * Sets up app-wide services for the process: crash reporting is configured in attachBaseContext,
 * which runs before onCreate, and onCreate then stores the application context in a static field,
 * runs AppBootstrap, registers the ThreeTen zone rules initializer, adds a log tree and gives Seq
 * the context. It also observes the whole process lifecycle, logging each event and calling
 * SessionCleaner.releaseAll when the app stops. ContextHolder.getAppContext and appContext both
 * read the static context, which is only usable after onCreate has assigned it.
 */
package com.elmeren.traveler

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import util.AppBootstrap
import com.elmeren.traveler.inject.InjectionApplication
import go.Seq
import logging.AppLogger
import logging.LogTree
import org.threeten.bp.zone.ZoneRulesInitializer
import app.session.SessionCleaner
import threeten.InitState
import threeten.ThreeTenInitializer
import util.AppUtils
import com.google.heatlive.R
import org.acra.config.httpSender
import org.acra.ktx.initAcra

class MyApplication : InjectionApplication() {

    /**
     * Because this runs before onCreate, crash reporting is already in place if anything in
     * onCreate throws.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Crash reports: ACRA's HTTP sender posts them to the report address (settings.xml).
        initAcra {
            httpSender { uri = base.getString(R.string.report_url) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // This is assigned before AppBootstrap.init so that any code reached from bootstrap can
        // read it; a read before this line throws UninitializedPropertyAccessException.
        context = applicationContext
        // If the first init throws, AppUtils.deleteDir is called on filesDir and init is retried
        // once; an exception from the retry is not caught.
        try {
            AppBootstrap.init(this)
        }catch (e: Exception){
            AppUtils.deleteDir(filesDir)
            AppBootstrap.init(this)
        }
        // Register the zone rules initializer once per process
        if (!InitState.initialized.getAndSet(true)) {
            val initializer = ThreeTenInitializer(this)
            // Registering is refused once ZoneRulesInitializer has already run, and when another
            // initializer was set first: both throw IllegalStateException.
            ZoneRulesInitializer.setInitializer(initializer)
        }
        // A new LogTree is added on each onCreate call.
        AppLogger.root.trees.add(LogTree())
        Seq.setContext(this)

        // Logging process lifecycle events
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                AppLogger.log("onCreate")
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                AppLogger.root.log(Log.INFO, "onResume")
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                AppLogger.root.log(Log.INFO, "onPause")
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                AppLogger.root.log(Log.INFO, "onStart")
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                // Sessions are released before the stop is logged.
                SessionCleaner.releaseAll()
                AppLogger.root.log(Log.INFO, "onStop")
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                AppLogger.root.log(Log.INFO, "onDestroy")
            }
        })
    }


    /**
     * This reads the same lateinit field as appContext, so calling it before onCreate throws.
     */
    class ContextHolder {
        companion object {
            fun getAppContext(): Context {
                return context
            }
        }
    }

    companion object {
        /**
         * The field holds the application context, never an Activity.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        /**
         * The application context under the name most of the app reads; the same object as context.
         */
        @JvmStatic
        val appContext: Context
            get() = context
    }
}
