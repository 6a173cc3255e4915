/*
 * Serializable ObjectBox entity whose constructor requires id; the other three fields default to
 * null.
 */
package com.elmeren.traveler.entity

import io.objectbox.annotation.Entity
import java.io.Serializable

@Entity
class TagBean(
    var id: Long, var name: String? = null, var intOrder: Int? = null, var passwordAccess: Int? = null

): Serializable
