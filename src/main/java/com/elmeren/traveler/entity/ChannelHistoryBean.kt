/*
 * ObjectBox entity with the same nullable id, unid and createTime fields.
 */
package com.elmeren.traveler.entity

import io.objectbox.annotation.Entity

@Entity
class ChannelHistoryBean {

    var id: Long? = null
    var unid:Long? = null
    var createTime:Int? = null


}
