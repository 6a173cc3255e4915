// Stand-in for the tvbus P2P streaming engine (com.tvbus.engine.TVCore, a native engine, not
// served; not rebuilt): start(url) turns the channel's engine address into the backend stand-in's
// playlist address and reports it (onPrepared {"http": ...}), then reports the transfer figures
// each second (onInfo); stop() stops (onStop {"errno": 0}). See backend.EngineStream.
package com.tvbus.engine

import android.content.Context
import backend.EngineStream

class TVCore private constructor() {
    private var listener: TVListener? = null
    private val options = HashMap<String, String>()
    private var authUrl: String? = null
    private var password: String? = null
    private var runningMode = 0
    private val stream = EngineStream { event, json ->
        listener?.let {
            when (event) {
                "start" -> it.onStart(json)
                "prepared" -> it.onPrepared(json)
                "info" -> it.onInfo(json)
                else -> it.onStop(json)
            }
        }
    }

    fun setTVListener(listener: TVListener) {
        this.listener = listener
    }

    fun setOption(key: String, value: String) {
        options[key] = value
    }

    fun setAuthUrl(url: String) {
        authUrl = url
    }

    fun setUsername(username: String?) {
        stream.username = username
    }

    fun setPassword(password: String?) {
        this.password = password
    }

    fun setRunningMode(mode: Int) {
        runningMode = mode
    }

    /** Called by the engine's service (BrSi) when it is created. */
    fun init(context: Context) {
        listener?.onInited("{\"tvcore\":0}")
    }

    fun start(url: String) = stream.start(url, true)

    fun stop() {
        if (stream.stop()) listener?.onStop("{\"errno\":0}")
    }

    /** Called by the engine's service (BrSi) when it is destroyed. */
    fun quit() {
        stop()
        listener?.onQuit("{}")
    }

    companion object {
        private val core by lazy { TVCore() }

        @JvmStatic
        fun getInstance(): TVCore = core
    }
}
