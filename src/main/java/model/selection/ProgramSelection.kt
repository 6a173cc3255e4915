/*
 * Pairs a nullable tag with a nullable channel; epg is a val initialised to null.
 */
package model.selection

import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean

class ProgramSelection(val tag: TagBean?, val channel: ChannelBean?) {
    val epg: EpgBean? = null
}
