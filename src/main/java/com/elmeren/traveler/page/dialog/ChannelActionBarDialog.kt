/*
 * Shows an overlay bar with a channel's logo, number, name, current and next programme, and lets
 * the D-pad seek the player. refreshInfo reads from the epg field when Config lastIndex is 1, and
 * from the channel field otherwise. In both cases it queries BoxQueryRepository for matching
 * channels and schedule entries. onCreate must bind every lateinit view before refreshInfo runs.
 * In mode 1, onKeyDown and onKeyUp send left and right to handleSeekKey, which builds a pending
 * position across key-downs and seeks the player only on key-up.
 */
package com.elmeren.traveler.page.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextClock
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.heatlive.R
import com.elmeren.traveler.base.SearchKeyDialog
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.player.PlayerManager
import data.db.BoxQueryRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

class ChannelActionBarDialog(val activity: Activity) : SearchKeyDialog(activity) {

    lateinit var mIvLogo: ImageView
    lateinit var mIvReplay: ImageView
    lateinit var mTvChannelNo: TextView
    lateinit var mTvChannelName: TextView
    lateinit var mTvStartTime: TextView
    lateinit var mTvEndTime: TextView
    lateinit var mTvCurrent: TextView
    lateinit var mTvNext: TextView
    lateinit var mSb: SeekBar
    lateinit var mTc: TextClock

    lateinit var mLlBuff: LinearLayout
    lateinit var mLlReplay: LinearLayout

    /**
     * Used directly outside mode 1; in mode 1 refreshInfo replaces it with the first channel
     * matching epg.
     */
    var channel: ChannelBean? = null
    /**
     * Drives refreshInfo only when lastIndex is 1.
     */
    var epg: EpgBean? = null

    /**
     * Pending seek target in player position units (milliseconds, matching the 5000 floor and the
     * HH:mm:ss display).
     */
    var seekPosition = 0L
    /**
     * True from the first seek key-down until key-up, so repeated key-downs build on seekPosition
     * instead of restarting from the play position.
     */
    var seeking = false
    /**
     * Share of the duration added per key-down; it grows by 0.001 on each repeat and resets on
     * key-up.
     */
    var seekStep = 0.001f

    // Lazily creates the shared repository instance.
    private fun queryRepository(): BoxQueryRepository {
        if (BoxQueryRepository.instance == null) {
            synchronized(BoxQueryRepository::class.java) {
                if (BoxQueryRepository.instance == null) {
                    BoxQueryRepository.instance = BoxQueryRepository()
                }
            }
        }
        return BoxQueryRepository.instance!!
    }

