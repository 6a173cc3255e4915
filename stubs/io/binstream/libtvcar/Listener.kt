// Stand-in for the listener of the libtvcar streaming engine (a gomobile binding, not served): the
// engine reports its events as JSON text.
package io.binstream.libtvcar

interface Listener {
    fun onInited(result: String)
    fun onStart(result: String)
    fun onPrepared(result: String)
    fun onInfo(result: String)
    fun onStop(result: String)
    fun onQuit(result: String)
}
