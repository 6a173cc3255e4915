/*
 * For type 0, moves focus back onto the focused child of an EPG dialog's date list; for any other
 * type, posts the feedback fragment's selected tab position as a sticky EventBus event.
 */
package com.elmeren.traveler.page.dialog

import androidx.fragment.app.DialogFragment
import org.greenrobot.eventbus.EventBus

internal class FragmentRunnable(
    private val fragment: DialogFragment, private val type: Int
) : Runnable {
    override fun run() {
        // Type 0 requires an EpgDialog. Any other value casts to FeedbackDialogFragment,
        // so a mismatched pair throws ClassCastException.
        when (type) {
            0 -> {
                val epgFragment = fragment as com.dratarel.androidtvprogramguide.EpgDialog
                val focusedChild = epgFragment.mRvDate.focusedChild
                focusedChild?.requestFocus()
            }
            else -> {
                (fragment as FeedbackDialogFragment).tabLayout.apply {
                    // postSticky keeps the latest TabSelectedEvent, so subscribers that register
                    // later still receive it.
                    EventBus.getDefault().postSticky(TabSelectedEvent(selectedTabPosition))
                }
            }
        }
    }
}
