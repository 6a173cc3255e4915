/*
 * Reports to ACRA that it must not kill the application after a crash, so the Robolectric test run
 * survives one.
 */
package testing

import android.content.Context
import org.acra.builder.ReportBuilder
import org.acra.config.CoreConfiguration
import org.acra.config.ReportingAdministrator
import org.acra.data.CrashReportData

/**
 * After a crash ACRA ends the app's process; under Robolectric that process is the test run. Found
 * by ACRA's plug-in loader (META-INF/services), this keeps the run going; the report is still sent.
 */
class KeepTestProcess : ReportingAdministrator {
    /**
     * false leaves the process running, while ACRA's other steps still go ahead.
     */
    override fun shouldKillApplication(context: Context, config: CoreConfiguration, reportBuilder: ReportBuilder, crashReportData: CrashReportData?) = false
}
