/*
 * Callback told which ChannelBean was chosen, through onChannelSelected.
 */
package com.elmeren.traveler.page.dialog

import com.elmeren.traveler.entity.ChannelBean

interface ChannelSelectListener {
    fun onChannelSelected(channelBean: ChannelBean)
}
