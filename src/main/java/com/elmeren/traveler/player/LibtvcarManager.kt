/*
 * Lazily created singleton that configures the Libtvcar streaming library. Construction registers
 * a listener and, when a base URL is configured, sets an auth URL derived from it, the stored
 * token as username and a fixed password. startStream then initializes the library, starts a
 * helper thread and starts the given URL.
 */
package com.elmeren.traveler.player

import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.common.Config
import io.binstream.libtvcar.Libtvcar

class LibtvcarManager private constructor() {

    @JvmField var cachedUrl: String? = null
    @JvmField var resumePosition: Long = 0

    init {
        Libtvcar.setListener(LibTvcarListener(this))
        val origin = Config.getInstance().baseUrl
        if (origin != null) {
            // The auth endpoint is derived from the base URL
            val builder = StringBuffer(origin)
            // Inserts "_authn2" just before the first dot of the base URL and then appends
            // "v1/auth", so "x.y/" becomes "x_authn2.y/v1/auth".
            builder.insert(builder.indexOf("."), "_authn2")
            builder.append("v1/auth")
            val token = MyApplication.appContext
                .getSharedPreferences("traveler_cfg_data", 0)
                .getString("token", "")
            Libtvcar.setAuthURL(builder.toString())
            Libtvcar.setUsername(token)
            Libtvcar.setPassword("AUTH_PASSWORD")
        }
    }

    companion object {
        private var instance: LibtvcarManager? = null

        @JvmStatic
        fun getInstance(): LibtvcarManager {
            if (instance == null) {
                synchronized(LibtvcarManager::class.java) {
                    if (instance == null) {
                        instance = LibtvcarManager()
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun startStream(url: String) {
            // A non-zero init result returns here, so neither the thread nor the stream is
            // started.
            if (Libtvcar.init() != 0L) return
            Thread(LibTvcarRunnable(1)).start()
            Libtvcar.start(url)
        }
    }
}
