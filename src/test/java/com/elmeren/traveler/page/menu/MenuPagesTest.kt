/*
 * Tests each page of the main screen's menu tab, reached with the remote from CenterTestBase's
 * openMenu. menuEntry presses down a given number of times, then waits for the page fragment with
 * that tag to be visible and returns its view. The tests check labels on that view and the effects
 * of pressing OK: favourites in the repository, requests to BackendServer, the history store,
 * toasts and the stored lock password.
 */
package com.elmeren.traveler.page.menu

import android.view.KeyEvent.*
import android.view.View
import androidx.fragment.app.Fragment
import backend.BackendServer
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.page.center.CenterTestBase
import com.elmeren.traveler.page.center.ChannelSearchActivity
import com.elmeren.traveler.page.dialog.FeedbackDialogFragment
import com.google.heatlive.R
import data.db.BoxQueryRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The menu tab's pages, each reached from the main screen with the remote. */
class MenuPagesTest : CenterTestBase() {

    /**
     * Returns null when the main screen has no fragment with that tag, so callers can wait on it.
     */
    private fun page(tag: String) = main.supportFragmentManager.findFragmentByTag(tag) as Fragment?

    /** Moves down the menu list to its entry at [index] (account, favourites, info, lock, notifications). */
    private fun menuEntry(index: Int, tag: String): View {
        openMenu()
        // Moving the selection down the list shows each entry's page as the selection passes it.
        // No OK press is needed.
        repeat(index) { press(KEYCODE_DPAD_DOWN) }
        waitFor { page(tag)?.isVisible == true }
        // requireView throws if the page has no view, which waitFor has already ruled out.
        return page(tag)!!.requireView()
    }

    /** The account page shows the account and its expiry; a paying account gets no login entry. */
    @Test
    fun accountPageShowsTheAccount() {
        val view = menuEntry(0, "mMenuAccountFragment")
        assertEquals("10001001", text(view, R.id.tv_fragment_menu_account_account_name))
        assertEquals("2099-12-31", text(view, R.id.tv_fragment_menu_account_expiry_date))
        // The check is for INVISIBLE, not GONE: the login entry keeps its space and is only
        // hidden.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.tv_fragment_menu_account_login).visibility)
    }

    /** The menu stays after the search screen covered the main screen and closed. */
    @Test
    fun menuStaysAfterTheSearchScreen() {
        openMenu()
        // Up and then right leave the menu for the channel list, whose tags row holds Search.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT)
        waitFor { channels.isVisible }
        press(KEYCODE_DPAD_DOWN)
        selectTag("Search")
        press(KEYCODE_DPAD_CENTER)
        waitFor { host.top() is ChannelSearchActivity }
        press(KEYCODE_BACK)
        waitFor { host.top() is MainActivity }
        // The menu must come back with its account page, after the main screen was covered and
        // then returned to the front.
        showMenu()
        waitFor { page("mMenuAccountFragment")?.isVisible == true }
    }

    /** The favourites page counts the favourites among the channels outside locked groups; OK on one adds it. */
    @Test
    fun favouritesPageCountsAndAddsOne() {
        val view = menuEntry(1, "mMenuFavoriteFragment")
        // "/6" is the number of channels outside locked groups, and 0 is the starting number of
        // favourites.
        waitFor { text(view, R.id.tv_fragment_menu_favorite_all_count) == "/6" && text(view, R.id.tv_fragment_menu_favorite_count) == "0" }
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        // The focused channel row carries its ChannelBean as its view tag, which is how the test
        // learns which channel was added.
        val channel = focused()!!.tag as ChannelBean
        waitFor { BoxQueryRepository.RepositoryProvider.getInstance().hasCollection(channel.id!!) }
        waitFor { text(view, R.id.tv_fragment_menu_favorite_count) == "1" }
    }

    /** The info page: the version; update asks the backend; clear history empties the history; feedback opens the feedback dialog. */
    @Test
    fun infoPageButtons() {
        val view = menuEntry(2, "mMenuInfoFragment")
        assertEquals("1.0", text(view, R.id.tv_fragment_menu_info_version))
        // The app may have asked for updates already. Counting first means the button must add
        // exactly one request.
        val checks = BackendServer.requests().count { it.name == "apkupdata" }
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        waitFor { BackendServer.requests().count { it.name == "apkupdata" } == checks + 1 }
        waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.is_newest_version) }
        val history = BoxQueryRepository.RepositoryProvider.getInstance().historyStore
        // The channel played at start wrote at least one history row, so the clear below has
        // something to remove.
        assertTrue(history.count() > 0)
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // This is checked without waiting, so clearing the history is finished by the time the
        // press returns.
        assertEquals(0, history.count())
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        waitFor { main.supportFragmentManager.fragments.any { it is FeedbackDialogFragment } }
    }

    /** The lock page changes the password after the old one; a wrong old one is refused. */
    @Test
    fun lockPageChangesThePassword() {
        menuEntry(3, "mMenuLockFragment")
        // Mode 0 is MODE_PRIVATE, the same file the app writes.
        val prefs = main.getSharedPreferences("traveler_cfg_data", 0)
        press(KEYCODE_DPAD_RIGHT)
        // Right goes to the old-password field, and the keypad types 1111, which does not match
        // the current password.
        keypad("1", "1", "1", "1", "Done")
        press(KEYCODE_DPAD_DOWN)
        // The second field holds the new password, 1234.
        keypad("1", "2", "3", "4", "Done")
        // Down to the button and OK submit the form: the toast reports failure and "lock" still
        // reads 0000.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertEquals(main.getString(R.string.menu_lock_authentication_failed), ShadowToast.getTextOfLatestToast())
        assertEquals("0000", prefs.getString("lock", "0000"))
        // Up to the new password (its keypad opens again), then up to the old one.
        press(KEYCODE_DPAD_UP)
        keypad("Done")
        press(KEYCODE_DPAD_UP)
        // Four Del presses clear the wrong old password before the correct 0000 is typed.
        keypad("Del", "Del", "Del", "Del", "0", "0", "0", "0", "Done")
        press(KEYCODE_DPAD_DOWN)
        // Down passes through the new-password field again, which opens its keypad, and Done
        // closes it with 1234 kept.
        keypad("Done")
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertEquals("1234", prefs.getString("lock", null))
    }

    /** The notifications page asks the backend and lists each notification with its date. */
    @Test
    fun notificationsPageListsThem() {
        val view = menuEntry(4, "mMenuNotificationFragment")
        val adapter = (page("mMenuNotificationFragment") as MenuNotificationFragment).adapter
        // The adapter must hold both notifications before the test counts the rendered rows.
        waitFor { adapter.data.size == 2 }
        assertTrue(BackendServer.requests().any { it.name == "getNotificationList" })
        // The date is formatted in the default zone that AppTestBase sets, the same zone the page
        // uses for its dates.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val rows = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_fragment_menu_notification)
        waitFor { rows.childCount == 2 }
        // Each row becomes a (content, date) pair, so the check needs the text and its date on the
        // same row.
        val texts = (0 until 2).map { text(rows.getChildAt(it), R.id.tv_item_fragment_menu_notification_content) to text(rows.getChildAt(it), R.id.tv_item_fragment_menu_notification_date) }
        assertTrue(texts.toString(), texts.contains("New sports channels were added." to today))
    }
}
