/*
 * Handles the server's answer to a database sync request and reports the outcome through onSuccess
 * or onError. A text answer is decoded with NativeLib; when its code is 1, the MD5 already saved
 * under fileName is passed on. A binary answer is saved to filesDir/fileName, then a readme entry
 * is unpacked with a built-in password. NativeLib turns the readme's first line into the database
 * password, the database entry is unpacked into the databases directory, and the MD5 hex of the
 * extracted file is reported. Answers are processed one at a time under a class-wide lock.
 */
package app.net

import android.content.Context
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.page.LoadInfo
import com.elmeren.traveler.page.LoadInfoEvent
import com.wochuang.json.NativeLib
import dns.HexCodec
import org.greenrobot.eventbus.EventBus
import com.alibaba.fastjson.JSON
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import zip.ZipExtractor
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * fileName must contain a dot; the part before the last dot is the database entry name, so
 * "other.db.zip" gives "other.db".
 */
abstract class DatabaseDownloadCallback(val fileName: String) : Callback {

    abstract fun onError(error: String?)

    abstract fun onSuccess(data: String)

    /**
     * The downloaded archive is written here and deleted once both entries have been unpacked.
     */
    val filePath: String = MyApplication.appContext.filesDir.absoluteFile.toString() + "/" + fileName

    /**
     * The path is that of the database named fileName without its last extension, so dbDir is the
     * parent folder the database entry is unpacked into.
     */
    val dbDir: String = MyApplication.appContext.getDatabasePath(
        fileName.substring(
            0,
            fileName.lastIndexOf(".")
        )
    ).parentFile.path.also {
        // delete the old database directory
        val f = File(it)
        if (f.exists()) {
            f.delete()
        }
    }

    // Two syncs may answer at once (the splash screen and the login screen each start LiveService):
    // they share filesDir/fileName and the unpacked readme, so one answer is handled at a time.
    override fun onResponse(call: Call, response: Response) = synchronized(DatabaseDownloadCallback::class.java) { receive(response) }

