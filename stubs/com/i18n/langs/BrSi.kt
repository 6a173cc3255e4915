// Stand-in for the engine's own service (com.i18n.langs.BrSi, shipped with the streaming engine):
// a plain Service that TvEngineManager starts; it brings the TVCore stand-in up and down with it.
package com.i18n.langs

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.tvbus.engine.TVCore

class BrSi : Service() {
    override fun onCreate() {
        super.onCreate()
        TVCore.getInstance().init(this)
    }

    override fun onDestroy() {
        TVCore.getInstance().quit()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
