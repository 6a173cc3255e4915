/*
 * A ZoneRulesInitializer that threetenbp calls once before the first zone lookup. It registers a
 * TZDB provider built from the rules file bundled in the library's jar.
 */
package threeten

import android.content.Context
import org.threeten.bp.zone.TzdbZoneRulesProvider
import org.threeten.bp.zone.ZoneRulesInitializer
import org.threeten.bp.zone.ZoneRulesProvider

/**
 * Registers the time-zone rules that come with the threetenbp library (its TZDB.dat), read
 * through the app's class loader when a zone is first needed.
 */
class ThreeTenInitializer(private val context: Context) : ZoneRulesInitializer() {
    override fun initializeProviders() {
        // The resource is looked up on the app's class loader by its path inside the jar. If it is
        // absent, the initializer throws, so the first zone lookup fails instead of running
        // without rules.
        val stream = context.classLoader.getResourceAsStream("org/threeten/bp/TZDB.dat")
            ?: throw IllegalStateException("TZDB.dat missing")
        // The provider is built from the open stream, and use then closes the stream even if
        // registration throws.
        stream.use { ZoneRulesProvider.registerProvider(TzdbZoneRulesProvider(it)) }
    }
}
