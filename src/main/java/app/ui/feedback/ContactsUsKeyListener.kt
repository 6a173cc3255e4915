/*
 * Handles keys for one row of the list bound to a ContactsUsAdapter. Back posts a
 * FeedbackDismissEvent, Left posts IntHolder(1) over EventBus, and Right is swallowed. Up and Down
 * are swallowed only at the list's ends, so focus stays inside the list; everything else returns
 * false.
 */
package app.ui.feedback

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeren.traveler.page.dialog.IntHolder
import com.elmeren.traveler.page.dialog.FeedbackDismissEvent
import com.elmeren.traveler.page.dialog.feedback.ContactsUsAdapter
import org.greenrobot.eventbus.EventBus

class ContactsUsKeyListener(val viewHolder: BaseViewHolder, private val adapter: ContactsUsAdapter) : View.OnKeyListener {


    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // 抬起事件直接消费，只处理按下事件
        if (keyEvent.action == KeyEvent.ACTION_UP) {
            // Returning true on every release means only key-down events trigger actions, and the
            // view never handles the release itself.
            return true
        }
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                EventBus.getDefault().post(FeedbackDismissEvent())
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                return true
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                EventBus.getDefault().post(IntHolder(1))
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // 获取当前View在布局中的位置
                val position = viewHolder.layoutPosition

                // 检查是否为最后一个View并阻止焦点切换到下一个View
                if (position == adapter.data.size - 1) {
                    // The last row is data.size - 1. With 5 items, row 4 swallows Down, while rows
                    // 0 to 3 return false and let focus move on.
                    return true
                }
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                if (viewHolder.layoutPosition == 0) {
                    return true
                }
            }
        }

        return false
    }


}
