/*
 * Extension functions that pass focus-out settings from a BaseGridView straight to the
 * GridLayoutManager held in its mLayoutManager field.
 */
package androidx.leanback.widget

fun BaseGridView.setFocusOutAllowed(throughFront: Boolean, throughEnd: Boolean) {
    val layoutManager: GridLayoutManager = mLayoutManager
    layoutManager.setFocusOutAllowed(throughFront, throughEnd)
}

fun BaseGridView.setFocusOutSideAllowed(throughStart: Boolean, throughEnd: Boolean) {
    val layoutManager: GridLayoutManager = mLayoutManager
    layoutManager.setFocusOutSideAllowed(throughStart, throughEnd)
}
