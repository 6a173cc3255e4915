/*
 * Routes a click by kind: 0 closes the settings dialog and posts a CloseSettingEvent, while any
 * other kind passes the clicked channel to the speech dialog's listener.
 */
package com.elmeren.traveler.page.dialog

import android.app.Dialog
import android.view.View
import com.elmeren.traveler.entity.ChannelBean
import event.CloseSettingEvent

class ClickDispatchListener(private val target: Dialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val dialog = target as ActionBarSettingDialog
                dialog.dismiss()
                org.greenrobot.eventbus.EventBus.getDefault().post(CloseSettingEvent())
            }

            else -> {
                val dialog = target as SpeechSearchDialog
                // The clicked view must be non-null and its tag must hold a ChannelBean, or this
                // line throws.
                dialog.mOnSpeechResultClickListener.onChannelSelected(v!!.tag as ChannelBean)
            }
        }
    }
}
