package com.elmeren.traveler.page

import android.view.View
import app.session.AppTasks
import app.session.AppUpdater
import app.session.SessionCleaner
import app.session.UpdateRunnable
import util.AppUtils
import com.google.heatlive.R
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.page.center.ChannelFragment
import com.elmeren.traveler.page.menu.MenuInfoFragment
import com.elmeren.traveler.player.LivePlayHelper

/**
 * One listener for three kinds of click, chosen by mode. The owner must be the matching type for
 * the mode, or the cast throws ClassCastException.
 */
class ClickHandler(
    private val owner: Any,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            // Back button on the login page
            0 -> {
                val activity = owner as LoginActivity

                // During the first play, Back releases the whole session instead of just closing
                // the login page.
                if (LivePlayHelper.InstanceHolder.instance.firstPlay) {
                    SessionCleaner.releaseAll()
                } else {
                    activity.finish()
                }
            }

            // Click on an EPG entry: play it back if possible, otherwise play live
            1 -> {
                val fragment = owner as ChannelFragment
                val channelAdapter = fragment.mChannelAdapter
                val channelGrid = fragment.mRvChannel
                val channelBean =
                    channelAdapter.get(channelGrid.selectedPosition) as ChannelBean
                val epgBean = view.tag as EpgBean
                // beginTime is in seconds, so it is compared with now in seconds. For example,
                // beginTime 1000 with now at 1000500 ms gives 1000 <= 1000, so playback is used. A
                // null beginTime throws here.
                if (channelBean.playback != 0 && epgBean.beginTime!! <= System.currentTimeMillis() / 1000
                ) {
                    fragment.playbackListener.onProgramSelected(
                        fragment.mTagAdapter.get(
                            fragment.mRvTag.selectedPosition
                        ) as TagBean,
                        channelBean,
                        epgBean
                    )
                } else {
                    // A null EPG entry plays the channel live.
                    fragment.playbackListener.onProgramSelected(
                        fragment.mTagAdapter.get(
                            fragment.mRvTag.selectedPosition
                        ) as TagBean,
                        channelBean,
                        null
                    )
                    AppUtils.showToast(
                        fragment.requireActivity(),
                        fragment.getString(R.string.no_playback_to_live)
                    )
                }
            }

            // Manual update check from the menu
            else -> {
                val fragment: MenuInfoFragment = owner as MenuInfoFragment
                // The update check runs only when dialogConfig allows the click. It passes true
                // where the splash check passes false.
                if (fragment.dialogConfig.isEnabled()) {
                    AppTasks.instance.execute(UpdateRunnable(0, true,AppUpdater(fragment.requireActivity())))
                }
            }
        }
    }
}
