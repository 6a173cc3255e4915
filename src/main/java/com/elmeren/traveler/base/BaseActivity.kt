/*
 * Base activity that gives subclasses a fixed start-up order: onCreate sets the layout from
 * getLayoutId, then calls initViews, then initData, and only after that registers the network and
 * Home-key receivers. If the instance is a MainActivity, it is also registered with the default
 * EventBus. onDestroy undoes each registration before calling super.onDestroy.
 */
package com.elmeren.traveler.base

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elmeren.traveler.common.HomeWatcherReceiver
import com.elmeren.traveler.common.NetworkReceiver
import com.elmeren.traveler.page.MainActivity
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate after initViews and initData, so reading it from those two methods
     * throws.
     */
    lateinit var networkReceiver: NetworkReceiver
    var homeWatcherReceiver: HomeWatcherReceiver? = null


    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
        initData()
        networkReceiver = NetworkReceiver()
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // 注册EventBus
        if (this is MainActivity) {
            // Only MainActivity is registered, and the matching check in onDestroy unregisters it.
            EventBus.getDefault().register(this)
        }

        // 注册监听HOME键的广播接收器
        homeWatcherReceiver = HomeWatcherReceiver()
        registerReceiver(homeWatcherReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on onCreate having completed.
        unregisterReceiver(networkReceiver) // 确保在Activity销毁时取消注册广播接收器
        // 注销EventBus
        if (this is MainActivity) {
            EventBus.getDefault().unregister(this)
        }

        // 注销广播接收器
        homeWatcherReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

}
