/*
 * Drives the menu page's IP line through a connectivity change. The test opens the centre panel's
 * menu through CenterTestBase and counts the IP lookups the backend has recorded. network() then
 * sets a connected network of the given type with the internet capability through Robolectric
 * shadows and sends the connectivity broadcast. The page must end up showing the address with a W,
 * after exactly one more lookup.
 */
package com.elmeren.traveler.common

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.widget.TextView
import backend.BackendServer
import com.elmeren.traveler.page.center.CenterTestBase
import com.google.heatlive.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

class NetworkChangeTest : CenterTestBase() {
    private val cm get() = host.app.getSystemService(ConnectivityManager::class.java)!!

    /** The TV's network: [type] connected and reaching the internet; the system tells the app. */
    private fun network(type: Int) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The shadow setters send nothing themselves; without this broadcast the receiver never
        // hears of the change.
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * The TV joins a Wi-Fi network while the menu page is open: the receiver stores the connection
     * type and asks the IP lookup (the fixed address fails here, the setting answers), and the page
     * shows the address with the connection.
     */
    @Test
    fun networkChangeShowsOnTheMenuPage() {
        openMenu()
        val ipText = main.findViewById<TextView>(R.id.tv_fragment_menu_ip)
        waitFor { ipText.isShown }
        // Counted just before the change, so lookups made during start-up are left out; the last
        // assertion wants exactly one more than this.
        val lookups = BackendServer.requests().count { it.name == "json" }
        network(ConnectivityManager.TYPE_WIFI)
        // The W after the address goes with the Wi-Fi type set above.
        waitFor { ipText.text.toString() == "IP:127.0.0.1 W" }
        assertEquals(lookups + 1, BackendServer.requests().count { it.name == "json" })
    }
}
