/*
 * Hands the views and a new ExoPlayer to the PlayerManager singleton in initViews, starts
 * MainViewModel in initData, and takes them back in onDestroy. onKeyDown is the main entry: it
 * acts on down events only, leaves keys to the centre panel while it shows, and otherwise maps
 * keys to MainViewModel calls, the typed-number buffer and dialogs. The centre panel, voice
 * search, search screen and guide all end in playChannel, and EventBus subscribers open the
 * dialogs the action bar asks for.
 */
package com.elmeren.traveler.page

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.heatlive.R
import com.elmeren.traveler.data.MainViewModel
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.page.center.CenterFragment
import com.elmeren.traveler.page.dialog.ActionBarDialogHelper
import com.elmeren.traveler.page.dialog.ActionBarSettingDialog
import com.elmeren.traveler.page.dialog.DebugDialog
import com.elmeren.traveler.page.dialog.DebugPrinter
import com.elmeren.traveler.page.dialog.FeedbackDialogFragment
import com.elmeren.traveler.page.dialog.SettingDialog
import com.elmeren.traveler.player.EpgAdapter
import com.elmeren.traveler.player.ExoPlayerListener
import com.elmeren.traveler.player.PlayerManager
import com.elmeren.traveler.player.PlayerSettings
import com.elmeren.traveler.player.VodUrlCallback
import app.net.ApiClient
import com.dratarel.androidtvprogramguide.EpgDialog
import event.CloseSettingEvent
import event.ConfirmEvent
import kotlinx.coroutines.internal.g_2
import listener.OnProgramSelectListener
import model.selection.OpenMenuEvent
import model.selection.ProgramSelection
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The main screen: the player, and over it what PlayerManager shows (speed, error image and text,
 * the channel name and its programmes), the typed channel number and the centre panel. It builds
 * the ExoPlayer that PlayerManager drives, then plays the last channel (MainViewModel.initData).
 * Digits type a channel number, up/down zap through the group, left/right step through the watch
 * history, OK opens the centre panel, Menu the player's action bar, Search the voice search.
 */
class MainActivity : SpeechActivity(), OnProgramSelectListener {

    /**
     * Created lazily by Koin the first time it is read.
     */
    val mainViewModel: MainViewModel by viewModel()

    // 输入的频道号
    val channelNumberBuffer = StringBuilder()
    /**
     * True once a digit shows; while it is, OK plays the number at once instead of opening the
     * centre panel.
     */
    var isNumberInputShown = false
    lateinit var channelNumberView: TextView

