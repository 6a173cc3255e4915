/*
 * Base dialog styled with R.style.Dialog that consumes non-UP search-key events so they do
 * nothing, and passes every other key to normal Dialog dispatch.
 */
package com.elmeren.traveler.base

import android.app.Dialog
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.google.heatlive.R

/**
 * Dialog that swallows the search key.
 */
open class SearchKeyFilterDialog(activity: FragmentActivity) : Dialog(activity, R.style.Dialog) {
    final override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
