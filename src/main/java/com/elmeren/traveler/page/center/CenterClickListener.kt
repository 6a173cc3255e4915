/*
 * Handles clicks for the search screen and the channel list, with type choosing the behaviour and
 * center cast to the matching screen. Type 0 closes the search screen, type 1 types a zero into
 * its query, and any other type reports the clicked channel as the selected program.
 */
package com.elmeren.traveler.page.center

import android.view.View
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.TagBean

/**
 * 各类型点击事件
 */
class CenterClickListener(
    private val center: Any, private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (type) {
            0 -> {  // ChannelSearchActivity
                val searchActivity = center as ChannelSearchActivity
                searchActivity.finish()
            }
            1 -> {  // ChannelSearchActivity
                val searchActivity = center as ChannelSearchActivity
                // The query stops growing at 30 characters; at that length the click does nothing.
                if (searchActivity.inputText.length < 30) {
                    searchActivity.inputText.append("0")
                    searchActivity.refreshSearch()
                }
            }
            else -> {  // ChannelFragment
                val channelFragment = center as ChannelFragment
                // The tag comes from the row currently selected in the tag list, and the channel
                // comes from the clicked view's tag.
                channelFragment.playbackListener.onProgramSelected(
                    channelFragment.mTagAdapter.get(channelFragment.mRvTag.selectedPosition) as TagBean,
                    view!!.tag as ChannelBean, null
                )
            }
        }
    }

}
