/*
 * Applies a clicked row of the settings dialog's list, reading position according to the section
 * in selectedIndex. Index 1 sets a preferred audio language and 2 a preferred text language. Both
 * copy the track selector's current parameters, change one field and write them back. Index 3 sets
 * a size and resize mode for the player view. Every click ends by closing the dialog.
 */
package com.elmeren.traveler.page.dialog

import android.view.View
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.player.PlayerManager

class SettingItemClickListener(private val dialog: ActionBarSettingDialog) :
    OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (dialog.selectedIndex) {
            1 -> {
                val player = PlayerManager.getInstance()
                // A null entry means no preference: calling setPreferredAudioLanguages with no
                // arguments clears the preferred audio languages.
                val audioTrack = dialog.audioTracks[position] as String?
                val trackSelector = player.trackSelector!!
                // Current parameters are read (under the selector's lock) before building new
                // ones.
                val parameters = trackSelector.parameters
                val builder = parameters.buildUpon()
                if (audioTrack == null) {
                    builder.setPreferredAudioLanguages()
                } else {
                    builder.setPreferredAudioLanguages(audioTrack)
                }
                // Passing the builder builds new parameters and applies them to the selector.
                trackSelector.setParameters(builder)
            }

            2 -> {
                val player = PlayerManager.getInstance()
                // Same pattern as the audio case, for subtitles; a null entry clears the preferred
                // text languages.
                val subtitle = dialog.textTracks[position] as String?
                val trackSelector = player.trackSelector!!
                val parameters = trackSelector.parameters
                val builder = parameters.buildUpon()
                if (subtitle == null) {
                    builder.setPreferredTextLanguages()
                } else {
                    builder.setPreferredTextLanguages(subtitle)
                }
                trackSelector.setParameters(builder)
            }

            3 -> {
                val player = PlayerManager.getInstance()
                // Starts from the view's current width, so a position outside 0..3 keeps that
                // width while the height is still reset to the screen height.
                var width = player.playerView!!.width
                // Screen size in pixels, read through the application context.
                val dm = MyApplication.appContext.resources.displayMetrics
                val defaultWidth = dm.widthPixels
                val defaultHeight = dm.heightPixels
                when (position) {
                    0 -> {
                        width = defaultWidth
                        player.playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }

                    1 -> {
                        width = defaultWidth
                        player.playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                    }

                    2 -> {
                        // Width for a 16:9 frame at full screen height, e.g. 1080 * 16 / 9 = 1920;
                        // integer division truncates any remainder.
                        width = defaultHeight * 16 / 9
                        player.playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    }

                    3 -> {
                        // A 4:3 frame at full height, e.g. 1080 * 4 / 3 = 1440, narrower than a
                        // 1920-pixel screen, so it is centered below.
                        width = defaultHeight * 4 / 3
                        player.playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    }
                }
                // These are RelativeLayout params, so the player view must sit in a RelativeLayout
                // for them to apply; CENTER_IN_PARENT centers the sized box.
                player.playerView!!.layoutParams =
                    RelativeLayout.LayoutParams(
                        width,
                        defaultHeight
                    ).apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
            }
        }
        // Runs for every section, including indexes with no case above, such as 0 or 6.
        dialog.dismiss()
    }
}
