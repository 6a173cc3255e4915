/*
 * Runs one of two jobs, chosen by kind. Kind 0 reports a load start to a MediaSourceEventListener,
 * using the dispatcher's window index and period id. Any other kind sends pending crash reports
 * for a job service.
 */
package tasks

import android.app.job.JobParameters
import android.os.Bundle
import android.os.PersistableBundle

import org.acra.config.CoreConfiguration
import org.acra.sender.JobSenderService
import org.acra.sender.SendingConductor

class ReportJobRunnable(private val first: Any?, private val second: Any?, private val third: Any?, private val fourth: Any?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val eventDispatcher = first as com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher
                (second as com.google.android.exoplayer2.source.MediaSourceEventListener).onLoadStarted(eventDispatcher.windowIndex, eventDispatcher.mediaPeriodId, third as com.google.android.exoplayer2.source.LoadEventInfo, fourth as com.google.android.exoplayer2.source.MediaLoadData)
            }
            else -> {
                val service = first as JobSenderService
                val config = second as CoreConfiguration
                val extras = third as PersistableBundle
                val params = fourth as JobParameters
                // The PersistableBundle extras are copied into a plain Bundle for sendReports.
                SendingConductor(service, config).sendReports(false, Bundle(extras))
                // This runs only after sendReports returns, and passing false asks the job
                // scheduler not to reschedule the job.
                service.jobFinished(params, false)
            }
        }
    }
}
