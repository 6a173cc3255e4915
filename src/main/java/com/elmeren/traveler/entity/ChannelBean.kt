/*
 * ObjectBox entity for a channel record with every field nullable, made Serializable so a whole
 * instance can pass through Java serialization. toString prints only id, name, channelNumber and
 * tags.
 */
package com.elmeren.traveler.entity

import io.objectbox.annotation.Entity
import java.io.Serializable

@Entity
class ChannelBean: Serializable {
    var id: Long? = null
    var uid:String? = null
    var countryCode:String? = null
    var intOrder:Int? = null
    var name: String? = null
    var channelNumber: Int? = null
    var channelId: Long? = null
    var playback: Int? = null

    var tags: String? = null
    var collection: Int? = null

    override fun toString(): String {
        return "ChannelBean{" + "id=" + id + ", name='" + name + '\''.toString() + ", channelNumber=" + channelNumber + ", tags=" + tags + '}'.toString()
    }


}
