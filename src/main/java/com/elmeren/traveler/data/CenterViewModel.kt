/*
 * Publishes a fixed tab list, MENU then CHANNELS, into LiveData once when the view model is
 * created.
 */
package com.elmeren.traveler.data

import androidx.lifecycle.MutableLiveData
import com.elmeren.traveler.base.BaseViewModel

class CenterViewModel : BaseViewModel() {
    val tabs: MutableLiveData<List<String>> = MutableLiveData()

    init {
        val tabs = listOf("MENU", "CHANNELS")
        this.tabs.postValue(tabs)
    }
}
