// Stand-in for the listener of the tvbus P2P streaming engine (com.tvbus.engine, not served): the
// engine reports its events as JSON text.
package com.tvbus.engine

interface TVListener {
    fun onInited(result: String)
    fun onStart(result: String)
    fun onPrepared(result: String)
    fun onInfo(result: String)
    fun onStop(result: String)
    fun onQuit(result: String)
}
