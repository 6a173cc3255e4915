package testing

import android.content.Context
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.page.dialog.ActionBarDialogHelper
import com.elmeren.traveler.page.dialog.LoadingDialogHelper
import com.elmeren.traveler.player.LibtvcarManager
import com.elmeren.traveler.player.LivePlayHelper
import com.elmeren.traveler.player.PlayerManager
import com.elmeren.traveler.player.TvEngineManager
import data.db.BoxQueryRepository
import data.db.LegacyDbReader
import org.koin.core.context.stopKoin
import util.AppBootstrap

/**
 * The app keeps singletons in static fields; Robolectric keeps one class loader for all tests, so
 * each test ends by dropping them, as a new process would start without them.
 */
object StaticState {
    fun reset() {
        stopKoin()
        val defaultBus = org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance")
        defaultBus.isAccessible = true
        defaultBus.set(null, null)
        // The player's singletons and what they keep (the channel last played, the dialogs shown).
        for (c in listOf(PlayerManager::class.java, TvEngineManager::class.java, LibtvcarManager::class.java)) {
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        Config.instance = null
        LivePlayHelper.InstanceHolder.instance.firstPlay = true
        LoadingDialogHelper.InstanceHolder.INSTANCE.dialog = null
        ActionBarDialogHelper.InstanceHolder.instance.dialog = null
        // The repository holds the boxes of this test's store, which closes with it.
        BoxQueryRepository.instance = null
        AppBootstrap.store.close()
    }

    /** LegacyDbReader reads its database paths once a process; each test's app has its own folder. */
    fun bind(app: Context) {
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        LegacyDbReader.otherDbPath // initializes the class first
        for ((field, db) in listOf("otherDbPath" to "other.db", "epgDbPath" to "epg.db", "vodDbPath" to "vod.db")) {
            val f = LegacyDbReader::class.java.getDeclaredField(field)
            unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), app.getDatabasePath(db).path)
        }
    }
}
