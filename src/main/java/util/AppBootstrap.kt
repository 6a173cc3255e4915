/*
 * Holds the app-wide ObjectBox store, which init must fill before anything reads it. Reading store
 * earlier throws UninitializedPropertyAccessException. The string helpers differ in how they
 * match: isSportsLeague and isInArray need an exact entry, while contains and isSportsChannel look
 * for substrings. For example, "NBA Finals" with leagues ["NBA"] is false for the first pair and
 * true for the second.
 */
package util

import android.app.Application
import android.app.Dialog
import com.elmeren.traveler.entity.MyObjectBox
import io.objectbox.BoxStore

/**
 * Opens the app's ObjectBox store when the application starts, and small helpers that the screens
 * share (sports names, bold text ids, dialogs).
 */
object AppBootstrap {
    /**
     * The store of tags, channels, programmes, favourites and history; set by init.
     */
    lateinit var store: BoxStore

    /**
     * Opens the store in the app's files directory.
     */
    fun init(application: Application) {
        // build throws if the store cannot be opened, so a failed open stops application start.
        // Calling init twice tries to open the same directory a second time.
        store = MyObjectBox.builder().androidContext(application).build()
    }

    /**
     * True when the name is one of the leagues, exactly.
     */
    fun isSportsLeague(name: String, leagues: Array<String>): Boolean = name in leagues

    /**
     * True when the value is one of the array's entries, exactly.
     */
    fun isInArray(value: String, array: Array<String>): Boolean = value in array

    /**
     * True when the text contains any of the words.
     */
    fun contains(text: String, words: Array<String>): Boolean = words.any { text.contains(it) }

    /**
     * True when a channel's tags text names any of the leagues.
     */
    fun isSportsChannel(tags: String, leagues: Array<String>): Boolean = leagues.any { tags.contains(it) }

    /**
     * Returns a new mutable list holding just this id.
     */
    fun toArrayList(id: Int): ArrayList<Int> = arrayListOf(id)

    fun showDialog(dialog: Dialog) = dialog.show()
}

/**
 * Lets Kotlin code write dialog.showDialog(), which runs the same show as the object's function.
 */
fun Dialog.showDialog() = AppBootstrap.showDialog(this)
