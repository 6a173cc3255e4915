/*
 * Dispatches on kind and casts target to the type that kind needs, so a mismatched pair throws
 * ClassCastException. Kind 11 reads everything from the saved preferences at the moment it runs.
 * The asynchronous request then passes the answer on to DataSyncTask.
 */
package androidx.activity

import android.content.Context
import android.text.TextUtils
import app.net.ApiClient
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.common.LiveService
import com.elmeren.traveler.player.PlayerManager
import com.elmeren.traveler.player.TvCoreListener

/**
 * A task whose kind says what it does. Kind 11 is LiveService's data sync: it asks the backend for
 * the channel database (other.db.zip), sending the digest of the one it has, and hands the answer
 * to LiveService.DataSyncTask, which then asks for the programme database the same way. Kind 16 is
 * TvCoreListener.onPrepared: the player plays the live playlist address the TVCore engine prepared.
 */
class SyncAndPlayRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            11 -> {
                val service = target as LiveService
                val preferences = MyApplication.appContext.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
                // The digest is empty when none has been saved yet.
                val md5 = preferences.getString("other.db.zip", "")
                val params = JSONObject()
                params.put("db", "other.db.zip")
                params.put("md5", md5)
                val fields = HashMap<String, String?>()
                val userInfo = preferences.getString("userInfo", "")
                // fileCode and the extra digest are sent only once user info has been saved.
                if (!TextUtils.isEmpty(userInfo)) {
                    // The decimal String.hashCode of the user's pid joined to the file name. For
                    // example, pid "7" hashes "7other.db.zip".
                    fields["fileCode"] = (JSON.parseObject(userInfo).getString("pid") + "other.db.zip")
                        .hashCode().toString()
                    fields["md5"] = md5
                }
                ApiClient.getInstance().request("getdata", params, LiveService.DataSyncTask(service), fields)
            }
            16 -> {
                val listener = target as TvCoreListener
                // Playback starts from 0 because live playback has no position to resume.
                PlayerManager.getInstance().startPlayback(0, listener.engine.playbackState.url, null)
            }
        }
    }
}
