/*
 * Singleton that owns the ExoPlayer, its view and the overlay widgets for live playback.
 * startPlayback swaps in a new media item and plays it. An EventBus subscriber handles
 * PlayerStatusEvent on the main thread: each event updates the speed label, status 1 with data
 * flowing hides the error overlay, and any other status, when errorPending is set, reports the
 * error and shows a league-specific error image, possibly with the channel name and EPG. The
 * hosting screen must assign the views first, or the !! accesses throw.
 */
package com.elmeren.traveler.player

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.heatlive.R
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.page.dialog.LoadingDialogHelper
import model.selection.PlayerStatusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.session.SessionReporter
import app.session.ErrorReportTask
import data.db.BoxQueryRepository
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class PlayerManager private constructor() {
    @JvmField var currentUrl: String? = null

    @JvmField var currentMimeType: String? = null
    @JvmField var player: ExoPlayer? = null
    @JvmField var trackSelector: DefaultTrackSelector? = null
    var placeholderView: View? = null
    @JvmField var playerView: StyledPlayerView? = null
    var speedText: TextView? = null
    var errorText: TextView? = null
    var epgList: RecyclerView? = null
    var errorImage: ImageView? = null
    var channelNameText: TextView? = null
    var epgAdapter: EpgAdapter? = null
    /** Languages of the audio and text tracks, as ExoPlayerListener gathers them. */
    @JvmField val audioTracks = ArrayList<String>()
    @JvmField val textTracks = ArrayList<String>()
    /**
     * One-shot flag armed by LivePlayHelper after a switch and cleared once the error screen is
     * shown, so a switch yields at most one error report.
     */
    private var errorPending = false

    init {
        // Registered in init and never unregistered here, so the singleton receives status events
        // for the life of the process.
        EventBus.getDefault().register(this)
    }

    val playPosition: Long
        get() = player?.currentPosition ?: 0

    val duration: Long
        get() {
            if (this.player == null) {
                return 0
            }
            val duration = this.player!!.duration
            // C.TIME_UNSET means the duration is not known yet; it is mapped to 0 so callers never
            // see the sentinel.
            if (duration == C.TIME_UNSET) {
                return 0
            }
            return this.player!!.duration
        }

    /**
     * Needs player, playerView and placeholderView set. mimeType is kept in currentMimeType; when
     * it is null, ExoPlayer infers the type.
     */
    fun startPlayback(position: Long, url: String?, mimeType: String?) {
        this.currentUrl = url
        this.currentMimeType = mimeType
        // Keeps the last frame on screen while the new source loads, instead of clearing the view
        // on reset.
        playerView!!.setKeepContentOnPlayerReset(true)
        this.player!!.stop()
        this.player!!.clearMediaItems()
        val mediaItem = MediaItem.Builder().setUri(Uri.parse(url)).apply {
            if (mimeType != null) {
                setMimeType(mimeType)
            }
        }.build()
        this.player!!.setMediaItem(mediaItem)
        // The seek happens before prepare, so playback starts at position ms within the single
        // item.
        this.player!!.seekTo(this.player!!.currentMediaItemIndex, position)
        this.player!!.prepare()
        this.player!!.playWhenReady = true
        // The placeholder is hidden as soon as playback is requested, not when the first frame
        // renders.
        this.placeholderView!!.visibility = View.GONE
    }

    fun releasePlayer() {
        if (this.player != null) {
            this.player!!.stop()
            this.player!!.clearMediaItems()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerStatusEvent(livePlaybackEvent: PlayerStatusEvent) {
        if (this.playerView == null) {
            return
        }
        // "speed_visible" defaults to "1", so the label shows unless that preference says
        // otherwise; showSpeed is then reused to hold the formatted text.
        var showSpeed = MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0).getString("speed_visible", "1")
        if (showSpeed != null && showSpeed == "1") {
            val data: Long = livePlaybackEvent.downloadRate.toLong()
            val decimalFormat = DecimalFormat("###")
            // Long integer division truncates each unit: 1,572,864 B/s gives 1 from the MB step
            // and shows "1MB/s", not 1.5.
            val gbValue = data / 1073741824
            if (gbValue >= 1) {
                showSpeed = decimalFormat.format(gbValue) + "GB/s"
            } else {
                var scaled = data / 1048576
                if (scaled >= 1) {
                    showSpeed = decimalFormat.format(scaled) + "MB/s"
                } else {
                    scaled = data / 1024
                    showSpeed = if (scaled >= 1) {
                        decimalFormat.format(scaled) + "KB/s"
                    } else {
                        // Rates under 1024 show raw bytes, e.g. 512 gives "512B/s".
                        data.toString() + "B/s"
                    }
                }
            }
            this.speedText!!.text = showSpeed
            this.speedText!!.visibility = View.VISIBLE
        } else {
            this.speedText!!.visibility = View.GONE
        }
        // Status 1 never reaches the error path: a positive rate hides the overlay, and a zero
        // rate changes nothing.
        if (livePlaybackEvent.status == 1) {
            if (livePlaybackEvent.downloadRate > 0) {
                this.errorText!!.visibility = View.GONE
                this.errorImage!!.visibility = View.GONE
                this.channelNameText!!.visibility = View.GONE
                this.epgList!!.visibility = View.GONE
                return
            }
            return
        }
        // Every other status dismisses the loading dialog, even when no error is pending.
        LoadingDialogHelper.InstanceHolder.INSTANCE.dismiss()
        if (this.errorPending) {

            reportPlaybackError(
                livePlaybackEvent.status,
                "code:" + livePlaybackEvent.status,
                "channel source error"
            )

            this.errorText!!.text = livePlaybackEvent.status.toString()
            this.errorText!!.visibility = View.VISIBLE
            // league becomes the first sportsLeagues entry, in iteration order, contained in the
            // upper-cased tag name; an empty tag name keeps league as "", which selects the
            // generic image.
            val tagName = Config.getInstance().lastTag.name
            var league: String? = ""
            if (!TextUtils.isEmpty(tagName)) {
                val leagues = Config.getInstance().sportsLeagues.iterator()
                while (true) {
                    if (!leagues.hasNext()) {
                        break
                    }
                    val next = leagues.next()
                    if (tagName!!.uppercase(Locale.getDefault()).contains(next)) {
                        league = next
                        break
                    }
                }
            }
            // A matched league not listed here still falls back to the generic image.
            val errorImageRes = when (league) {
                "MLB" -> R.drawable.img_channel_error_mlb
                "NBA" -> R.drawable.img_channel_error_nba
                "NFL" -> R.drawable.img_channel_error_nfl
                "NHL" -> R.drawable.img_channel_error_nhl
                "PPV" -> R.drawable.img_channel_error_ppv
                else -> R.drawable.img_channel_error
            }
            Glide.with(MyApplication.appContext).load(errorImageRes).into(
                this.errorImage!!
            )
            // Only the MLB, NBA, NFL and NHL images also show the channel name and EPG list; the
            // generic and PPV images hide them.
            if (errorImageRes != R.drawable.img_channel_error && errorImageRes != R.drawable.img_channel_error_ppv) {
                this.channelNameText!!.text = Config.getInstance().lastChannel.name
                this.channelNameText!!.visibility = View.VISIBLE
                this.epgList!!.visibility = View.VISIBLE
                val epgsAroundDate = BoxQueryRepository.RepositoryProvider.getInstance().getEpgsAroundDate(
                    Config.getInstance().lastChannel,
                    Date()
                )
                val arrayList = ArrayList<EpgBean>()
                // At most the first seven entries returned by getEpgsAroundDate are shown.
                if (epgsAroundDate.size > 7) {
                    for (j in 0 until 7) {
                        arrayList.add(epgsAroundDate[j])
                    }
                } else {
                    arrayList.addAll(epgsAroundDate)
                }
                this.epgAdapter!!.setList(arrayList)
                this.epgList!!.isFocusable = false
            } else {
                this.channelNameText!!.visibility = View.GONE
                this.epgList!!.visibility = View.GONE
            }
            this.errorImage!!.visibility = View.VISIBLE
            // Once cleared, later non-playing events only refresh the speed label and dismiss the
            // dialog until the next switch re-arms the flag.
            this.errorPending = false
        }
    }

    fun setErrorPending(errorPending: Boolean) {
        this.errorPending = errorPending
    }

    companion object {
        private var instance: PlayerManager? = null

        @JvmStatic
        fun getInstance(): PlayerManager {
            if (instance == null) {
                synchronized(PlayerManager::class.java) {
                    if (instance == null) {
                        instance = PlayerManager()
                    }
                }
            }
            return instance!!
        }

        /**
         * Sends the code and texts with the id, number and name of Config.lastChannel, only when
         * the id string and the stored token are non-empty; any exception is printed and
         * swallowed.
         */
        @JvmStatic
        fun reportPlaybackError(code: Int, errorLog: String?, description: String?) {
            val lastChannel: ChannelBean = Config.getInstance().lastChannel
            val channelId = lastChannel.channelId.toString()
            // A missing channel number is reported as 0.
            val channelNumber = lastChannel.channelNumber ?: 0
            val name = lastChannel.name

            try {
                if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(
                        MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0).getString("token", "")
                    )
                ) {
                    val body: MutableMap<String, Any?> = JSONObject()
                    body["channelId"] = channelId
                    body["channelNumber"] = channelNumber
                    body["name"] = name
                    body["code"] = code
                    body["errorLog"] = errorLog
                    body["description"] = description
                    SessionReporter.getInstance().report(ErrorReportTask(body, 7))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
