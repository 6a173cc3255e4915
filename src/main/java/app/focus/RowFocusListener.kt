/*
 * Keeps a row container's activated state in step with focus: on every focus change in the window,
 * the container is activated exactly while the holder's program row or a descendant has focus.
 */
package app.focus

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.dratarel.androidtvprogramguide.row.ProgramGuideRowAdapter

class RowFocusListener (
    private val container: ViewGroup,
    private val viewHolder: ProgramGuideRowAdapter.ProgramRowViewHolder
) : ViewTreeObserver.OnGlobalFocusChangeListener {

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        container.isActivated = viewHolder.programRow.hasFocus()
    }
}
