/*
 * Intercepts keys before a leanback grid handles them. owner is cast to ChannelFragment only on
 * the kind 1 path, so other kinds may take any owner.
 */
package com.dratarel.androidtvprogramguide

import android.view.KeyEvent
import androidx.leanback.widget.BaseGridView
import com.elmeren.traveler.page.center.ChannelFragment

/**
 * The key interceptor of a list. Kind 1: ChannelFragment's day list, where Left goes back to the
 * programmes of the selected day. Other keys pass through.
 */
class DayListKeyInterceptor(private val owner: Any, private val kind: Int) : BaseGridView.OnKeyInterceptListener {

    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        // Down and repeat events of Left are taken, that is, any action except ACTION_UP. The
        // matching up event passes through to the grid.
        if (kind == 1 && event.action != KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            (owner as ChannelFragment).mRvEpg.requestFocus()
            // Returning true keeps the day list from moving its own selection, so the Left press
            // only moves focus to the programme list.
            return true
        }
        return false
    }
}
