/*
 * Tests LegacyDbReader against broken database files. The other and epg databases are created at
 * the reader's paths with only a table it does not query. Both reads must return null and blank
 * the digest stored under each zip name. The paths come from StaticState.bind, so the files sit in
 * this test's own app folder.
 */
package data.db

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import testing.AppTestBase
import java.io.File

class LegacyDbReaderTest : AppTestBase() {

    /** A database the readers cannot query gives null and clears its stored digest, so the next sync downloads it again. */
    @Test
    fun unreadableDatabaseClearsItsDigest() {
        val prefs = host.app.getSharedPreferences("traveler_cfg_data", 0)
        // commit writes the values at once, before the reader looks at them.
        prefs.edit().putString("other.db.zip", "ABC").putString("epg.db.zip", "DEF").commit()
        for (path in listOf(LegacyDbReader.otherDbPath, LegacyDbReader.epgDbPath)) {
            File(path).parentFile!!.mkdirs()
            // An empty table named "other" makes each file a valid database in which the reader's
            // queries still fail.
            SQLiteDatabase.openOrCreateDatabase(path, null).use { it.execSQL("create table other (id integer)") }
        }
        val reader = LegacyDbReader.ReaderProvider.getInstance()
        assertNull(reader.readChannels())
        assertEquals("", prefs.getString("other.db.zip", null))
        assertNull(reader.readEpgs())
        assertEquals("", prefs.getString("epg.db.zip", null))
    }
}
