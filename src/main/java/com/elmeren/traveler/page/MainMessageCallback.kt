package com.elmeren.traveler.page

import android.os.Handler
import android.os.Message
import android.view.View

class MainMessageCallback(private val activity: MainActivity) : Handler.Callback {
    companion object {
        /**
         * Message id that commits the typed channel number.
         */
        const val MSG_PLAY_TYPED_NUMBER: Int = 0x110
    }

    override fun handleMessage(message: Message): Boolean {
        if (message.what == MSG_PLAY_TYPED_NUMBER) {
            // The buffer must hold a number that fits in an Int; an empty buffer makes toInt
            // throw.
            activity.mainViewModel.changeChannelByNumber(
                activity.channelNumberBuffer.toString().toInt()
            )
            activity.isNumberInputShown = false
            activity.channelNumberBuffer.setLength(0)
            activity.channelNumberView.visibility = View.GONE
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false
    }
}
