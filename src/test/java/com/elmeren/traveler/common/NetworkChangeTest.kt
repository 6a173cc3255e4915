package com.elmeren.traveler.common

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.content.Context
import backend.BackendServer
import com.alibaba.fastjson.JSON
import com.elmeren.traveler.page.LoginActivity
import kotlinx.coroutines.internal.g_2
import model.selection.NetworkChangedEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import testing.AppTestBase

class NetworkChangeTest : AppTestBase() {
    private val cm get() = host.app.getSystemService(ConnectivityManager::class.java)!!
    private val ip get() = host.app.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE).getString("ip", null)

    /** The TV's network: [type] connected and reaching the internet, or none; the system tells the app. */
    private fun network(type: Int?) {
        shadowOf(cm).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
        val caps = type?.let { ShadowNetworkCapabilities.newInstance() }
        caps?.let { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * The network drops and comes back (Wi-Fi) on a screen of the app: the receiver stores the
     * connection type, asks the IP lookup (the fixed address fails here, the setting answers),
     * stores the answer and tells the app (the sticky event the menu page shows it from).
     */
    @Test
    fun networkReturnStoresTheLookupAndTellsTheApp() {
        startUntil { host.top() is LoginActivity }
        network(null)
        host.pump(100)
        assertEquals("{}", ip)
        assertEquals(-1, g_2.G(host.app, "connectType"))
        EventBus.getDefault().removeStickyEvent(NetworkChangedEvent::class.java)
        val lookups = BackendServer.requests().count { it.name == "json" }

        network(ConnectivityManager.TYPE_WIFI)
        assertTrue(host.pumpUntil(10_000) { EventBus.getDefault().getStickyEvent(NetworkChangedEvent::class.java) != null })
        assertEquals(lookups + 1, BackendServer.requests().count { it.name == "json" })
        assertEquals("127.0.0.1", JSON.parseObject(ip).getString("query"))
        assertEquals(ConnectivityManager.TYPE_WIFI, g_2.G(host.app, "connectType"))
    }
}
