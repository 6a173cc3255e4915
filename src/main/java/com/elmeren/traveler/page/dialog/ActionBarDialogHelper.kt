/*
 * Shows one top info dialog for a channel or a programme and closes it five seconds after the
 * latest show or reCount call. All delayed work runs on one shared Timer: a single pending dismiss
 * task, plus a per-second progress task that exists only for programmes. showChannel and showEpg
 * reuse a dialog that is already showing by swapping in the new data and calling refreshInfo.
 * Otherwise they build and show a new dialog first. dismiss stops the progress task before
 * closing.
 */
package com.elmeren.traveler.page.dialog

import android.app.Activity
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.player.PlayerManager
import java.util.Timer
import java.util.TimerTask

/**
 * 顶部弹框展示工具类
 */
class ActionBarDialogHelper {


    /**
     * Holds one shared helper, created when the companion is first accessed.
     */
    class InstanceHolder {
        companion object {
            val instance = ActionBarDialogHelper()
        }
    }


    /**
     * 弹框对象实例
     */
    var dialog: ChannelActionBarDialog? = null


    /**
     * 定时关闭任务
     */
    private var dismissTask: DelayedTask? = null


    /**
     * Runs its callback once, on the Timer's own background thread rather than the UI thread.
     */
    private class DelayedTask(private val callback: () -> Unit) : TimerTask() {

        override fun run() {
            callback()
        }

    }

    /**
     * Periodic progress task for programmes; cancelled by dismiss, showChannel and each new
     * showEpg before a replacement is scheduled.
     */
    private var countTask: ActionTimerTask? = null

    private class ReCountAction(private val helper: ActionBarDialogHelper) : () -> Unit {

        override fun invoke() {
            helper.dismiss()
        }

    }

    private val timer = Timer()


    /**
     * Cancelling the previous task keeps only the latest countdown alive: calls at 0 s and 3 s
     * close the dialog at 8 s, not 5 s.
     */
    fun scheduleDismiss(callback: () -> Unit) {
        dismissTask?.cancel()
        val task = DelayedTask(callback)
        dismissTask = task
        timer.schedule(task, 5000)
    }

    /** Restarts the countdown that closes the dialog. */
    fun reCount() = scheduleDismiss(ReCountAction(this))

    fun dismiss() {
        // The programme's progress stops with the dialog.
        countTask?.cancel()
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }


    fun showChannel(activity: Activity, channel: ChannelBean) {
        // A channel has no progress to follow.
        countTask?.cancel()
        // 如果已经存在并展示中，则直接替换数据
        if (dialog?.isShowing == true) {
            dialog?.channel = channel
            dialog?.refreshInfo()
            scheduleDismiss { dismiss() } // 更新当前倒计时
        } else {
            // 否则新建一个
            dialog = ChannelActionBarDialog(activity)
            dialog?.apply {
                setOwnerActivity(activity)
                show()
                this.channel = channel
                refreshInfo()
            }
            scheduleDismiss { dismiss() }
        }
    }

    /**
     * Unlike the reuse path, a new dialog gets one immediate updateProgress from the player's
     * duration and position before the periodic task starts.
     */
    fun showEpg(activity: Activity, epg: EpgBean) {
        // 如果已经存在并展示中，则直接替换数据
        if (dialog?.isShowing == true) {
            dialog?.epg = epg
            dialog?.refreshInfo()
            scheduleDismiss { dismiss() } // 更新当前倒计时
            // 更新进度
            countTask?.cancel()
            val task = ActionTimerTask { activity.runOnUiThread(ProgressUpdateTask(this)) }
            countTask = task
            // First run is immediate, then every 1000 ms until the task is cancelled.
            timer.schedule(task, 0, 1000)
        } else {
            // 否则新建一个
            dialog = ChannelActionBarDialog(activity)
            dialog?.apply {
                setOwnerActivity(activity)
                show()
                this.epg = epg
                refreshInfo()
                // 更新进度
                updateProgress(
                    PlayerManager.getInstance().duration,
                    PlayerManager.getInstance().playPosition
                )
            }
            scheduleDismiss { dismiss() }
            // 更新进度
            countTask?.cancel()
            val task = ActionTimerTask { activity.runOnUiThread(DispatchRunnable(this, 0)) }
            countTask = task
            timer.schedule(task, 0, 1000)
        }
    }
}
