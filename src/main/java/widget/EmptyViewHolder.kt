/*
 * A nullable slot that is null until a caller sets the view.
 */
package widget

import android.view.View

/**
 * Keeps the view a list shows while it has no items, inflated once.
 */
class EmptyViewHolder {
    var emptyView: View? = null
}
