/*
 * Each call opens the archive afresh with the stored password, extracts one named entry into the
 * directory, and closes the archive again.
 */
package zip

import net.lingala.zip4j.ZipFile

/**
 * Unpacks one entry of a password-protected zip into a folder, through zip4j. A wrong password
 * or a damaged zip throws (zip4j's ZipException).
 */
class ZipExtractor(private val path: String, private val password: CharArray) {
    fun extract(entry: String, dir: String) {
        // use closes the ZipFile even when extraction throws.
        ZipFile(path, password).use { it.extractFile(entry, dir) }
    }
}
