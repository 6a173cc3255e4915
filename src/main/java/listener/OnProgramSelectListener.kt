package listener

import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean

/**
 * Told which channel of which tag to play, and the past programme to play back (null plays live).
 * The centre panel and the programme guide are given one by the screen that opens them.
 */
interface OnProgramSelectListener {
    fun onProgramSelected(tagBean: TagBean?, channelBean: ChannelBean?, epgBean: EpgBean?)
}
