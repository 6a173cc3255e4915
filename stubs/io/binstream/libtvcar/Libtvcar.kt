// Stand-in for the libtvcar P2P streaming engine (io.binstream.libtvcar, a gomobile binding, not
// served; not rebuilt): init() reports onInited {"errno": 0}; start(url) turns the engine address
// into the backend stand-in's playlist address and reports it (onPrepared {"http": ...}); run() is
// the engine loop, reporting the transfer figures each second (onInfo) until stop() (onQuit).
// See backend.EngineStream.
package io.binstream.libtvcar

import backend.EngineStream

object Libtvcar {
    private var listener: Listener? = null
    private var authUrl: String? = null
    private var password: String? = null
    @Volatile private var loop = 0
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

    @JvmStatic
    fun setListener(listener: Listener) {
        this.listener = listener
    }

    @JvmStatic
    fun setAuthURL(url: String) {
        authUrl = url
    }

    @JvmStatic
    fun setUsername(username: String?) {
        stream.username = username
    }

    @JvmStatic
    fun setPassword(password: String?) {
        this.password = password
    }

    @JvmStatic
    fun init(): Long {
        listener?.onInited("{\"errno\":0}")
        return 0
    }

    @JvmStatic
    fun start(url: String) = stream.start(url, false)

    /** The engine loop: returns after stop(), or silently when a newer loop takes over. */
    @JvmStatic
    fun run() {
        val me = ++loop
        while (loop == me) {
            Thread.sleep(1000)
            if (loop == me) stream.info()?.let { listener?.onInfo(it) }
        }
        if (loop < 0) {
            loop = 0
            listener?.onQuit("{}")
        }
    }

    @JvmStatic
    fun stop() {
        stream.stop()
        loop = -1
    }
}