    private fun receive(response: Response) {
        // A response without a body is dropped, and neither callback is called.
        val responseBody = response.body ?: return
        val contentType = responseBody.contentType()
        when {
            // The branch follows the MIME top-level type: "text/plain" comes here,
            // "application/zip" or "application/octet-stream" goes to the download branch, and any
            // other type or a missing one calls neither callback.
            contentType?.type == "text" -> {
                try {
                    val body = responseBody.string()
                    val result = JSON.parseObject(
                        NativeLib.getResponseData(
                            MyApplication.appContext,
                            body
                        )
                    )

                    // On code 1 no file is written; the MD5 stored under fileName is reported, or
                    // an empty string if none is stored.
                    if (result.getInteger("code").toInt() == 1) {
                        val md5 = MyApplication.appContext.getSharedPreferences(
                            "traveler_cfg_data",
                            Context.MODE_PRIVATE
                        ).getString(fileName, "")

                        onSuccess(md5 ?: "")
                    } else {
                        onError(result.getString("reData"))
                    }
                } catch (e: Exception) {
                    // Any decode or parse error, including a missing code field, is reported with
                    // the fixed text "init fail".
                    onError("init fail")
                }

            }
            contentType?.type == "application" -> {
                // download file, write file content
                val inputStream = responseBody.source().inputStream()
                var fos: FileOutputStream? = null
                try {
                    fos = FileOutputStream(filePath)
                    val input = inputStream.buffered()
                    val buf = ByteArray(2048)
                    var len: Int
                    // read returns -1 at end of stream, which ends the loop; every chunk read is
                    // written at its actual length.
                    while (input.read(buf).also { len = it } > -1) {
                        fos.write(buf, 0, len)
                    }
                    fos.flush()
                } catch (e: IOException) {
                    // A zip that was not written whole is not unpacked.
                    e.printStackTrace()
                    onError(e.message)
                    // Returning here skips unpacking, while the finally block still closes both
                    // streams.
                    return
                } finally {
                    inputStream.close()
                    fos?.close()
                }

                // report that the database is being unzipped
                if (fileName == "other.db.zip") {
                    // Only the "other.db.zip" download posts the unzip stage to listeners on the
                    // EventBus.
                    EventBus.getDefault().post(LoadInfoEvent(LoadInfo.UNZIP_DB))
                }

                // uncompress file
                val zipFile = File(filePath)
                // The readme is unpacked next to the archive in filesDir and deleted once its
                // first line is read.
                val zipDir = zipFile.parentFile.path
                // begin init zip data
                val dbEntry = fileName.substring(0, fileName.lastIndexOf("."))
                // XOR-masked password of the readme entry
                val chars = CharArray(12)
                val hex1 = shortArrayOf(0, 0, 0, 0, 0, 0)
                val hex2 = shortArrayOf(0, 0, 0, 0, 0, 0)
                for (i in 0 until 6) {
                    // Each of the 12 password characters is its table entry XORed with its
                    // position, 0 to 5 for the first table and 6 to 11 for the second.
                    chars[i] = (hex1[i].toInt() xor i).toChar()
                    chars[i + 6] = (hex2[i].toInt() xor (i + 6)).toChar()
                }

                var initZipData = true
                try {
                    // uncompress temp file
                    ZipExtractor(filePath, chars).extract("readme.txt", zipDir)
                    // read tmp file
                    val file = File("$zipDir${File.separator}readme.txt")
                    val fis = FileInputStream(file)
                    val inputStreamReader = InputStreamReader(fis)
                    val br = BufferedReader(inputStreamReader)
                    // Only the first line is used; NativeLib.getZipPwd turns it into the password
                    // of the database entry.
                    val line = br.readLine()
                    fis.close()
                    br.close()
                    if (file.exists()) {
                        file.delete()
                    }

                    // uncompress the database file
                    ZipExtractor(
                        filePath,
                        NativeLib.getZipPwd(MyApplication.appContext, line).toCharArray()
                    ).extract(dbEntry, dbDir)
                    // The archive is removed only after both entries unpack; on an exception it
                    // stays in filesDir until the next download overwrites it.
                    if (zipFile.exists()) {
                        zipFile.delete()
                    }

                } catch (e: Exception) {
                    onError(e.message)
                    // onError has already been called, so clearing the flag only skips the
                    // checksum step.
                    initZipData = false
                }


                if (initZipData) {
                    val dbName = fileName.substring(0, fileName.lastIndexOf("."))
                    val dbFile = "$dbDir/$dbName"

                    // The extracted database is streamed in 1 KB chunks into an MD5 digest.
                    val fis = FileInputStream(dbFile)
                    val dig: MessageDigest? = try {
                        MessageDigest.getInstance("MD5")
                    } catch (e: NoSuchAlgorithmException) {
                        throw RuntimeException(e.message)
                    }

                    var len: Int
                    val buff = ByteArray(1024)
                    len = fis.read(buff, 0, buff.size)
                    while (len > -1) {
                        dig!!.update(buff, 0, len)
                        len = fis.read(buff, 0, buff.size)
                    }
                    fis.close()
                    val md = dig!!.digest()
                    // hex-encode the digest
                    val hexDigits = HexCodec.HEX_DIGITS
                    // Each byte yields two hex digits, so the 16-byte MD5 becomes 32 characters;
                    // byte 0x3A, for example, takes HEX_DIGITS at index 3 and then 10.
                    val hex = CharArray(md.size shl 1)
                    var j = 0
                    for (b in md) {
                        hex[j++] = hexDigits[(b.toInt() and 0xf0) ushr 4]
                        hex[j++] = hexDigits[b.toInt() and 0xf]
                    }
                    onSuccess(String(hex))
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // Network failures such as timeouts or refused connections arrive here and are passed on
        // with OkHttp's message.
        onError(e.message)
    }
}
