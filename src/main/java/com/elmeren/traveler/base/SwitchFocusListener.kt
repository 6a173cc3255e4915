/*
 * Reacts to focus changes for two kinds of target, chosen by kind, and casts target to match. Kind
 * 0 applies presenter styling: it records the view's tag by focus state, marks the view selected,
 * scales and raises it, and toggles bold text. Any other kind drives a MenuLockFragment keyboard,
 * showing it on gain and dismissing it on loss.
 */
package com.elmeren.traveler.base

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.elmeren.traveler.page.menu.MenuLockFragment

/* Focus listener shared by several screens; kind selects the target's handling. */
class SwitchFocusListener(
    val target: Any,
    val kind: Int = 0
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val presenter = target as BaseScalePresenter<*>
                // focusStates keeps one entry per boolean, so it holds the tag of the latest view
                // to gain focus and of the latest to lose it.
                presenter.focusStates[hasFocus] = view.tag
                view.isSelected = hasFocus
                if (hasFocus) {
                    // A focused view grows 5% and is lifted by translationZ; the else branch
                    // restores scale 1 and Z 0.
                    ViewCompat.animate(view)
                        .scaleX(1.05f)
                        .scaleY(1.05f)
                        .translationZ(1.1f)
                        .start()
                } else {
                    ViewCompat.animate(view)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .translationZ(0.0f)
                        .start()
                }
                // Every id in boldTextIds must resolve to a TextView inside this view, or
                // setTypeface is called on a missing view.
                for (id in presenter.boldTextIds) {
                    val textView = view.findViewById<TextView>(id)
                    textView.setTypeface(
                        if (hasFocus) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    )
                }
            }

            else -> {
                val fragment = target as MenuLockFragment
                if (hasFocus) {
                    // inputMode is set to 0 before showKeyboard runs.
                    fragment.inputMode = 0
                    fragment.showKeyboard()
                } else {
                    // On focus loss, the dialog is dismissed only if it was ever created.
                    fragment.keyboardDialog?.dismiss()
                }
            }
        }
    }
}
