/*
 * Handles connectivity broadcasts by saving the active network's type under "connectType", or -1
 * when there is no usable network. When a network is available, it submits TaskRunnable(0). When
 * none is, it resets the stored "ip" to "{}" and posts a sticky NetworkChangedEvent.
 */
package com.elmeren.traveler.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.elmeren.traveler.MyApplication
import model.selection.NetworkChangedEvent
import session.TaskExecutor
import app.session.TaskRunnable
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.internal.g_2

/**
 * Stores the current connection type and reacts to connectivity changes.
 */
open class NetworkReceiver : BroadcastReceiver() {
    final override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // A network that exists but is not available counts as disconnected.
        if (activeNetwork != null && activeNetwork.isAvailable) {
            // type is one of the ConnectivityManager TYPE_* constants.
            val connectType: Int = activeNetwork.type
            g_2.T(MyApplication.appContext, "connectType", connectType)
            TaskExecutor.instance.submitTask(TaskRunnable(0))
        } else {
            g_2.T(MyApplication.appContext, "connectType", -1)
            val preferences =
                MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0)
            val editor = preferences.edit()
            // "{}" replaces the saved value, and commit writes it synchronously before the event
            // is posted.
            editor.putString("ip", "{}")
            editor.commit()
            // A sticky post is kept by EventBus, so subscribers that register later still receive
            // the latest disconnect.
            EventBus.getDefault().postSticky(NetworkChangedEvent())
        }
    }
}
