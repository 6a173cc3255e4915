/*
 * One process-wide pool, reached through instance, because the constructor is private.
 */
package app.session

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The background threads of the app's short tasks (startup steps, update checks). Tasks run at
 * once, side by side.
 */
class AppTasks private constructor() {
    /**
     * A cached pool makes a new thread whenever all threads are busy, so no task ever waits for
     * another.
     */
    private val pool: ExecutorService = Executors.newCachedThreadPool()

    fun execute(task: Runnable) {
        pool.execute(task)
    }

    companion object {
        @JvmField
        val instance = AppTasks()
    }
}
