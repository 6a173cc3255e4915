/*
 * Subclasses put their work in call, and whoever holds the callback decides when it runs.
 */
package callback

/**
 * A callback with one step to run.
 */
abstract class BaseCallback {
    abstract fun call()
}
