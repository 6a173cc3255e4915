/*
 * Stops focus from leaving a channel row in the search list through the D-pad or back key. Only
 * non-release events are judged, using the holder's layout position and the adapter's channel
 * count.
 */
package menu.search.listener

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeren.traveler.page.menu.adapter.SearchChannelAdapter

class SearchChannelKeyListener(private val adapter: SearchChannelAdapter,private val holder: BaseViewHolder) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        event.apply {
            // Release events are never consumed, so only presses decide whether focus may move.
            if (action == KeyEvent.ACTION_UP){
               return false
            }
        }
        // 消费左右键、返回键，以及列表末尾的下键和开头的上键
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN && holder.layoutPosition == adapter.channels.size -1
                || keyCode == KeyEvent.KEYCODE_DPAD_UP && holder.layoutPosition == 0
    }
}
