/*
 * Exercises the login screen on a fresh install with the trial off. Each test starts from
 * toTheLoginScreen, which runs the app until LoginActivity is on top, and enters account numbers
 * through logIn. It then checks the backend's recorded requests by name, the token kept in the
 * traveler_cfg_data preferences, and which screens are alive. Login and userinfo must carry the
 * typed account number and the stored token, and a login made over an earlier session must log
 * that session out with its own token.
 */
package com.elmeren.traveler.page

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.elmeren.traveler.common.LiveService
import com.google.heatlive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import testing.AppTestBase

/** The login screen, which a fresh install reaches when the trial is off. */
class LoginActivityTest : AppTestBase() {

    /**
     * Null until a login succeeds, which the refusal test relies on.
     */
    private fun token() = host.app.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE).getString("token", null)
    private fun received(name: String) = BackendServer.requests().filter { it.name == name }

    @Before
    fun toTheLoginScreen() {
        startUntil { host.top() is LoginActivity }
    }

    // Job 5.
    @Test
    fun accountNumberLogsInAndGetsTheUserInfo() {
        logIn("10001001")
        // Waits for LiveService to start, so the request checks below run after the login chain's
        // calls have been made.
        assertTrue(host.pumpUntil(20_000) { host.services.containsKey(LiveService::class.java) })
        assertEquals("10001001", received("login").single().json.getString("id"))
        assertEquals(token(), received("userinfo").single().token)
        assertTrue(received("logout").isEmpty())
        // The launcher behind the login screen and the login screen both open the main screen: one shows.
        assertTrue(host.pumpUntil(20_000) { host.top() is MainActivity })
        // Gives a second MainActivity time to appear before counting, so a duplicate screen would
        // be caught.
        host.pump(300)
        assertEquals(1, host.alive().count { it is MainActivity })
    }

    @Test
    fun emptyAndUnknownAccountNumbersAreRefused() {
        val failed = host.top()!!.findViewById<TextView>(R.id.tv_activity_login_failed)
        assertEquals(View.INVISIBLE, failed.visibility)
        logIn("")
        assertEquals(View.VISIBLE, failed.visibility)
        // The empty number is refused on the screen itself: no login request reaches the backend.
        assertTrue(received("login").isEmpty())
        host.press(KeyEvent.KEYCODE_DPAD_UP)
        logIn("99999999")
        assertTrue(host.pumpUntil(20_000) { ShadowToast.getTextOfLatestToast() == "The account does not exist" })
        // A refused account leaves no token stored.
        assertNull(token())
    }

    @Test
    fun loginLogsAnOlderSessionOut() {
        // login() first stores a token for 10001002; logIn then types 10001001 on the screen, and
        // that login must log the older token out.
        val older = login("10001002")
        logIn("10001001")
        assertTrue(host.pumpUntil(20_000) { received("userinfo").isNotEmpty() && received("logout").isNotEmpty() })
        assertEquals(older, received("logout").single().token)
        assertNotEquals(older, token())
    }

    @Test
    fun backArrowAtTheStartEndsTheApp() {
        host.top()!!.findViewById<View>(R.id.iv_activity_login_back).requestFocus()
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The message is host.describe(), so a failure shows what is still open.
        assertTrue(host.describe(), host.top() == null) // the app closed its screens
    }
}
