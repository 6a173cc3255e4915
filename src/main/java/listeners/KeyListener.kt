/*
 * Turns the centre key of a D-pad into a click on the focused list item. All other keys pass
 * through to the view and its parents.
 */
package listeners

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A day of DialogEpgDayAdapter: OK clicks the day; other keys go on to the list. */
class KeyListener(private val adapter: BaseQuickAdapter<*, *>, private val holder: BaseViewHolder) :
    View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // The click fires only when the centre key is released, so one press gives one click. The
        // key-down returns false and is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_UP) {
            return v.performClick()
        }
        return false
    }
}
