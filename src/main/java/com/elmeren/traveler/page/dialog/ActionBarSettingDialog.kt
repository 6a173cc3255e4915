/*
 * Builds the player's action-bar settings dialog. onCreate inflates the layout, binds six text
 * buttons and a horizontal RecyclerView with its adapter, then wires focus, click and key
 * listeners that each receive this dialog. The audio-track and caption buttons appear only when
 * PlayerManager reports tracks, and calling updateTrackVisibility again refreshes them. All
 * lateinit view fields are set in onCreate, so nothing may touch them before the dialog is
 * created.
 */
package com.elmeren.traveler.page.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.heatlive.R
import com.elmeren.traveler.base.FocusChangeListener
import com.elmeren.traveler.base.SearchKeyDialog
import com.elmeren.traveler.player.PlayerManager

class ActionBarSettingDialog(val activity: Activity) : SearchKeyDialog(activity) {
    lateinit var recyclerView: RecyclerView
    lateinit var mActionBarSettingAdapter: ActionBarSettingAdapter


    lateinit var tvAudioTrack: TextView
    lateinit var tvCaptions: TextView
    lateinit var tvAspectRatio: TextView
    lateinit var tvFeedback: TextView
    lateinit var tvEpg: TextView
    lateinit var tvSetting: TextView

    /**
     * Filled from PlayerManager by updateTrackVisibility; reading either list before that first
     * call throws, because both are lateinit.
     */
    lateinit var audioTracks: ArrayList<String>
    lateinit var textTracks: ArrayList<String>

    /**
     * Four aspect-ratio labels in display order, so index 0 is Auto and index 3 is 4:3.
     */
    val aspectRatios = arrayListOf(
        "Auto", "Full", "16:9", "4:3"
    )
    var selectedIndex = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_action_bar_setting)
        recyclerView = findViewById(R.id.rv_dialog_action_bar_setting)
        tvAudioTrack = findViewById(R.id.tv_dialog_action_bar_setting_vocal_tract)
        tvCaptions = findViewById(R.id.tv_dialog_action_bar_setting_captions)
        tvAspectRatio = findViewById(R.id.tv_dialog_action_bar_setting_resolution_ratio)
        tvFeedback = findViewById(R.id.tv_dialog_action_bar_setting_feedback)
        tvEpg = findViewById(R.id.tv_dialog_action_bar_setting_epg)
        tvSetting = findViewById(R.id.tv_dialog_action_bar_setting_setting)
        mActionBarSettingAdapter = ActionBarSettingAdapter()
        // Horizontal and not reversed, so the adapter's items lay out left to right in one row.
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = mActionBarSettingAdapter
        // This must run after the findViewById calls, because it writes tvAudioTrack and
        // tvCaptions. Calling it earlier would throw on the uninitialized lateinit fields.
        updateTrackVisibility()
        // The same listener class serves EPG and aspect ratio, told apart only by the second
        // argument, 0 or 1; KeyDismissListener below pairs 0 with EPG and 1 with audio track in
        // the same way.
        tvEpg.onFocusChangeListener = FocusDispatchListener(this, 0)
        tvAudioTrack.onFocusChangeListener = AudioTrackFocusListener(this)
        tvCaptions.onFocusChangeListener = TextTrackFocusListener(this)
        tvAspectRatio.onFocusChangeListener = FocusDispatchListener(this, 1)
        tvFeedback.onFocusChangeListener = FocusChangeListener(this)
        tvSetting.onFocusChangeListener = EmptyListFocusListener(this)

        tvFeedback.setOnClickListener(DismissClickListener(this))
        tvSetting.setOnClickListener(ClickDispatchListener(this, 0))


        tvAudioTrack.setOnClickListener(DialogButtonListener())
        tvAudioTrack.setOnKeyListener(KeyDismissListener(this, 1))
        tvEpg.setOnKeyListener(KeyDismissListener(this, 0))
        mActionBarSettingAdapter.setOnItemClickListener(SettingItemClickListener(this))

    }

    /**
     * Re-reads both track lists on every call. An empty list sets its button to GONE, which takes
     * it out of layout and focus navigation, so with no captions the other buttons close up around
     * the gap.
     */
    fun updateTrackVisibility() {
        audioTracks = PlayerManager.getInstance().audioTracks
        if (audioTracks.isEmpty()) {
            tvAudioTrack.visibility = View.GONE
        } else {
            tvAudioTrack.visibility = View.VISIBLE
        }
        textTracks = PlayerManager.getInstance().textTracks
        if (textTracks.isEmpty()) {
            tvCaptions.visibility = View.GONE
        } else {
            tvCaptions.visibility = View.VISIBLE
        }
    }
}
