/*
 * Backs a channel search screen. A keyword search runs in a coroutine and posts its channel list
 * to searchResults, while letters holds a fixed key set filled once at construction.
 */
package com.elmeren.traveler.data

import androidx.lifecycle.MutableLiveData
import com.elmeren.traveler.base.BaseViewModel
import com.elmeren.traveler.data.menu.MenuSearchRepository
import com.elmeren.traveler.entity.ChannelBean

class ChannelSearchViewModel(mMenuSearchRepository: MenuSearchRepository) : BaseViewModel() {
    val menuSearchRepository: MenuSearchRepository = mMenuSearchRepository

    val searchResults = MutableLiveData<List<ChannelBean>>()

    fun getChannelListByKeyword(keyword: String) {
        launch {
            val searchResult = menuSearchRepository.getChannelListByKeyword(keyword)
            // postValue may be called off the main thread, and if searches overlap, the last value
            // posted is the one observers see.
            searchResults.postValue(searchResult)
        }
    }

    val letters = MutableLiveData<List<Char>>()

    // Letters A to Z followed by the digits 1 to 9
    private fun getLetters(): MutableList<Char> {
        val chars = mutableListOf<Char>()
        val alphabet = CharArray(26) { ('A'.code + it).toChar() }
        chars.addAll(alphabet.toList())

        // Nine characters starting at '1' give 1 to 9 without 0, so the full list has 26 + 9 = 35
        // entries.
        val digits = CharArray(9) { ('1'.code + it).toChar() }
        chars.addAll(digits.toList())

        return chars
    }

    init {
        // Because value is assigned directly rather than posted, the view model must be
        // constructed on the main thread.
        letters.value = getLetters()
    }

}
