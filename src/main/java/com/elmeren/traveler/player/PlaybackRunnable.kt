package com.elmeren.traveler.player

import android.app.Activity
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.page.dialog.LoadingDialogHelper

/**
 * kind 5 hands a live channel's engine address to TVCore, on the main looper: the loading dialog
 * shows over the player's activity and the engine restarts on the address ("-1", no address, takes
 * TvEngineManager's error path). TvCoreListener plays the playlist the engine then prepares.
 */
class PlaybackRunnable(private val kind: Int, private val url: String, private val channel: ChannelBean) : Runnable {
    override fun run() {
        when (kind) {
            5 -> {
                val context = PlayerManager.getInstance().playerView?.context
                if (context is Activity) {
                    LoadingDialogHelper.InstanceHolder.INSTANCE.show(context)
                }
                val engine = TvEngineManager.getInstance()
                engine.serverUrl = url
                engine.restartPlayback()
            }
        }
    }
}
