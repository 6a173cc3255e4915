/*
 * Tests the splash screen's start-up chain step by step: network check, IP lookup with region and
 * clock checks, backend discovery, device login behind the trial switch, and loading resources
 * with a stored token. Each test shapes the backend's data or the shadowed connectivity before
 * startUntil runs the app. It then reads the backend's requests by name, the traveler_cfg_data
 * preferences, the dialog's message and the activity started. Buttons are pressed either by focus
 * and CENTER, which goes through the dialog's key handling, or by performClick when only the next
 * started activity's action is wanted.
 */
package com.elmeren.traveler.page

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.widget.TextView
import backend.BackendServer
import com.alibaba.fastjson.JSON
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.common.LiveService
import com.google.heatlive.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import testing.AppTestBase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The splash screen's startup chain, from the launcher to GET_RESOURCE, on the backend stand-in. */
class SplashActivityTest : AppTestBase() {

    private fun prefs() = host.app.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
    private fun received(name: String) = BackendServer.requests().filter { it.name == name }
    /**
     * Null when no dialog shows, so it can serve directly as a startUntil condition.
     */
    private fun message() = host.dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Presses CENTER on a button of the splash dialog (the TV's focus, which the app asks for). */
    private fun click(button: Int) {
        (host.dialog() as AlertDialog).getButton(button).requestFocus()
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** The intent of the next activity the app started, before the host takes it. */
    private fun clickAndGetStarted(button: Int): String? {
        (host.dialog() as AlertDialog).getButton(button).performClick()
        // Runs the work the click posted, so the activity start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Null when the click started no activity.
        return shadowOf(host.app).nextStartedActivity?.action
    }

    private fun setOnline(online: Boolean) {
        val cm = host.app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        // Online only means the active network has the internet capability; offline is the same
        // network with an empty capability set.
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The stand-in's IP lookup answers with [key] set to [value]. */
    private fun setIp(key: String, value: Any) {
        // Reads, changes and writes back the whole data set, so the change holds for every lookup
        // the app makes after this.
        val data = BackendServer.data()
        data.getJSONObject("ip")[key] = value
        BackendServer.setData(data)
    }

    /**
     * Formats now shifted by days at 86,400,000 ms per day, with a numeric zone offset; -3.1 days
     * is 74.4 hours earlier.
     */
    private fun clockOffBy(days: Double) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        .format(Date(System.currentTimeMillis() + (days * 86_400_000).toLong()))

    // Job 1: no network.
    @Test
    fun noNetworkDialogRetriesTheCheck() {
        setOnline(false)
        startUntil { message()?.startsWith("Unable to access the Internet") == true }
        val first = host.dialog()
        // Each retry while still offline must close the dialog and show a new one, which the
        // identity check below holds.
        click(AlertDialog.BUTTON_NEGATIVE) // TRY AGAIN, still offline
        assertTrue(message()!!.startsWith("Unable to access the Internet"))
        assertTrue(first !== host.dialog())
        setOnline(true)
        click(AlertDialog.BUTTON_NEGATIVE)
        // A recorded IP lookup shows the network check passed and the chain moved on.
        assertTrue(host.pumpUntil(20_000) { received("json").isNotEmpty() })
    }

    @Test
    fun noNetworkDialogOpensNetworkSettingsAndBackClosesTheSplash() {
        setOnline(false)
        startUntil { host.dialog() != null }
        assertEquals(Settings.ACTION_WIFI_SETTINGS, clickAndGetStarted(AlertDialog.BUTTON_POSITIVE))
        assertNull(host.dialog())
        val splash = host.top() as SplashActivity
        // Calling onResume by hand plays the return from the Wi-Fi settings, which runs the
        // network check again.
        splash.onResume() // back from the settings, still offline
        host.pump(100)
        (host.dialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus()
        // Back with the retry button focused must finish the splash rather than retry.
        host.press(KeyEvent.KEYCODE_BACK)
        assertTrue(splash.isFinishing)
    }

    // Job 2: region and clock.
    @Test
    fun lookupAnswerIsStoredAndTheStartGoesOn() {
        startUntil { received("apkupdata").isNotEmpty() }
        // Exactly one lookup for the whole start.
        assertEquals(1, received("json").size)
        // The lookup's answer is stored as JSON under ip; US is the country in the backend's
        // default data.
        assertEquals("US", JSON.parseObject(prefs().getString("ip", null)).getString("countryCode"))
    }

    @Test
    fun clockMoreThanThreeDaysOffStopsWithTheDateDialog() {
        // 3.1 days behind is past the three-day limit, so the chain stops.
        setIp("currentTime", clockOffBy(-3.1))
        startUntil { message()?.startsWith("Please make sure your device Date and Time") == true }
        // A rejected answer is not stored.
        assertNull(prefs().getString("ip", null))
        assertEquals(Settings.ACTION_DATE_SETTINGS, clickAndGetStarted(AlertDialog.BUTTON_POSITIVE))
        (host.top() as SplashActivity).onResume()
        // With the clock still off, the resumed check shows the dialog again.
        host.pumpUntil(10_000) { host.dialog() != null }
        // 2.9 days ahead is inside the limit, so the retry goes on to the update check.
        setIp("currentTime", clockOffBy(2.9))
        click(AlertDialog.BUTTON_NEGATIVE) // TRY AGAIN
        assertTrue(host.pumpUntil(20_000) { received("apkupdata").isNotEmpty() })
        assertNull(host.dialog())
    }

    @Test
    fun chinaIsRefusedWithTheFallbackAddress() {
        setIp("countryCode", "CN")
        startUntil { host.dialog() != null }
        // The refusal message shows the address in parentheses, here 127.0.0.1.
        assertEquals("Sorry, the service is not available in your region.\nIP: (127.0.0.1)", message())
        assertNull(prefs().getString("ip", null))
        val splash = host.top()!!
        click(AlertDialog.BUTTON_NEGATIVE) // EXIT
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedLookupAndNoBackendAnsweringTellTheUser() {
        // A lookup answering status fail counts as no usable answer and gets the
        // network-information message.
        BackendServer.setData(BackendServer.data().fluentPut("ip", mapOf("status" to "fail", "message" to "reserved range")))
        startUntil { host.dialog() != null }
        assertEquals("Unable to get the network information, please check the network and try again.", message())
        assertNull(prefs().getString("ip", null))
        host.dialog()!!.dismiss()
        // With the server stopped, no backend candidate can answer.
        BackendServer.stop()
        try {
            // Posting GET_BASE_URL on the EventBus re-enters the chain directly at backend
            // discovery.
            EventBus.getDefault().post(LoadInfoEvent(LoadInfo.GET_BASE_URL))
            assertTrue(host.pumpUntil(30_000) { host.dialog() != null })
        } finally {
            // Restarted in finally, even if the wait fails, so later tests find the server
            // running.
            BackendServer.start()
        }
        assertEquals("Unable to connect to the server, please check the network and try again.", message())
        // No candidate answered, so no base URL is kept.
        assertNull(Config.getInstance().baseUrl)
    }

    // Job 3: backend discovery.
    @Test
    fun firstBackendThatAnswersBecomesTheBaseUrlOnce() {
        startUntil { received("apkupdata").isNotEmpty() }
        val candidates = host.app.resources.getStringArray(R.array.backend_candidates)
        // The base URL must be one of the backend_candidates array's entries.
        assertTrue(Config.getInstance().baseUrl in candidates)
        // The extra second lets a second discovery, if one ran, repeat the update check; one
        // apkupdata means discovery ran once.
        host.pump(1000)
        assertEquals(1, received("apkupdata").size)
    }

    // Job 4: device login, behind the trial check.
    @Test
    fun trialSwitchedOnLogsTheDeviceInAndGetsTheUserInfo() {
        BackendServer.trialEnabled = true
        startUntil { received("userinfo").isNotEmpty() }
        // Waits for LiveService without asserting it; the token checks below don't depend on it.
        host.pumpUntil(5_000) { host.services.containsKey(LiveService::class.java) }
        val token = prefs().getString("token", null)
        assertNotNull(token)
        assertEquals(token, received("userinfo").single().token)
        assertNotNull(prefs().getString("userInfo", null))
    }

    @Test
    fun trialOffSendsTheDeviceToTheLoginScreen() {
        startUntil { host.top() is LoginActivity }
        // With the trial off, the trial login is sent with the id test and no token is stored.
        assertEquals("test", received("logintest").single().json.getString("id"))
        assertNull(prefs().getString("token", null))
    }

    @Test
    fun longSerialIsRefusedByGetinfoThenReportedAndTheTrialAsked() {
        // 48 characters. getinfo must take its id from characters 9 to 14 and its password from
        // the last eight, while logdeviceinfo reports the whole serial.
        val serial = "AAAAAAAA" + "123456" + "B".repeat(26) + "87654321"
        // Build.SERIAL is a static final field, so only reflection can set it.
        ReflectionHelpers.setStaticField(Build::class.java, "SERIAL", serial) // Robolectric's ShadowBuild resets it
        startUntil { host.top() is LoginActivity }
        val getinfo = received("getinfo").single().json
        assertEquals("123456", getinfo.getString("id"))
        assertEquals("87654321", getinfo.getString("password"))
        assertEquals(serial, received("logdeviceinfo").single().json.getString("sn"))
        // Trial availability is asked once through testable, and logintest is never sent.
        assertEquals(1, received("testable").size)
        assertTrue(received("logintest").isEmpty())
    }

    @Test
    fun expiredAccountIsRefusedWithItsMessage() {
        // Stores the expired account's token before the app starts.
        login("10001003")
        startUntil { host.top() is LoginActivity }
        assertEquals("The account has expired", ShadowToast.getTextOfLatestToast())
        assertNull(prefs().getString("token", null))
    }

    // Job 6: GET_RESOURCE.
    @Test
    fun storedTokenGoesToUserInfoAndStartsLiveService() {
        // A token stored before start skips device login: no logintest or getinfo is sent.
        val token = login()
        startUntil { host.services.containsKey(LiveService::class.java) }
        assertEquals(token, received("userinfo").single().token)
        assertTrue(received("logintest").isEmpty() && received("getinfo").isEmpty())
    }
}
