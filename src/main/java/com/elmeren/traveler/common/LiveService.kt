/*
 * Runs as a foreground service that, on each start command, posts its notification, schedules its
 * own restart one hour later, and submits a SyncAndPlayRunnable. The alarm keeps the service
 * cycling even though it is started non-sticky. The nested DataSyncTask is a download callback for
 * other.db.zip. On success it replaces the stored tags and channels with those read from the local
 * other.db, deletes that database, and saves the URL. It then requests epg.db.zip with the stored
 * md5 and posts a COMPLETE load event.
 */
package com.elmeren.traveler.common

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.activity.SyncAndPlayRunnable
import androidx.core.app.NotificationCompat
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.page.LoadInfo
import com.elmeren.traveler.page.LoadInfoEvent
import data.db.BoxQueryRepository
import data.db.LegacyDbReader
import com.alibaba.fastjson.JSON as JsonParser
import app.net.ApiClient
import app.net.DatabaseDownloadCallback
import org.greenrobot.eventbus.EventBus
import app.session.EpgDownloadCallback
import session.TaskExecutor
import java.io.File
import java.util.HashMap

/**
 * Foreground service that reschedules itself hourly and runs a background task on start.
 */
open class LiveService : Service() {
    final override fun onCreate() {
        super.onCreate()
    }

    final override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the foreground notification.
        stopForeground(true)
    }

    final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Logs FLAG_NONE, which is 0, at error level.
        Log.e("LiveService", FLAG_NONE.toString())
        // Notification channels exist only from API 26; creating an existing channel again with
        // the same values has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel =
                NotificationChannel(
                    "LiveForegroundServiceChannel",
                    "Live Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT,
                )
            val manager: NotificationManager =
                getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
        val notification: Notification =
            NotificationCompat.Builder(this, "LiveForegroundServiceChannel")
                .setContentTitle(getString(com.wochuang.json.R.string.app_name))
                .setContentText(getString(R.string.channel_description))
                .setSmallIcon(R.mipmap.dif_ic_logo_default_heat)
                .build()
        // Notification id 1 promotes the service to foreground, which on API 26+ must happen soon
        // after a startForegroundService call.
        startForeground(1, notification)
        // Restart the service one hour from now.
        val triggerAtMillis: Long = SystemClock.elapsedRealtime() + 3600000L
        val restartIntent: Intent = Intent(this, LiveService::class.java)
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
        val restartService: PendingIntent =
            PendingIntent.getService(this, 102, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(restartService)
        // ELAPSED_REALTIME_WAKEUP with setExactAndAllowWhileIdle fires at that time even when the
        // device is idle in Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, restartService)
        // A new runnable is submitted on every start command, including each hourly restart.
        TaskExecutor.instance.submitTask(SyncAndPlayRunnable(this, 11))
        // The system will not recreate the service after killing it; only the alarm brings it
        // back.
        return Service.START_NOT_STICKY
    }

    final override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Imports tags and channels from the downloaded database, then requests the EPG database.
     */
    class DataSyncTask(val service: LiveService) :
        DatabaseDownloadCallback("other.db.zip") {
        /**
         * url is saved as the "other.db.zip" preference only if an import actually took place.
         */
        override fun onSuccess(url: String) {
            var restored: Boolean = false
            // Double-checked lazy creation: the second null check under the class lock keeps two
            // threads from each creating a repository.
            if (BoxQueryRepository.instance == null) {
                synchronized(BoxQueryRepository::class.java) {
                    if (BoxQueryRepository.instance == null) {
                        BoxQueryRepository.instance = BoxQueryRepository()
                    }
                }
            }
            val repo: BoxQueryRepository = BoxQueryRepository.instance!!
            // The whole clear-and-reload runs while holding the repository's monitor.
            synchronized(repo) {
                val dbFile: File =
                    MyApplication.ContextHolder.getAppContext().getDatabasePath("other.db")
                // Each box is emptied before the put, so its contents are replaced, not merged;
                // without a database file both boxes stay unchanged.
                restored = if (dbFile.isFile() && dbFile.exists()) {
                    repo.tagBox.removeAll()
                    repo.tagBox.put(
                        LegacyDbReader.ReaderProvider
                            .getInstance()!!
                            .readTags()
                    )
                    repo.channelBox.removeAll()
                    repo.channelBox.put(
                        LegacyDbReader.ReaderProvider
                            .getInstance()!!
                            .readChannels()
                    )
                    LegacyDbReader.ReaderProvider
                        .getInstance()!!
                    // The legacy database at otherDbPath is deleted once its rows have been
                    // copied.
                    android.database.sqlite.SQLiteDatabase.deleteDatabase(
                        File(LegacyDbReader.otherDbPath)
                    )
                    true
                } else {
                    false
                }
            }
            if (restored) {
                val preferences =
                    MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0)
                val editor = preferences.edit()
                editor.putString("other.db.zip", url)
                editor.commit()
            }
            // An empty string is sent as md5 when no EPG hash has been stored.
            val epgMd5 = MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0)
                .getString("epg.db.zip", "")
            val params = JSONObject()
            params.put("db", "epg.db.zip")
            params.put("md5", epgMd5)
            val fields = HashMap<String, String?>()
            val userInfo = MyApplication.appContext.getSharedPreferences("traveler_cfg_data", 0)
                .getString("userInfo", "")
            // fileCode is the decimal hashCode of pid + "epg.db.zip" and may be negative; if
            // parsing throws, neither field is set and the request still goes out.
            try {
                if (!TextUtils.isEmpty(userInfo)) {
                    fields["fileCode"] =
                        (JsonParser.parseObject(userInfo).getString("pid") + "epg.db.zip")
                            .hashCode().toString()
                    fields["md5"] = epgMd5
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The EPG request is made whether or not the import happened.
            ApiClient.getInstance().request("getdata", params, EpgDownloadCallback(), fields)
            // COMPLETE is posted even when no database file was found.
            EventBus.getDefault().post(LoadInfoEvent(LoadInfo.COMPLETE))
        }

        override fun onError(message: String?) {
            // Failure is only logged with -3; nothing is retried here.
            Log.e("LiveService", (-3).toString())
        }
    }

    companion object {
        const val FLAG_NONE: Int = 0
    }
}
