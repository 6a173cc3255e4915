/*
 * Tests the centre panel's channel page with the remote: the tabs and their pages, the tag list
 * and its channels, programmes and catch-up, page keys, locked tags with the keypad, sports tags,
 * history and favourites. Every test opens the panel through CenterTestBase and moves with D-pad
 * presses. The checks read the adapters, the focused row's tag (a ChannelBean or EpgBean),
 * Config's last channel, index and programme, and the requests the backend recorded. Expected
 * names and numbers come from the backend's default channels, with World News as channel 1 and
 * City News as 2.
 */
package com.elmeren.traveler.page.center

import android.view.KeyEvent.*
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.page.menu.MenuLockKeyboardDialog
import com.elmeren.traveler.player.PlayerManager
import com.google.heatlive.R
import data.db.BoxQueryRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.Date

class ChannelPageTest : CenterTestBase() {

    /** OK opens the panel on the channels tab; up from the first tag reaches the tabs, whose menu tab shows the menu page; Back hides the panel. */
    @Test
    fun okOpensTheTabsAndTheirPages() {
        openPanel()
        val tabs = center.requireView().findViewById<ViewGroup>(R.id.rv_fragment_center_option)
        // The tab titles are read from their views in display order.
        assertEquals(listOf("MENU", "CHANNELS"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text })
        assertTrue(channels.isVisible)
        press(KEYCODE_DPAD_LEFT)
        // Up past the first tag lands on the CHANNELS tab, whose view tag is its title.
        repeat(channels.mRvTag.selectedPosition + 1) { press(KEYCODE_DPAD_UP) }
        assertEquals("CHANNELS", focused()!!.tag)
        press(KEYCODE_DPAD_LEFT)
        // The menu page is a child fragment tagged mMenuFragment, and the channel page hides while
        // it shows.
        waitFor { center.childFragmentManager.findFragmentByTag("mMenuFragment")?.isVisible == true }
        assertFalse(channels.isVisible)
        press(KEYCODE_DPAD_RIGHT)
        waitFor { channels.isVisible }
        press(KEYCODE_BACK)
        assertTrue(center.isHidden)
    }

    /** The tag list with its fixed groups, the tag's channels with number, name, programme on now and count; OK plays one and hides the panel. */
    @Test
    fun channelsOfATagShowAndOkPlaysOne() {
        openPanel()
        val tags = (0 until channels.mTagAdapter.size()).map { (channels.mTagAdapter.get(it) as TagBean).name }
        // Search, All, History and Favorites come first, ahead of the backend's tags; the order is
        // checked, not just the contents.
        assertEquals(listOf("Search", "All", "History", "Favorites", "News", "Sports NBA", "Movies", "Private"), tags)
        val row = focused()
        val channel = row!!.tag as ChannelBean
        assertEquals("World News", text(row, R.id.tv_item_channel_title))
        assertEquals("1", text(row, R.id.tv_item_channel_no))
        // The subtitle must be the programme the repository reports as on at this moment.
        assertEquals(BoxQueryRepository.RepositoryProvider.getInstance().getEpgsAt(channel, Date())[0].name, text(row, R.id.tv_item_channel_subtitle))
        press(KEYCODE_DPAD_DOWN)
        // The count reads position over total: the second of three channels.
        assertEquals("2/3", text(channels.view, R.id.tv_fragment_channels_channel_count))
        press(KEYCODE_DPAD_CENTER)
        assertTrue(center.isHidden)
        // Playback is confirmed through Config's last channel, set once City News starts.
        waitFor { Config.getInstance().lastChannel?.name == "City News" }
    }

    /** Right shows the channel's programmes; OK on an ended one of a channel with playback asks the backend for its catch-up and plays it. */
    @Test
    fun pastProgrammeOfAChannelWithPlaybackPlaysItsCatchUp() {
        openPanel()
        press(KEYCODE_DPAD_RIGHT)
        // Right moves focus into the programme list.
        waitFor { focused()?.tag is EpgBean }
        press(KEYCODE_DPAD_UP)
        val epg = focused()!!.tag as EpgBean
        // Up moves to an earlier programme; end times are in seconds, so it is compared with now
        // divided by 1000.
        assertTrue(epg.endTime!! <= System.currentTimeMillis() / 1000)
        press(KEYCODE_DPAD_CENTER)
        // Waits until Config records index 1 and this very EpgBean instance (=== compares
        // identity).
        waitFor { Config.getInstance().lastIndex == 1 && Config.getInstance().lastEpg === epg }
        val asked = BackendServer.requests().single { it.name == "playback" }.json
        // The playback request names the channel by its id, 1001 for World News, and the programme
        // by its begin time.
        assertEquals(1001L, asked.getLong("channelId"))
        assertEquals(epg.beginTime!!.toLong(), asked.getLong("beginTime"))
    }

    /** A channel without playback plays its ended programme live, saying so. */
    @Test
    fun pastProgrammeOfAChannelWithoutPlaybackPlaysLive() {
        openPanel()
        // Down to City News, a channel without playback, then Right into its programmes.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT)
        waitFor { focused()?.tag is EpgBean }
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        assertEquals(main.getString(R.string.no_playback_to_live), ShadowToast.getTextOfLatestToast())
        waitFor { Config.getInstance().lastChannel?.name == "City News" }
        // No catch-up is asked of the backend.
        assertTrue(BackendServer.requests().none { it.name == "playback" })
    }

