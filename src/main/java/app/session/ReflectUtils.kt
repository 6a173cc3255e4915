/*
 * A singleton object, so Java callers need no instance to call releaseThemisForce.
 */
package app.session

/**
 * Called by TaskRunnable's kind 1, which nothing in the app starts: there is nothing to release.
 */
object ReflectUtils {
    @JvmStatic
    fun releaseThemisForce() {
    }
}
