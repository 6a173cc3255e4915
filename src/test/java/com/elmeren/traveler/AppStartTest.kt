/*
 * Launches the app and checks that the splash screen is shown by MyApplication. It also checks
 * that the ObjectBox store is already open, and that the progress bar's value matches the LoadInfo
 * step whose tip is on screen.
 */
package com.elmeren.traveler

import android.widget.ProgressBar
import android.widget.TextView
import com.elmeren.traveler.page.LoadInfo
import com.elmeren.traveler.page.SplashActivity
import com.google.heatlive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTestBase
import util.AppBootstrap

class AppStartTest : AppTestBase() {

    /** The launcher opens the splash screen, whose bar and tip show the step the start is at. */
    @Test
    fun launcherShowsSplashWithStep() {
        val splash = host.launch()
        assertTrue(splash is SplashActivity)
        assertTrue(host.app is MyApplication)
        // Application start has already opened the store.
        assertTrue(!AppBootstrap.store.isClosed)
        val bar = splash.findViewById<ProgressBar>(R.id.pb_activity_splash)
        val tip = splash.findViewById<TextView>(R.id.tv_activity_splash_info).text.toString()
        // The current step is identified by its tip text and throws if no LoadInfo has that text.
        val step = LoadInfo.values().first { it.tips == tip }
        assertEquals(100, bar.max)
        // The bar runs from 0 to 100 and shows that step's percent.
        assertEquals(step.percent, bar.progress)
    }
}
