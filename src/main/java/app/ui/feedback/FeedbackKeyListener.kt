/*
 * Handles keys for one row of the list bound to a FeedbackAdapter. Every event is first forwarded
 * to the adapter's itemListener when one is set. After that, back posts a FeedbackDismissEvent,
 * Right posts IntHolder(1) and Left is swallowed. Up and Down are swallowed at the first and last
 * rows.
 */
package app.ui.feedback

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeren.traveler.page.dialog.IntHolder
import com.elmeren.traveler.page.dialog.FeedbackDismissEvent
import com.elmeren.traveler.page.dialog.feedback.FeedbackAdapter
import org.greenrobot.eventbus.EventBus

/**
 * 自定义按键监听
 */
class FeedbackKeyListener(private val adapter: FeedbackAdapter,val viewHolder: BaseViewHolder) : View.OnKeyListener {


    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {

        // This runs before the release check, so the item listener sees both key-down and key-up
        // events.
        adapter.itemListener?.let {
            it.onKey(keyCode, keyEvent, view)
        }
        // 只处理按下事件，抬起事件不拦截
        if (keyEvent.action == KeyEvent.ACTION_UP) {
            // Unlike the other row listeners, this one does not consume releases, so the view's
            // default handling of the release still runs.
            return false
        }
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                EventBus.getDefault().post(FeedbackDismissEvent())
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                EventBus.getDefault().post(IntHolder(1))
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
                if (viewHolder.layoutPosition == 0) {
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                return true
            }
        }

        return false
    }


}
