/*
 * A single shared instance hands every submitted Runnable to AppTasks' executor. The private
 * constructor keeps instance the only one.
 */
package session

import app.session.AppTasks

/**
 * Runs the service's and the network receiver's tasks on the app's background threads (AppTasks).
 */
class TaskExecutor private constructor() {
    fun submitTask(task: Runnable) {
        AppTasks.instance.execute(task)
    }

    companion object {
        @JvmField
        val instance = TaskExecutor()
    }
}
