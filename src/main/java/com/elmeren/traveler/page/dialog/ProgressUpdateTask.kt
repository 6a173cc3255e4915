/*
 * Runnable that reads the player's duration and position and passes them to the helper's dialog,
 * doing nothing while that dialog is null.
 */
package com.elmeren.traveler.page.dialog

import com.elmeren.traveler.player.PlayerManager

class ProgressUpdateTask(val helper: ActionBarDialogHelper) : Runnable {
    override fun run() {
        val total = PlayerManager.getInstance().duration
        val progress = PlayerManager.getInstance().playPosition
        helper.dialog?.updateProgress(total, progress)  // 更新进度
    }
}
