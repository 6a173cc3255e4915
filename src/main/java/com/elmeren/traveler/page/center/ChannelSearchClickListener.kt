/*
 * Handles clicks on the channel search screen, with the behaviour fixed by the mode given at
 * construction. Mode 0 empties the activity's input buffer and mode 1 appends a space; both then
 * call refreshSearch. Any other mode closes the activity and posts a ProgramSelection for the
 * clicked view's channel on the default EventBus.
 */
package com.elmeren.traveler.page.center

import android.view.View
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.TagBean
import org.greenrobot.eventbus.EventBus
import model.selection.ProgramSelection

/**
 * @Description keyboard click event dispatcher
 */
class ChannelSearchClickListener(val activity: ChannelSearchActivity, val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                //clear input
                activity.inputText.delete(
                    0,
                    activity.inputText.length
                )
                activity.refreshSearch()
            }
            1 -> {
                //space button clicked
                if (activity.inputText.length < 30) {
                    // The same 30-character cap is applied to typed letters and digits in
                    // ChannelSearchKeyListener.
                    activity.inputText.append(" ")
                    activity.refreshSearch()
                }
            }
            else -> {
                activity.finish()
                // The clicked view's tag must hold a ChannelBean or the cast throws; TagBean(-1)
                // uses the id that TagPresenter marks with the search icon.
                EventBus.getDefault().post(
                    ProgramSelection(
                        TagBean(-1),
                        v.tag as ChannelBean
                    )
                )
            }
        }
    }
}
