/*
 * Races the backend candidates in parallel. Each task first makes a blocking HTTP call to one URL
 * outside the lock; OkHttp's execute blocks, so run must not be called on the main thread. It then
 * updates the round state in the companion under the shared lock. The first answer sets the base
 * URL and posts CHECK_VERSION. The failure that brings the count up to the number of candidates
 * shows the no-connection message. All tasks of one round must share the same lock instance.
 */
package com.dratarel.androidtvprogramguide

import app.net.ApiClient
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.page.LoadInfo
import com.elmeren.traveler.page.LoadInfoEvent
import com.elmeren.traveler.page.SplashActivity
import com.google.heatlive.R
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock

/**
 * Kind 2 (the kind the app starts) is one of the splash screen's five backend-discovery tasks,
 * which share one lock: task index asks candidate index of the backend_candidates setting, and the
 * candidate answers when it gives any HTTP response. The first of the five to answer becomes the
 * base URL and moves the startup on to CHECK_VERSION; when none answers, the user is told.
 */
class BackendProbeTask(
    private val activity: SplashActivity,
    private val index: Int,
    private val lock: ReentrantLock,
    private val kind: Int
) : Runnable {
    override fun run() {
        val candidates = activity.resources.getStringArray(R.array.backend_candidates)
        // index must be a valid position in backend_candidates, or run throws before any request
        // is made.
        val url = candidates[index]
        val answered = try {
            // Any HTTP response counts as an answer, even an error status, and its body is closed
            // unread. Only an IOException counts as no answer.
            ApiClient.getInstance().client.newCall(Request.Builder().url(url).build()).execute().close()
            true
        } catch (e: IOException) {
            false
        }
        // The request runs before the lock is taken, so the probes overlap and only the
        // bookkeeping is serialised.
        lock.lock()
        try {
            // A new lock is a new round of five tasks.
            if (round !== lock) {
                round = lock
                found = false
                failed = 0
            }
            if (answered) {
                // Later answers in the same round are ignored, so the base URL is set and
                // CHECK_VERSION is posted once per round.
                if (!found) {
                    found = true
                    Config.getInstance().setBaseUrl(url)
                    EventBus.getDefault().post(LoadInfoEvent(LoadInfo.CHECK_VERSION))
                }
            } else if (++failed == candidates.size) {
                // The lock is released as soon as the message is posted, not when it appears.
                activity.runOnUiThread {
                    activity.showMessage("Unable to connect to the server, please check the network and try again.", true)
                }
            }
        } finally {
            lock.unlock()
        }
    }

    companion object {
        // The state of the round whose tasks share the lock in round; guarded by that lock.
        private var round: ReentrantLock? = null
        /**
         * found and failed are reset together with round, so one round's result never carries over
         * to the next.
         */
        private var found = false
        private var failed = 0
    }
}
