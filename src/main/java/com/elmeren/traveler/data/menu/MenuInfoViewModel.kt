/*
 * Builds a fixed list of text pairs for an info screen, mostly support and contact guidance, and
 * publishes it through LiveData once when the view model is created.
 */
package com.elmeren.traveler.data.menu

import androidx.lifecycle.MutableLiveData
import com.elmeren.traveler.base.BaseViewModel

class MenuInfoViewModel : BaseViewModel() {
    val infoItems = MutableLiveData<List<Pair<String, String>>>()

    init {
        loadItems()
    }

    /**
     * Each call builds a new list from scratch, so calling it again republishes the same six pairs
     * rather than appending to them.
     */
    fun loadItems() {
        val items = mutableListOf<Pair<String, String>>()
        items.add(
            Pair(
                "",
                ""
            )
        )
        items.add(
            Pair(
                "", "- Please check FAQ inside the Feedback for general questions\n" +
                        "- For channel/app issues, you can submit inside Feedback\n"
            )
        )
        items.add(
            Pair(
                "",
                "You can contact us together with following info:"
            )
        )
        items.add(
            Pair(
                "",
                "(1) Machine MAC number;"
            )
        )
        items.add(
            Pair(
                "",
                "(2) Photo(s)/video(s) of the issue;"
            )
        )
        items.add(
            Pair(
                "",
                "(3) Short description of the issue by email/WhatsApp/online chat on our official website."
            )
        )

        // postValue allows this to run from any thread, including from init.
        infoItems.postValue(items)
    }
}
