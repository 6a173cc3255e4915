/*
 * Lazily created singleton around the TVCore engine. Construction creates the PlaybackState and
 * registers a listener; with a base URL set, it also configures auth from the stored token,
 * selects running mode 1 and starts the BrSi service. restartPlayback stops the engine, then
 * either restarts serverUrl or, when that is "-1", posts two runnables, one at once on the main
 * looper and a Libtvcar runnable two seconds later.
 */
package com.elmeren.traveler.player

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.common.Config
import com.i18n.langs.BrSi
import com.tvbus.engine.TVCore

class TvEngineManager private constructor() {

    val tvCore: TVCore = TVCore.getInstance()
    var serverUrl: String? = null
    @JvmField val playbackState: PlaybackState

    init {
        this.playbackState = PlaybackState()
        tvCore.setTVListener(TvCoreListener(this))
        val endpoint = Config.getInstance().baseUrl
        if (endpoint != null) {
            // The auth endpoint is derived from the base URL
            val authBuilder = StringBuffer(endpoint)
            // Derives the same auth URL as LibtvcarManager: "_authn2" goes before the first dot
            // and "v1/auth" is appended.
            authBuilder.insert(authBuilder.indexOf("."), "_authn2").append("v1/auth")
            val token = MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0).getString("token", "")
            val ipMeta = MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0).getString("ip", "{}")
            // A DNS-over-HTTPS option is set only when the stored ip metadata, which defaults to
            // "{}", contains both "Singapore" and "SG".
            if (ipMeta != null && ipMeta.contains("Singapore") && ipMeta.contains("SG")) {
                tvCore.setOption("doh_url", "https://dns.google/dns-query")
            }
            tvCore.setAuthUrl(authBuilder.toString())
            tvCore.setUsername(token)
            tvCore.setPassword("AUTH_PASSWORD")
            tvCore.setRunningMode(1)
            MyApplication.appContext.startService(Intent(MyApplication.appContext, BrSi::class.java))
        }
    }

    fun restartPlayback() {
        tvCore.stop()
        if ("-1" == serverUrl) {
            runOnMain(KeepContentResetRunnable())
            // Handler() with no argument uses the calling thread's Looper, so this branch needs a
            // caller on a Looper thread.
            Handler().postDelayed(LibTvcarRunnable(0), 2000)
        } else {
            // A null serverUrl leaves the engine stopped.
            serverUrl?.let { tvCore.start(it) }
        }
    }

    companion object {
        @Volatile private var instance: TvEngineManager? = null
        @JvmStatic
        fun getInstance(): TvEngineManager {
            return instance ?: synchronized(TvEngineManager::class.java) {
                instance ?: TvEngineManager().also { instance = it }
            }
        }

        @JvmStatic
        fun runOnMain(runnable: Runnable) {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }
}
