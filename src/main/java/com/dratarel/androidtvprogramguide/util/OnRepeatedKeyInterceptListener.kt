/*
 * Intercepts up and down keys on a leanback grid. A first press clears any pending message and
 * lets the grid move focus. Repeats are swallowed; they only record the direction and queue one
 * delayed message on the main looper.
 */
package com.dratarel.androidtvprogramguide.util

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.BaseGridView
import ui.handler.WeakTargetHandler

/**
 * Slows a held up or down key on grid [gridView]: the first press moves focus as usual; while the
 * key repeats, focus moves one step in [direction] at most once per [REPEAT_DELAY_MILLIS], through
 * WeakTargetHandler.
 */
class OnRepeatedKeyInterceptListener(val gridView: BaseGridView) : BaseGridView.OnKeyInterceptListener {

    companion object {
        private const val MSG_MOVE_FOCUS = 1000
        private const val REPEAT_DELAY_MILLIS = 100L
    }

    var direction = View.FOCUS_DOWN

    private val handler = object : WeakTargetHandler<OnRepeatedKeyInterceptListener>(Looper.getMainLooper(), this) {}

    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        val direction = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            else -> return false
        }
        if (event.repeatCount == 0) {
            handler.removeMessages(MSG_MOVE_FOCUS)
            return false
        }
        this.direction = direction
        // While a message is already queued, further repeats are consumed without queuing more, so
        // at most one is pending at a time.
        if (!handler.hasMessages(MSG_MOVE_FOCUS)) {
            handler.sendEmptyMessageDelayed(MSG_MOVE_FOCUS, REPEAT_DELAY_MILLIS)
        }
        return true
    }
}
