/*
 * Wraps a nullable, mutable list of EpgBean entries in one holder.
 */
package com.elmeren.traveler.data

import com.elmeren.traveler.entity.EpgBean

class EpgBeanList {
    /**
     * Starts null, which callers must tell apart from an empty list.
     */
    var epgs: List<EpgBean>? = null
}