    @SuppressLint("SetTextI18n")
    fun refreshInfo() {

        // Mode 1 takes its data from epg; any other value uses channel and the programme airing
        // now.
        if (Config.get().lastIndex == 1) {

            if (epg != null){

                val epgChannels = queryRepository().getChannelsForEpg(epg!!)


                if (epgChannels.isNotEmpty()) {
                    // Only the first matching channel is used; if none match, nothing in the bar
                    // changes.
                    channel = epgChannels[0]


                    // The logo URL is logoUrl + channelId + ".png", so channelId 12 gives logoUrl
                    // followed by "12.png". With DiskCacheStrategy.ALL, Glide caches both the
                    // source image and the resized image on disk.
                    Glide.with(activity)
                        .load(Config.get().logoUrl + epg!!.channelId + ".png")
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mIvLogo)



                    mTvChannelNo.text = channel!!.channelNumber.toString()
                    mTvChannelName.text = channel!!.name



                    if (Config.get().lastIndex == 0) {
                        mLlBuff.visibility = View.VISIBLE
                        mLlReplay.visibility = View.GONE
                        mTc.visibility = View.VISIBLE
                        mIvReplay.visibility = View.GONE
                    } else {
                        mLlBuff.visibility = View.GONE
                        mLlReplay.visibility = View.VISIBLE
                        mTc.visibility = View.GONE
                        mIvReplay.visibility = View.VISIBLE
                    }

                    mTvCurrent.text = epg!!.name


                    // The next programme is looked up by the current programme's end time and
                    // channel id; if nothing is found, the label keeps its old text.
                    val nextEpgs = queryRepository().getFirstEpg(
                        epg!!.endTime!!,
                        channel!!.channelId!!
                    )



                    if (nextEpgs.isNotEmpty()) {
                        mTvNext.text = nextEpgs[0].name
                    }
                }
            }




        } else {
            if (channel != null) {
                // logo
                Glide.with(activity)
                    .load(Config.get().logoUrl + channel!!.channelId + ".png")
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mIvLogo)

                mTvChannelNo.text = channel!!.channelNumber.toString()
                mTvChannelName.text = channel!!.name

                if (Config.get().lastIndex != 1) {
                    mLlBuff.visibility = View.VISIBLE
                    mLlReplay.visibility = View.GONE
                } else {
                    mLlBuff.visibility = View.GONE
                    mLlReplay.visibility = View.VISIBLE
                }

                // epg
                val epgs = queryRepository().getEpgsAt(channel!!, Date())
                // Only the first entry for the current moment is shown; if there is none, the
                // fields fall back to placeholders.
                if (epgs.isNotEmpty()) {
                    mTvCurrent.text = epgs[0].name

                    val beginTime = epgs[0].beginTime
                    val endTime = epgs[0].endTime
                    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                    if (beginTime != null) {
                        // Times are stored in seconds and multiplied to milliseconds for
                        // formatting, so 3600 becomes 3600000 and prints as local HH:mm.
                        mTvStartTime.text = timeFormat.format(beginTime * 1000L).toString()
                    }
                    if (endTime != null) {
                        mTvEndTime.text = timeFormat.format(endTime * 1000L).toString()
                    }
                    if (beginTime != null && endTime != null) {
                        // Here the seek bar counts seconds: begin 1000 and end 4600 give max 3600,
                        // and a current time of 2800 gives progress 1800, halfway.
                        mSb.max = endTime - beginTime
                        mSb.progress = (Date().time / 1000 - beginTime).toInt()
                    }

                    // With no end time the lookup is skipped, so the next label is left unchanged.
                    val nextEpgs = if (epgs[0].endTime == null) {
                        null
                    } else {
                        queryRepository().getFirstEpg(
                            epgs[0].endTime!!.toInt(),
                            channel!!.channelId!!
                        )
                    }
                    if (nextEpgs != null && nextEpgs.isNotEmpty()) {
                        mTvNext.text = nextEpgs[0].name
                    }
                } else {
                    mTvCurrent.text = "--"
                    mTvStartTime.text = context.getString(R.string.action_bar_null_time)
                    mTvEndTime.text = context.getString(R.string.action_bar_null_time)
                    // Only progress is reset; max keeps its previous value.
                    mSb.progress = 0
                    mTvNext.text = "--"
                }
            }
        }

    }

    // Holding left/right speeds up the seek step; releasing the key applies the position to the player.
    fun handleSeekKey(keyCode: Int, event: KeyEvent) {
        val playManager = PlayerManager.getInstance()
        val duration = playManager.duration
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) {
            if (!seeking) seekPosition = playManager.playPosition
            // Each step is a growing share of the duration, with a floor of 5000. For a duration
            // of 3600000, the first press moves 5000 (0.001 gives 3600), the second moves 7200 and
            // the third moves 10800.
            seekPosition += max((seekStep * duration).toInt(), 5000)
            // Overshooting the end lands 10000 before the end instead.
            if (seekPosition >= duration) seekPosition = duration - 10000
            // Progress is drawn on the dialog held by ActionBarDialogHelper; if that is null, the
            // update is skipped.
            ActionBarDialogHelper.InstanceHolder.instance.dialog?.updateProgress(duration, seekPosition)
            seekStep += 0.001f
            seeking = true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
            if (!seeking) seekPosition = playManager.playPosition
            seekPosition -= max((seekStep * duration).toInt(), 5000)
            // Reaching or passing zero pins the target at 10.
            if (seekPosition <= 0) seekPosition = 10
            ActionBarDialogHelper.InstanceHolder.instance.dialog?.updateProgress(duration, seekPosition)
            seekStep += 0.001f
            seeking = true
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_UP)
            || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_UP)
        ) {

            // If no key-down was handled first, the key-up alone jumps 5000 from the current play
            // position.
            if (!seeking && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) seekPosition =
                playManager.playPosition + 5000
            if (!seeking && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) seekPosition =
                playManager.playPosition - 5000
            ActionBarDialogHelper.InstanceHolder.instance.dialog?.updateProgress(duration, seekPosition)
            // Resetting the step and the flag makes the next press start again from the live
            // position with the smallest step.
            seekStep = 0.001f
            seeking = false
            val player = playManager.player
            if (player != null) {
                // The seek stays within the current media item; a paused player is resumed and its
                // placeholder view hidden.
                player.seekTo(player.currentMediaItemIndex, seekPosition)
                if (!player.isPlaying) {
                    playManager.placeholderView?.visibility = View.GONE
                    player.play()
                }
            }
        }
    }

    fun updateProgress(total: Long, progress: Long) {
        // These values are in player milliseconds, unlike the seconds that refreshInfo puts on the
        // same bar.
        mSb.max = total.toInt()
        mSb.progress = progress.toInt()
        // GMT formatting turns a millisecond count into elapsed time, not a wall-clock time:
        // 3725000 prints as 01:02:05 whatever the device time zone.
        val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("GMT+00:00") }
        mTvEndTime.text = time.format(total)
        mTvStartTime.text = time.format(progress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views must be bound before refreshInfo, which writes to these lateinit fields and would
        // throw on an unbound one.
        setContentView(R.layout.dialog_action_bar)
        this.mIvLogo = findViewById(R.id.iv_dialog_action_bar_logo)
        this.mIvReplay = findViewById(R.id.iv_dialog_action_bar_replay)
        this.mTvChannelNo = findViewById(R.id.tv_dialog_action_bar_channel_no)
        this.mTvChannelName = findViewById(R.id.tv_dialog_action_bar_channel_name)
        this.mTvStartTime = findViewById(R.id.tv_dialog_action_bar_start_time)
        this.mTvEndTime = findViewById(R.id.tv_dialog_action_bar_end_time)
        this.mTvCurrent = findViewById(R.id.tv_dialog_action_bar_current)
        val currentLayout: LinearLayout = findViewById(R.id.ll_dialog_action_bar_current)
        val processLayout: LinearLayout = findViewById(R.id.ll_dialog_action_bar_process)
        this.mTvNext = findViewById(R.id.tv_dialog_action_bar_next)
        this.mSb = findViewById(R.id.sb_dialog_action_bar_process)
        this.mLlBuff = findViewById(R.id.ll_dialog_action_bar_buff)
        this.mLlReplay = findViewById(R.id.ll_dialog_action_bar_replay)
        this.mTc = findViewById(R.id.tc_dialog_action_bar_clock)
        refreshInfo()
        val window = this.window
        // Transparent, full-screen and undimmed, so the bar sits over the content without
        // darkening it.
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setDimAmount(0.0f)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // In mode 1, left and right are consumed for seeking, and ActionBarDialogHelper's reCount
        // is called on each key-down first.
        if (Config.get().lastIndex == 1 && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            ActionBarDialogHelper.InstanceHolder.instance.reCount()
            handleSeekKey(keyCode, event)
            return true
        } else {
            // The owning activity must be a MainActivity, or this cast throws.
            return (this.activity as MainActivity).onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // In mode 1 the key-up is where handleSeekKey actually seeks; reCount is not called on
        // key-up.
        return if (Config.get().lastIndex == 1 && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            handleSeekKey(keyCode, event)
            true
        } else {
            (this.activity as MainActivity).onKeyDown(keyCode, event)
        }
    }
}
