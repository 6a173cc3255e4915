/*
 * A callback whose call does nothing, for places that need a BaseCallback but no action.
 */
package app.task

import callback.BaseCallback

class NoOpCallback : BaseCallback() {
    override fun call() {}
}
