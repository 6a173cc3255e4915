/*
 * Each focus change on a list item sets that view's selected state to match, so any look tied to
 * selection follows the D-pad focus.
 */
package listeners

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A day of DialogEpgDayAdapter shows as selected while it has focus. */
class FocusListener(private val adapter: BaseQuickAdapter<*, *>, private val holder: BaseViewHolder) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        v.isSelected = hasFocus
    }
}