    /** Page down jumps seven tags, stopping at the last; page up twelve, stopping at the second. */
    @Test
    fun pageKeysJumpThroughTheTags() {
        openPanel()
        press(KEYCODE_DPAD_LEFT, KEYCODE_PAGE_DOWN)
        // Eight tags, so 7 is the last.
        assertEquals(7, channels.mRvTag.selectedPosition)
        press(KEYCODE_PAGE_UP)
        // Twelve up from 7 would pass the start; the selection stops at 1.
        assertEquals(1, channels.mRvTag.selectedPosition)
    }

    /** A locked tag hides its channels behind the password; the keypad's Done with the right password opens them. */
    @Test
    fun lockedTagOpensWithTheRightPassword() {
        openPanel()
        press(KEYCODE_DPAD_LEFT)
        selectTag("Private")
        waitFor { channels.tvPassword.isShown }
        // The password field shows in place of the channel list.
        assertEquals(View.GONE, channels.mRvChannel.visibility)
        press(KEYCODE_DPAD_RIGHT, KEYCODE_0, KEYCODE_0, KEYCODE_0, KEYCODE_0)
        // Digits typed on the remote fill the field as entered.
        assertEquals("0000", channels.tvPassword.text.toString())
        press(KEYCODE_DPAD_CENTER)
        // OK on the field opens the keypad dialog.
        assertTrue(host.dialog() is MenuLockKeyboardDialog)
        keypad("Done")
        // Done with 0000 entered accepts it and closes the dialog.
        assertNull(host.dialog())
        // The unlocked tag's channels load afterwards, Private One first.
        waitFor { channels.mRvChannel.isShown && (channels.mChannelAdapter.get(0) as ChannelBean).name == "Private One" }
    }

    /** A wrong password leaves the tag locked and says so. */
    @Test
    fun lockedTagRefusesAWrongPassword() {
        openPanel()
        press(KEYCODE_DPAD_LEFT)
        selectTag("Private")
        waitFor { channels.tvPassword.isShown }
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        // keypad() starts from whichever key holds focus, then types 1 2 3 4 and Done.
        keypad("1", "2", "3", "4", "Done")
        assertEquals(main.getString(R.string.menu_lock_authentication_failed), ShadowToast.getTextOfLatestToast())
        // The keypad stays open after a refusal.
        assertTrue(host.dialog() is MenuLockKeyboardDialog)
        assertFalse(channels.mRvChannel.isShown)
    }

    /** A sports tag (a league named in Config) lists its channels' games, each with its date, and hides the day list. */
    @Test
    fun sportsTagShowsGamesWithTheirDates() {
        openPanel()
        press(KEYCODE_DPAD_LEFT)
        selectTag("Sports NBA")
        // The tag's channels load after the selection; Hoops One heads the list once they have.
        waitFor { (channels.mChannelAdapter.get(0) as ChannelBean).name == "Hoops One" }
        assertEquals(2, channels.mChannelAdapter.size())
        // Two Rights: into the channel list, then into its games.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT)
        waitFor { focused()?.tag is EpgBean }
        assertEquals(View.GONE, channels.mRvWeek.visibility)
        // The title ends with two spaces and a date of two, two and four digits separated by
        // dashes.
        assertTrue(text(focused(), R.id.tv_item_epg_title).matches(Regex(".*  \\d\\d-\\d\\d-\\d{4}")))
    }

    /** A channel stored without tags plays when its number is typed, the next channel plays after it, and History lists it. */
    @Test
    fun channelWithoutTagsPlaysAndHistoryListsIt() {
        val data = BackendServer.data()
        // Without its tags field the channel stays in the list but belongs to no tag.
        data.getJSONArray("channels").getJSONObject(3).remove("tags") // Hoops Two, 11
        BackendServer.setData(data)
        // Started only after the data change, so the app loads the changed channel list.
        startPlaying()
        // Typing 1 then 1 plays channel 11.
        press(KEYCODE_1, KEYCODE_1)
        waitFor { PlayerManager.getInstance().currentUrl?.endsWith("/live/ch-hoops-two/index.m3u8") == true }
        press(KEYCODE_2)
        waitFor { PlayerManager.getInstance().currentUrl?.endsWith("/live/ch-city-news/index.m3u8") == true }
        showPanel()
        press(KEYCODE_DPAD_LEFT)
        selectTag("History")
        // History lists the newest first: City News, then Hoops Two, then the start-up World News.
        waitFor { (0 until channels.mChannelAdapter.size()).map { (channels.mChannelAdapter.get(it) as ChannelBean).name } == listOf("City News", "Hoops Two", "World News") }
    }

    /** Holding OK on a channel makes it a favourite, which the favourites group then lists; holding it again removes it. */
    @Test
    fun holdingOkTogglesAFavourite() {
        openPanel()
        // The id of the focused row's channel, the channel playing when the panel opened.
        val channel = (focused()!!.tag as ChannelBean).id!!
        holdOk()
        val repository = BoxQueryRepository.RepositoryProvider.getInstance()
        // The repository's collection is where favourites are kept; hasCollection turns true once
        // the hold is handled.
        waitFor { repository.hasCollection(channel) }
        // The favourite mark shows on the row itself.
        assertEquals(View.VISIBLE, focused()!!.findViewById<View>(R.id.iv_item_channel_favorite_collection).visibility)
        press(KEYCODE_DPAD_LEFT)
        selectTag("Favorites")
        // Favorites lists only this channel.
        waitFor { channels.mChannelAdapter.size() == 1 && (channels.mChannelAdapter.get(0) as ChannelBean).id == channel }
        // Right back into the favourites list; holding OK there again removes the channel.
        press(KEYCODE_DPAD_RIGHT)
        holdOk()
        waitFor { !repository.hasCollection(channel) }
    }
}
