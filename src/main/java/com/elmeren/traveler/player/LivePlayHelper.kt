/*
 * Switches live channels with a debounce. playChannel shows the channel banner at once, then
 * queues the real work to run 500 ms later on a Timer, cancelling any switch still waiting, so
 * rapid zapping only runs the last one. The delayed work reports the view, sets
 * Config.lastChannel, resolves the stream URL, updates watch history and posts playback to the
 * main thread.
 */
package com.elmeren.traveler.player

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.ChannelHistoryBean
import com.elmeren.traveler.entity.ChannelHistoryBean_
import com.elmeren.traveler.page.dialog.ActionBarDialogHelper
import com.wochuang.json.NativeLib
import model.selection.PlayerStatusEvent
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import app.session.SessionReporter
import app.session.ReportTask
import data.db.BoxQueryRepository

class LivePlayHelper private constructor() {

    private val scheduler = Timer()
    private var pendingTask: PlayTask? = null
    var firstPlay = true

    fun playChannel(channelBean: ChannelBean, isWatchHistory: Boolean) {
        // Ignores a repeat request for the channel already playing, but only after the first play
        // and while lastIndex is 0.
        if (!this.firstPlay && Config.getInstance().lastIndex == 0 && channelBean.id == Config.getInstance().lastChannel.id) { return }
        this.firstPlay = false
        Config.getInstance().lastIndex = 0
        val pv = PlayerManager.getInstance().playerView
        if (pv != null) {
            val ctx = pv.context
            if (ctx is Activity) {
                ActionBarDialogHelper.InstanceHolder.instance.showChannel(ctx, channelBean)
            }
        }
        // Runs on the Timer thread, so playback is posted to the main looper instead of touching
        // the player here.
        schedule {
            Config.getInstance().lastIndex = 0
            try {
                // Hashing the name with the current millis gives each view report its own id.
                val stamp = (channelBean.name + System.currentTimeMillis()).hashCode()
                val innerJson = JSONObject()
                innerJson["channelId"] = channelBean.channelId
                innerJson["channelName"] = channelBean.name
                innerJson["duration"] = 0
                innerJson["channelNumber"] = channelBean.channelNumber
                innerJson["tag"] = channelBean.tags
                val body: MutableMap<String, Any?> = JSONObject()
                body["optType"] = "live"
                body["id"] = stamp
                body["optData"] = innerJson.toJSONString()
                SessionReporter.getInstance().report(ReportTask(body, 7))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Config.getInstance().lastChannel = channelBean
            val token = MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0).getString("token", null)
            val streamUrl = NativeLib.getLiveUrlById(MyApplication.appContext, channelBean.uid, token)
            // Channels whose tags contain "p":1 are not recorded in the watch history
            if (channelBean.tags?.contains("\"p\":1") != true) {
                val rec = ChannelHistoryBean()
                rec.unid = channelBean.id
                rec.createTime = (System.currentTimeMillis() / 1000).toInt()
                // Switches started from the history list leave history untouched; other switches
                // delete every stored entry for this channel, then store a new one with the
                // current time in seconds.
                if (!isWatchHistory) {
                    val repository = BoxQueryRepository.RepositoryProvider.getInstance()
                    val query = repository.historyStore.query(ChannelHistoryBean_.unid.equal(rec.unid!!))
                    val list = query.build().use { it.find() }
                    query.close()
                    for (item in list) {
                        repository.historyStore.remove(item)
                    }
                    repository.historyStore.put(rec)
                }
            }
            // A "-1" URL posts status 304, yet playback is still posted with that URL below.
            if (streamUrl == "-1") {
                EventBus.getDefault().post(PlayerStatusEvent(304, 0))
            }
            Handler(Looper.getMainLooper()).post(PlaybackRunnable(5, streamUrl, channelBean))
            // Arms PlayerManager so the next non-playing status event shows the error screen once.
            PlayerManager.getInstance().setErrorPending(true)
        }
    }

    /**
     * Cancelling the previous task is what gives the 500 ms debounce; a cancelled TimerTask can't
     * be scheduled again, so a new PlayTask is created each time.
     */
    private fun schedule(task: () -> Unit) {
        pendingTask?.cancel()
        pendingTask = PlayTask(task)
        scheduler.schedule(pendingTask, 500)
    }

    object InstanceHolder {
        val instance = LivePlayHelper()
    }
}
