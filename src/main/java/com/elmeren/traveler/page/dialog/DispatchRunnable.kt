/*
 * Runs one of two actions chosen by kind. Kind 0 pushes the player's current duration and play
 * position into the helper's dialog, skipping it when there is no dialog. Any other kind focuses
 * the feedback fragment's pager and selects entry 0.
 */
package com.elmeren.traveler.page.dialog

import com.elmeren.traveler.player.PlayerManager

class DispatchRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val helper = target as ActionBarDialogHelper
                val duration = PlayerManager.getInstance().duration
                val position = PlayerManager.getInstance().playPosition
                helper.dialog?.updateProgress(duration, position)
            }

            else -> {
                val fragment = target as FeedbackDialogFragment
                fragment.viewPager.requestFocus()
                // Calls the fragment's selection handler directly, with 0 wrapped in an IntHolder.
                fragment.onFeedbackSelectEvent(IntHolder(0))
            }
        }
    }
}
