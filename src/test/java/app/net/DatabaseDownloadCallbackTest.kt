/*
 * Drives LiveService.DataSyncTask directly with hand-built HTTP responses, with no network
 * involved. The tests check that a bad archive leaves the stored channels and digest untouched,
 * and that two archives handled at the same moment both import. Failures show up as a "-3" log
 * under the LiveService tag, and success leaves that tag silent.
 */
package app.net

import backend.BackendServer
import backend.Databases
import com.elmeren.traveler.common.LiveService
import com.elmeren.traveler.entity.ChannelBean
import data.db.BoxQueryRepository
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import testing.AppTestBase
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class DatabaseDownloadCallbackTest : AppTestBase() {

    /**
     * Builds a 200 response around the given body and content type and hands it straight to
     * onResponse on the calling thread. The OkHttp call is created only because the signature
     * needs one and is never executed.
     */
    private fun answer(callback: DatabaseDownloadCallback, type: String, body: ByteArray) {
        val request = Request.Builder().url("http://127.0.0.1/api/getdata.htm").build()
        callback.onResponse(OkHttpClient().newCall(request), Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
            .code(200).message("OK").body(body.toResponseBody(type.toMediaType())).build())
    }

    /** A zip whose readme opens with the fixed password but whose database entry does not open with the readme's. */
    private fun zipWithWrongDbPassword(): ByteArray {
        // Writes the archive into the app's cache directory and returns its bytes, so the callback
        // sees an ordinary zip download.
        val file = File(host.app.cacheDir, "wrong.zip")
        // Every entry gets ZIP_STANDARD encryption. Which password applies depends on what was set
        // on the ZipFile just before each addStream.
        val params = { name: String -> ZipParameters().apply { fileNameInZip = name; isEncryptFiles = true; encryptionMethod = EncryptionMethod.ZIP_STANDARD } }
        ZipFile(file).use { zip ->
            zip.setPassword(CharArray(12) { it.toChar() })
            zip.addStream("line\n".byteInputStream(), params("readme.txt"))
            // Changing the password before the second addStream encrypts other.db with a different
            // password from readme.txt.
            zip.setPassword("not the readme's".toCharArray())
            zip.addStream("database".byteInputStream(), params("other.db"))
        }
        return file.readBytes()
    }

    /** A damaged zip or a wrong password ends in onError; the channels and their stored digest stay. */
    @Test
    fun damagedDownloadKeepsTheData() {
        // One stored channel and one stored digest are the data that a failed download must leave
        // in place.
        val repo = BoxQueryRepository.RepositoryProvider.getInstance()
        repo.channelBox.put(ChannelBean().apply { id = 7; name = "Kept" })
        val prefs = host.app.getSharedPreferences("traveler_cfg_data", 0)
        prefs.edit().putString("other.db.zip", "ABC").commit()
        // Two failing bodies run in turn: bytes that are not an archive at all, and an archive
        // whose database entry will not open.
        for (body in listOf("not a zip".toByteArray(), zipWithWrongDbPassword())) {
            // Clearing the log means the "-3" check sees only this round's messages.
            ShadowLog.clear()
            // A fresh service and task for each body, so nothing carries over from the previous
            // round.
            answer(LiveService.DataSyncTask(LiveService()), "application/zip", body)
            assertTrue(ShadowLog.getLogsForTag("LiveService").any { it.msg == "-3" })
            assertEquals(listOf("Kept"), repo.channelBox.all.map { it.name })
            assertEquals("ABC", prefs.getString("other.db.zip", ""))
        }
    }

    /** Two answers at once (the splash and the login screen each start LiveService) are both unpacked and imported. */
    @Test
    fun twoAnswersAtOnceAreBothImported() {
        // Both archives are built from the same backend data, so the expected channel set is the
        // same whichever import finishes last.
        val data = BackendServer.data()
        val zips = List(2) { Databases.zip("other.db", Databases.other(data)) }
        ShadowLog.clear()
        // The latch holds both threads until countDown, so their two onResponse calls run at the
        // same time.
        val go = CountDownLatch(1)
        val answers = zips.map { zip -> thread { go.await(); answer(LiveService.DataSyncTask(LiveService()), "application/zip", zip) } }
        go.countDown()
        // Joining both threads ensures both imports have finished before the store is read.
        answers.forEach { it.join() }
        // An empty LiveService log means neither import reported an error.
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("LiveService").map { it.msg })
        val channels = data.getJSONArray("channels").map { (it as Map<*, *>)["name"] }.toSet()
        assertEquals(channels, BoxQueryRepository.RepositoryProvider.getInstance().channelBox.all.map { it.name }.toSet())
    }
}
