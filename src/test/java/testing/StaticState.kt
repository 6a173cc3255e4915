package testing

import com.elmeren.traveler.common.Config
import com.elmeren.traveler.page.dialog.ActionBarDialogHelper
import com.elmeren.traveler.page.dialog.LoadingDialogHelper
import com.elmeren.traveler.player.LibtvcarManager
import com.elmeren.traveler.player.LivePlayHelper
import com.elmeren.traveler.player.PlayerManager
import com.elmeren.traveler.player.TvEngineManager
import org.koin.core.context.stopKoin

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
    }
}
