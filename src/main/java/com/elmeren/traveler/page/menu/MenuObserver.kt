package com.elmeren.traveler.page.menu

import androidx.lifecycle.Observer

/**
 * Hands each value of a menu page's LiveData to function. Kind 1: the info page's items.
 */
class MenuObserver<T>(private val function: (T) -> Unit, private val kind: Int) : Observer<T> {

    override fun onChanged(value: T) {
        function(value)
    }
}
