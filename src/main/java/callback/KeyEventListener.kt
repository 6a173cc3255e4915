/*
 * Implementers get the key code separately from the event, plus the view that had the key.
 */
package callback

import android.view.KeyEvent
import android.view.View

/**
 * Told of a key on an item of a list: its key code, the event and the item's view.
 */
interface KeyEventListener {
    fun onKey(keyCode: Int, event: KeyEvent, view: View)
}
