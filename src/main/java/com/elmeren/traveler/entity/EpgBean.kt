/*
 * Serializable ObjectBox entity holding a named, described entry for a channelId from beginTime to
 * endTime, all nullable.
 */
package com.elmeren.traveler.entity

import io.objectbox.annotation.Entity
import java.io.Serializable

@Entity
class EpgBean : Serializable {

    var id: Long? = null

    var channelId: Int? = null
    var beginTime:Int? = null
    var endTime:Int? = null
    var name:String? = null
    var description:String? = null

}
