/*
 * One interceptor serves two screens, chosen by kind, and owner is cast to that screen's type. A
 * true result consumes the key before the grid moves its selection. A false result lets the grid
 * handle the key as usual, and that is how down-keys from inner rows and all other keys go
 * through. Both kinds work directly on the owner's views and state: the tag pane flag of the
 * channel list, or the search text and key grid.
 */
package androidx.activity.result

import android.view.KeyEvent
import androidx.leanback.widget.BaseGridView
import com.elmeren.traveler.page.center.ChannelFragment
import com.elmeren.traveler.page.center.ChannelSearchActivity

/**
 * The key interceptor of a list. Kind 0: ChannelFragment's channel list, where Right opens the
 * programme pane of the selected channel in place of the tag list and Left goes back to the tag
 * list, bringing it back if that pane is open. Kind 1: the letter keys of ChannelSearchActivity.
 * Key-up events pass through.
 */
class ListKeyInterceptor(private val owner: Any, private val kind: Int) : BaseGridView.OnKeyInterceptListener {

    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        // Only down events, repeats included, are acted on.
        if (event.action == KeyEvent.ACTION_UP) return false
        if (kind == 0) {
            val fragment = owner as ChannelFragment
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    fragment.showTagList(false)
                    // isActive records that the programme pane replaced the tag list, so that Left
                    // knows whether to bring the list back.
                    fragment.isActive = true
                    fragment.mRvEpg.requestFocus()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (fragment.isActive) {
                        fragment.showTagList(true)
                        fragment.isActive = false
                    }
                    // Left always moves focus to the tag list and consumes the key, even when the
                    // pane was not open.
                    fragment.mRvTag.requestFocus()
                    return true
                }
            }
            return false
        }
        if (kind != 1) return false
        val activity = owner as ChannelSearchActivity
        val keyCode = event.keyCode
        // Letters, digits and delete edit the input as on the fixed keys, with the same
        // 30-character cap.
        when (keyCode) {
            in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z, in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                // At 30 characters, further letters and digits are swallowed rather than passed
                // on.
                if (activity.inputText.length < 30) {
                    // Letters come from the activity's alphabet at index keyCode minus KEYCODE_A,
                    // so A is 0. Digits are computed, so KEYCODE_7 gives '7'.
                    activity.inputText.append(
                        if (keyCode >= KeyEvent.KEYCODE_A) activity.alphabet[keyCode - KeyEvent.KEYCODE_A]
                        else '0' + (keyCode - KeyEvent.KEYCODE_0)
                    )
                    activity.refreshSearch()
                }
                return true
            }
            KeyEvent.KEYCODE_DEL -> {
                if (activity.inputText.isNotEmpty()) {
                    activity.inputText.deleteCharAt(activity.inputText.length - 1)
                    activity.refreshSearch()
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // The grid keeps focus at its last row; down from there goes to the fixed key
                // below the same column (delete, 0, dot, space, clear), as their up key comes back.
                val position = activity.mRvKey.selectedPosition
                // The grid has five columns. For example, with 26 keys, position 20 has 25 below
                // it and the grid moves there. Position 21 has nothing below, and 21 % 5 = 1
                // selects mTvChar0.
                if (position + 5 < activity.mKeyAdapter.size()) return false
                listOf(activity.mIvDelete, activity.mTvChar0, activity.mTvCharDot, activity.mTvCharSpace,
                    activity.mIvClear)[position % 5].requestFocus()
                return true
            }
        }
        return false
    }
}
