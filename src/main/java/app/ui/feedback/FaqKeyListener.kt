/*
 * Handles D-pad and back keys for one row of the list bound to a FaqAdapter. Releases are consumed
 * and back posts a FeedbackDismissEvent. Left and Right each post an IntHolder over EventBus. Up
 * and Down are swallowed only at the list's ends, so focus cannot leave it. Unmatched keys, and Up
 * or Down on inner rows, return false, so the view's default focus search handles them.
 */
package app.ui.feedback

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeren.traveler.page.dialog.IntHolder
import com.elmeren.traveler.page.dialog.FeedbackDismissEvent
import com.elmeren.traveler.page.dialog.feedback.FaqAdapter
import org.greenrobot.eventbus.EventBus

/**
 * 自定义按键监听 防止到最后一个条目时 再次下移
 */
class FaqKeyListener(val viewHolder: BaseViewHolder, private val adapter: FaqAdapter) : View.OnKeyListener {


    /**
     * Same rules as the contacts list, except Left posts IntHolder(0) instead of 1 and Right posts
     * IntHolder(2), the contacts page.
     */
    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // 抬起事件直接消费，只处理按下事件
        if (keyEvent.action == KeyEvent.ACTION_UP) {
            return true
        }
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                EventBus.getDefault().post(FeedbackDismissEvent())
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // 获取当前View在布局中的位置
                val position = viewHolder.layoutPosition

                // 检查是否为最后一个View并阻止焦点切换到下一个View
                if (position == adapter.data.size - 1) {
                    return true
                }
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                // Row 0 swallows Up, so focus never climbs above the list; Up on any other row
                // returns false.
                if (viewHolder.layoutPosition == 0) {
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                EventBus.getDefault().post(IntHolder(2))
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                EventBus.getDefault().post(IntHolder(0))
                return true
            }
        }

        return false
    }


}
