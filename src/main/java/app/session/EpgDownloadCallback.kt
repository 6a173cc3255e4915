/*
 * Imports a downloaded EPG database into the shared repository and records the download's sign
 * once the import succeeds. onSuccess reads the programs from the epg.db file, deletes that
 * database, swaps the contents of the repository's EPG store and announces completion over
 * EventBus. Only after that is the sign saved to preferences under the archive name.
 */
package app.session

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.elmeren.traveler.MyApplication
import data.db.BoxQueryRepository
import data.db.LegacyDbReader
import events.EpgDownloadCompleteEvent
import java.io.File
import app.net.DatabaseDownloadCallback
import org.greenrobot.eventbus.EventBus

class EpgDownloadCallback : DatabaseDownloadCallback("epg.db.zip") {

    override fun onSuccess(sign: String) {
        var sucFlag = false
        // Lazily create the shared repository instance
        if (BoxQueryRepository.instance == null) {
            // Double-checked locking, so concurrent callbacks create only one repository.
            synchronized(BoxQueryRepository::class.java) {
                if (BoxQueryRepository.instance == null) {
                    BoxQueryRepository.instance = BoxQueryRepository()
                }
            }
        }
        BoxQueryRepository.instance!!.also {
            // Locking on the instance keeps two imports from interleaving removeAll and put on the
            // same store.
            synchronized(it) {
                val dbFile = MyApplication.appContext.getDatabasePath("epg.db")
                if (dbFile.isFile && dbFile.exists()) {
                    // 读取数据库记录并插入到本地
                    val epgList = LegacyDbReader.ReaderProvider.getInstance()
                        .readEpgs()
                    // The file at LegacyDbReader.epgDbPath is deleted right after reading, whether
                    // or not the read returned any programs.
                    LegacyDbReader.ReaderProvider.getInstance()
                        .apply { SQLiteDatabase.deleteDatabase(File(LegacyDbReader.epgDbPath)) }
                    epgList?.let { src ->
                        if (src.isNotEmpty()) {
                            it.epgStore.removeAll()
                            it.epgStore.put(src)
                            EventBus.getDefault()
                                .post(EpgDownloadCompleteEvent())
                            sucFlag = true
                        }
                    }
                }
            }
        }
        if (sucFlag) {
            val config = MyApplication.appContext.getSharedPreferences(
                "traveler_cfg_data",
                Context.MODE_PRIVATE
            )
            val edit = config.edit()
            edit.putString("epg.db.zip", sign)
            // commit writes synchronously, so the sign is stored before onSuccess returns.
            edit.commit()
        }
    }

    override fun onError(e: String?) {
        // Errors are only logged; the stored sign and program data stay as they were.
        Log.e("LiveService", "-4")
    }

}
