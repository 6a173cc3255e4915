/*
 * Base dialog that, on a non-UP search-key event, dismisses itself and then posts a new g_2 on the
 * default EventBus, consuming the key. Every other key goes through normal Dialog dispatch. The
 * one-argument constructor applies R.style.Dialog.
 */
package com.elmeren.traveler.base

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import com.google.heatlive.R
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.internal.g_2

/**
 * Dialog that closes on the search key and posts an event.
 */
open class SearchKeyDialog : Dialog {

    constructor(context: Context, style: Int) : super(context, style)

    constructor(context: Context) : super(context, R.style.Dialog)

    final override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Down events and repeats both match, so holding the key can dismiss and post more than
        // once.
        if (event.action != KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_SEARCH) {
            this.dismiss()
            EventBus.getDefault().post(g_2())
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
