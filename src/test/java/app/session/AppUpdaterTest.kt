/*
 * Runs the app's start against BackendServer and follows the update flow through dialog buttons,
 * key presses and the intents the app sends to other apps (host.outside). A newer version must
 * stop the start at the update dialog. A failed check must let the start go on to login. Two OK
 * presses must first open the unknown-sources settings and then download and offer to install the
 * package. A failed save must close the progress without an install.
 */
package app.session

import android.app.ProgressDialog
import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import backend.BackendServer
import com.elmeren.traveler.page.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import testing.AppTestBase
import java.io.File

/**
 * The app update: the version check at the start, the download with its progress. The menu's check
 * (job 3) is MenuPagesTest.infoPageButtons.
 */
class AppUpdaterTest : AppTestBase() {

    /**
     * Every request BackendServer has logged under this API name, in arrival order.
     */
    private fun received(name: String) = BackendServer.requests().filter { it.name == name }

    /** The backend stand-in offers a version newer than the app's versionCode 1. */
    private fun offerNewerVersion() {
        val data = BackendServer.data()
        // VersionCode 2 is newer than the app's versionCode 1, which is what triggers the update
        // dialog.
        data.getJSONObject("version")["VersionCode"] = 2
        BackendServer.setData(data)
    }

    /** The update dialog's OK button, while it shows. */
    private fun okButton(): Button? {
        val found = ArrayList<View>()
        // Searches the dialog's view tree for views whose text is "OK". It returns null while no
        // dialog is showing.
        host.dialog()?.window?.decorView?.findViewsWithText(found, "OK", View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull() as? Button
    }

    // Job 1: the version check at CHECK_VERSION.
    @Test
    fun newerVersionOpensTheUpdateDialogInsteadOfGoingOn() {
        offerNewerVersion()
        startUntil(20_000) { okButton() != null }
        // The check is sent once, and it carries the app's own versionCode of 1.
        assertEquals(1, received("apkupdata").single().json.getIntValue("versionCode"))
        // Gives a login half a second in which it could start, so the empty check below is
        // meaningful.
        host.pump(500)
        assertTrue(received("logintest").isEmpty())
    }

    @Test
    fun failedCheckGoesOn() {
        BackendServer.setData(BackendServer.data().apply { remove("version") }) // the stand-in answers code 0
        startUntil(20_000) { host.top() is LoginActivity }
        // Exactly one login request shows the start carried on past the failed check, and only
        // once.
        assertEquals(1, received("logintest").size)
    }

    // Job 2: OK opens the TV's screen for installing unknown apps (the host allows this app there and
    // comes back); OK again downloads the package, showing its progress, into the cache folder, then
    // asks to install it.
    @Test
    fun okDownloadsThePackageWithItsProgressAndAsksToInstallIt() {
        offerNewerVersion()
        startUntil(20_000) { okButton() != null }
        // The first OK only opens the settings screen for unknown sources, as the single outside
        // intent shows.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, host.outside.single().action)
        assertTrue(host.app.packageManager.canRequestPackageInstalls())
        // Once installs are allowed, the second OK starts the download.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The second outside intent is the install request, sent after the download.
        assertTrue(host.pumpUntil(20_000) { host.outside.size == 2 })
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
        val install = host.outside.last()
        // The progress dialog reached 100 and was then dismissed.
        assertEquals(100, progress.progress)
        assertFalse(progress.isShowing)
        val apk = File(host.app.cacheDir, "heatlive-update.apk")
        // The saved file length equals the apkSize the backend announced, so the whole package was
        // written.
        assertEquals(BackendServer.data().getJSONObject("version").getLongValue("apkSize"), apk.length())
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent points at the cached file through the app's FileProvider authority,
        // using the package-archive MIME type.
        assertEquals("content://com.google.heatlive.fileProvider/cache/heatlive-update.apk", install.dataString)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    /** A package that cannot be saved (a folder holds its name) closes the progress and asks for no install. */
    @Test
    fun failedSaveClosesTheProgress() {
        offerNewerVersion()
        // A directory already at the file's path makes writing the package fail.
        File(host.app.cacheDir, "heatlive-update.apk").mkdirs()
        startUntil(20_000) { okButton() != null }
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Waits until the download has been requested and no progress dialog is still showing.
        assertTrue(host.pumpUntil(20_000) { received("download").isNotEmpty() && ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } })
        host.pump(500)
        // Only the settings intent went out, so no install was requested after the failed save.
        assertEquals(1, host.outside.size)
    }
}
