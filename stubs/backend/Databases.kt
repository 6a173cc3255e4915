// Part of the backend stand-in: other.db (tables tag and channel) and epg.db (table epg) as SQLite
// files, in the layout data/db/LegacyDbReader reads, each packed into a zip whose readme.txt is
// protected with the password DatabaseDownloadCallback builds and whose database entry is protected
// with the password NativeLib.getZipPwd derives from the readme's first line.
package backend

import android.database.sqlite.SQLiteDatabase
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.wochuang.json.NativeLib
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import java.util.UUID

internal object Databases {
    private const val HOUR = 3600L

    fun other(data: JSONObject): ByteArray = sqlite { db ->
        db.execSQL("create table tag (id integer, name text, intOrder integer, passwordAccess integer)")
        db.execSQL("create table channel (unid integer, id integer, name text, channelNumber integer, tags text, intOrder integer, playback integer, countryCode text, uid text)")
        val tags = data.getJSONArray("tags").map { it as JSONObject }.associateBy { it.getLong("id") }
        for (t in tags.values) {
            db.execSQL("insert into tag values (?, ?, ?, ?)", arrayOf(t["id"], t["name"], t["intOrder"], t["passwordAccess"]))
        }
        // A channel's tags: [{"id":"<tag id>","name":"<tag name>","p":<the tag's passwordAccess>}, ...],
        // or NULL for a channel without them
        for (c in data.getJSONArray("channels").map { it as JSONObject }) {
            val links = c.getJSONArray("tags")?.mapNotNull { tags[(it as Number).toLong()] }
                ?.map { mapOf("id" to it.getString("id"), "name" to it.getString("name"), "p" to it.getIntValue("passwordAccess")) }
            db.execSQL("insert into channel values (?, ?, ?, ?, ?, ?, ?, ?, ?)", arrayOf(c["unid"], c["id"], c["name"],
                c["channelNumber"], links?.let { JSON.toJSONString(it) }, c["intOrder"], c["playback"], c["countryCode"], c["uid"]))
        }
    }

    /** One-hour programmes from a day before to a day after the hour `hour` (seconds / 3600). */
    fun epg(data: JSONObject, hour: Long): ByteArray = sqlite { db ->
        db.execSQL("create table epg (id integer, channelId integer, name text, description text, beginTime integer, endTime integer)")
        for (c in data.getJSONArray("channels").map { it as JSONObject }) {
            val titles = c.getJSONArray("programmes")
            if (titles.isEmpty()) continue
            for (slot in hour - 24 until hour + 24) {
                val name = titles.getString((slot % titles.size).toInt())
                db.execSQL("insert into epg values (?, ?, ?, ?, ?, ?)", arrayOf(c.getLong("id") * 100000 + slot % 100000,
                    c["id"], name, "$name on ${c.getString("name")}", slot * HOUR, (slot + 1) * HOUR))
            }
        }
    }

    fun zip(entry: String, db: ByteArray): ByteArray = temp { dir ->
        val line = UUID.randomUUID().toString()
        val params = { name: String ->
            ZipParameters().apply { fileNameInZip = name; isEncryptFiles = true; encryptionMethod = EncryptionMethod.ZIP_STANDARD }
        }
        val file = File(dir, "db.zip")
        ZipFile(file).use { zip ->
            zip.setPassword(CharArray(12) { it.toChar() })
            zip.addStream(ByteArrayInputStream("$line\n".toByteArray()), params("readme.txt"))
            zip.setPassword(NativeLib.zipPassword(line).toCharArray())
            zip.addStream(ByteArrayInputStream(db), params(entry))
        }
        file.readBytes()
    }

    private fun sqlite(fill: (SQLiteDatabase) -> Unit): ByteArray = temp { dir ->
        val file = File(dir, "data.db")
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        db.beginTransaction()
        try {
            fill(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
        file.readBytes()
    }

    private fun <T> temp(work: (File) -> T): T {
        val dir = Files.createTempDirectory("backend").toFile()
        try {
            return work(dir)
        } finally {
            dir.deleteRecursively()
        }
    }
}
