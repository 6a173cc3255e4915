/*
 * On click, closes the settings dialog, then posts an OpenMenuEvent on the default EventBus.
 */
package com.elmeren.traveler.page.dialog

import android.view.View
import model.selection.OpenMenuEvent

class DismissClickListener(private val dialog: ActionBarSettingDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        org.greenrobot.eventbus.EventBus.getDefault().post(OpenMenuEvent())
    }
}
