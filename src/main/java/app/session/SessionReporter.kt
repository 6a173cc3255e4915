/*
 * Serialises all reports through one background executor that lives as long as the process.
 * Callers hand in Runnables such as ReportTask or ErrorReportTask and never wait for them.
 */
package app.session

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Sends the app's reports (channel starts, playback errors) to the backend, one after another on a
 * background thread of its own.
 */
class SessionReporter private constructor() {
    /**
     * A single thread runs reports in the order they were handed in, so one slow post delays every
     * later one.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun report(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        /**
         * Created on the first getInstance call. Kotlin's default lazy is synchronized, so all
         * callers get the same instance and queue.
         */
        private val reporter by lazy { SessionReporter() }

        @JvmStatic
        fun getInstance(): SessionReporter = reporter
    }
}
