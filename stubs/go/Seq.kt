// Stand-in for the gomobile runtime class go.Seq (bundled with the engines' native code): it keeps
// the application context, as the bindings do.
package go

object Seq {
    @Volatile
    private var context: Any? = null

    @JvmStatic
    fun setContext(context: Any?) {
        // This stub only keeps the context in a field, while gomobile's go.Seq loads its native
        // library when the class is first used and passes the context on to the Go runtime through
        // a native call.
        this.context = context
    }
}
