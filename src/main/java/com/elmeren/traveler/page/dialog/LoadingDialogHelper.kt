/*
 * Tracks the last loading dialog shown and pairs it with a ten-second timer task that wraps this
 * helper's dismiss. InstanceHolder keeps one shared helper.
 */
package com.elmeren.traveler.page.dialog

import android.app.Activity
import java.util.Timer

class LoadingDialogHelper {
    var dialog: LoadingDialog? = null
    var timer: Timer = Timer()
    var timeoutTask: InvokeTimerTask? = null

    object InstanceHolder {
        val INSTANCE = LoadingDialogHelper()
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    fun show(activity: Activity) {
        val currentDialog = dialog
        // If the dialog is already showing, only the timeout is reset: the old task is cancelled
        // first so just one stays pending, and each call pushes the deadline ten seconds further
        // out.
        if (currentDialog != null && currentDialog.isShowing) {
            timeoutTask?.cancel()

            val task = InvokeTimerTask(::dismiss)
            timeoutTask = task
            timer.schedule(task, 10000L)
            return
        }
        val newDialog = LoadingDialog(activity).apply {
            ownerActivity = activity
        }
        dialog = newDialog
        newDialog.show()
        val loadingView = newDialog.loadingView
        loadingView.stopAnim()
        loadingView.startAnim()
        timeoutTask?.cancel()

        val task = InvokeTimerTask(::dismiss)
        timeoutTask = task
        timer.schedule(task, 10000L)
    }

}
