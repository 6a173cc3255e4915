/*
 * Forwards each LiveData change to the given callback, passing the new value unchanged.
 */
package com.elmeren.traveler.page.center

import androidx.lifecycle.Observer

/**
 *  ChannelFragment - LiveData-Observer
 * @param function 数据变化时的回调
 */
class ChangeObserver(private val function: (obj: Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(obj: Any?) {
        function(obj)
    }
}
