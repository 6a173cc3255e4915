package com.elmeren.traveler.page.center

import androidx.core.view.get

/**
 * Sets the focus on the first keyboard key
 */
class ChannelSearchFocusRunnable(val activity: ChannelSearchActivity) : Runnable {

    /**
     * mRvKey must already hold a child, so run this once the keys are laid out.
     */
    override fun run() {
        activity.mRvKey[0].requestFocus()
    }

}
