/*
 * Selects and focuses the last played channel in the channel list, found by matching ids; if no
 * channel matches, the first one is selected.
 */
package com.elmeren.traveler.page.center

import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean

/**
 * 选中上次播放的频道并获取焦点
 */
class SelectChannelTask(private val channels: List<ChannelBean>, private val fragment: ChannelFragment) : Runnable {

    override fun run() {
        var selectPosition = 0
        for (index in channels.indices) {
            // Only the first match counts.
            if (channels[index].id == Config.getInstance().getLastChannel().id) {
                selectPosition = index
                break
            }
        }
        fragment.mRvChannel.setSelectedPosition(selectPosition)
        fragment.mRvChannel.requestFocus()
    }

}