    /**
     * MainMessageCallback plays the typed number when the pause after the last digit is over.
     */
    private val numberHandler = Handler(Looper.getMainLooper(), MainMessageCallback(this))

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        channelNumberView = findViewById(R.id.tv_activity_main_channel_number)
        // The views and player are stored on the shared PlayerManager, which onDestroy clears.
        val manager = PlayerManager.getInstance()
        manager.placeholderView = findViewById(R.id.iv_activity_main_placeholder)
        manager.speedText = findViewById(R.id.tv_activity_main_speed)
        manager.errorText = findViewById(R.id.tv_activity_main_error)
        manager.errorImage = findViewById(R.id.iv_activity_main_error)
        manager.channelNameText = findViewById(R.id.tv_activity_main_channel_name)
        manager.epgAdapter = EpgAdapter()
        manager.epgList = findViewById(R.id.rv_activity_main_epg)
        // A vertical list, the default orientation of this LinearLayoutManager.
        manager.epgList!!.layoutManager = LinearLayoutManager(this)
        manager.epgList!!.adapter = manager.epgAdapter
        val trackSelector = DefaultTrackSelector(this)
        manager.trackSelector = trackSelector
        val player = ExoPlayer.Builder(this, PlayerSettings(this)).setTrackSelector(trackSelector).build()
        player.addListener(ExoPlayerListener(manager))
        manager.player = player
        // Set last: PlayerManager shows its status events once playerView is set.
        manager.playerView = findViewById(R.id.pv_activity_main)
        // Attaches the player to the view only after every other field of the manager is filled.
        manager.playerView!!.player = player
    }

    override fun initData() {
        // Starts the view model's load first, then observes the voice search results.
        mainViewModel.initData()
        // The channels the spoken words name: the heard text closes the voice dialog 500 ms after
        // it shows, then the dialog opens again with them.
        mainViewModel.channelsLiveData.observe(this) { list ->
            if (list.isNotEmpty()) {
                // Posted on the decor view, so the dialog is shown and filled on the main thread
                // 600 ms later.
                window.decorView.postDelayed({
                    speechDialog.show()
                    speechDialog.mResultAdapter.setItems(list, null)
                }, 600)
            }
        }
    }

    override fun onProgramSelected(tagBean: TagBean?, channelBean: ChannelBean?, epgBean: EpgBean?) {
        // The panel is hidden before playback starts; if it was already hidden, nothing changes.
        showCenter(false)
        playChannel(tagBean, channelBean, epgBean)
    }

    /** The voice search's words: the channels they name. */
    override fun onResultsReceived(results: ArrayList<String>?) {
        if (results != null) {
            mainViewModel.searchKeywords(results)
        }
    }

    /** A channel picked from the voice search's results. */
    override fun onChannelSelected(channelBean: ChannelBean) {
        speechDialog.dismiss()
        // There is no tag, so playChannel takes the mainViewModel.playChannel path.
        playChannel(null, channelBean, null)
    }

    /** A channel picked on the channel search screen (ChannelSearchClickListener). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgramSelection(event: ProgramSelection) {
        // A null channel in the event makes this do nothing.
        playChannel(event.tag, event.channel, event.epg)
    }

    /** The action bar's feedback button (and the menu's): the feedback dialog. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMenuEvent(event: OpenMenuEvent) {
        // Each subscriber runs on the main thread and opens a new dialog instance every time.
        FeedbackDialogFragment().show(supportFragmentManager, "feedback")
    }

    /** The action bar's setting button: the settings dialog. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseSettingEvent(event: CloseSettingEvent) {
        SettingDialog(this).show()
    }

    /** The action bar's programme guide button: the programme guide. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfirmEvent(event: ConfirmEvent) {
        EpgDialog(this).show(supportFragmentManager, "epg")
    }

    /** The search key closed a dialog: the voice search starts, as the key does here. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchEvent(event: g_2) {
        startVoiceSearch()
    }

    private fun startVoiceSearch() {
        // Without the microphone the system asks first (request 304); SpeechActivity listens
        // once it is allowed, or says it was denied.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Returns without listening; the request code 304 tells this permission result apart
            // from others.
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 304)
            return
        }
        speechDialog.show()
        speechDialog.startListening()
    }

    /** The centre panel (channel lists and menu), added once and then shown or hidden. */
    private fun showCenter(show: Boolean): Boolean {
        // Returns true only when it changes something: adding the panel on the first show, or
        // showing or hiding an existing panel whose state differs. Hiding a panel that was never
        // added, or showing one already shown, returns false.
        val center = supportFragmentManager.findFragmentByTag("center")
        if (center == null && show) {
            // The panel is created once with this activity and tagged center, the tag every lookup
            // here uses.
            supportFragmentManager.beginTransaction().add(R.id.fl_activity_main_center, CenterFragment(this), "center").commit()
        } else if (center != null && center.isHidden == show) {
            supportFragmentManager.beginTransaction().apply { if (show) show(center) else hide(center) }.commit()
        } else {
            return false
        }
        return true
    }

    /**
     * A channel picked in the centre panel or the programme guide: live without a programme, else
     * the programme's catch-up, which the backend's answer starts (VodUrlCallback).
     */
    fun playChannel(tagBean: TagBean?, channelBean: ChannelBean?, epgBean: EpgBean?) {
        if (channelBean == null) {
            return
        }
        if (epgBean == null) {
            // The two view model calls differ in whether the tag is passed. The tag comes from the
            // panel, the guide or the search screen, and is null from voice search.
            if (tagBean == null) mainViewModel.playChannel(channelBean, false) else mainViewModel.onChannelPlay(tagBean, channelBean)
            return
        }
        // The request body holds the programme's channelId and beginTime; VodUrlCallback receives
        // the programme and this activity.
        val json = JSONObject()
        json["channelId"] = epgBean.channelId
        json["beginTime"] = epgBean.beginTime
        ApiClient.getInstance().postRequest("playback", json, VodUrlCallback(epgBean, this), null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The channel banner hands its key-ups here too; a key acts once, on its down event.
        if (event != null && event.action != KeyEvent.ACTION_DOWN) {
            return true
        }
        // While the centre panel shows, its lists take the keys; Back, which hides it, stays here.
        if (keyCode != KeyEvent.KEYCODE_BACK && supportFragmentManager.findFragmentByTag("center")?.isHidden == false) {
            return super.onKeyDown(keyCode, event)
        }
        when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                // Up to 4 digits show at once; the number plays 2 s after the last one.
                if (channelNumberBuffer.length < 4) {
                    // The key codes 0 to 9 are consecutive, so KEYCODE_5 minus KEYCODE_0 gives 5.
                    channelNumberBuffer.append(keyCode - KeyEvent.KEYCODE_0)
                }
                channelNumberView.text = channelNumberBuffer
                channelNumberView.visibility = View.VISIBLE
                isNumberInputShown = true
                // Removing and then sending restarts the 2 s wait on every digit, even one ignored
                // past the fourth: digits 4 and 2 pressed a second apart play 2 s after the 2.
                numberHandler.removeMessages(MainMessageCallback.MSG_PLAY_TYPED_NUMBER)
                numberHandler.sendEmptyMessageDelayed(MainMessageCallback.MSG_PLAY_TYPED_NUMBER, 2000)
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // OK plays a typed number at once.
                if (isNumberInputShown) {
                    numberHandler.removeMessages(MainMessageCallback.MSG_PLAY_TYPED_NUMBER)
                    // Sends the same message with no delay, so MainMessageCallback handles it on
                    // the next pass of the main looper.
                    numberHandler.sendEmptyMessage(MainMessageCallback.MSG_PLAY_TYPED_NUMBER)
                    return true
                }
                // The channel banner gives way, so that the panel's lists get the keys.
                ActionBarDialogHelper.InstanceHolder.instance.dismiss()
                return showCenter(true)
            }
            KeyEvent.KEYCODE_BACK -> {
                // With no visible panel to hide, Back falls through to super.onKeyDown at the end.
                if (showCenter(false)) {
                    return true
                }
            }
            KeyEvent.KEYCODE_MENU -> {
                ActionBarSettingDialog(this).show()
                return true
            }
            KeyEvent.KEYCODE_SEARCH -> {
                startVoiceSearch()
                return true
            }
            KeyEvent.KEYCODE_INFO -> {
                // The debug overlay (the player's tracks and the app's log) opens and closes here.
                val printer = DebugPrinter.instance
                // DebugPrinter holds the open dialog, so the same key closes what it opened.
                val shown = printer.debugDialog
                if (shown == null) {
                    printer.debugDialog = DebugDialog(this).apply { show() }
                } else {
                    shown.dismiss()
                    printer.debugDialog = null
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> {
                // Up and channel up pass +1; down and channel down pass -1.
                mainViewModel.switchChannel(1)
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                mainViewModel.switchChannel(-1)
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                mainViewModel.watchHistoryPrevious()
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                mainViewModel.watchHistoryAfter()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Drops a pending typed number so it does not play after the screen is gone.
        numberHandler.removeMessages(MainMessageCallback.MSG_PLAY_TYPED_NUMBER)
        // PlayerManager outlives the screen: it lets go of the player and the views.
        val manager = PlayerManager.getInstance()
        // The view lets go of the player before the player is released.
        manager.playerView = null
        manager.player?.release()
        manager.player = null
        // The debug dialog was built on this activity, so it is closed and forgotten here too.
        DebugPrinter.instance.debugDialog?.dismiss()
        DebugPrinter.instance.debugDialog = null
        super.onDestroy()
    }
}
