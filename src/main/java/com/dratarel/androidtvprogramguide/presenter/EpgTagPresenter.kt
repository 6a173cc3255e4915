/*
 * Binds TagBean items to item_tags views. Any other item type fails the cast in onBindViewHolder.
 */
package com.dratarel.androidtvprogramguide.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.elmeren.traveler.entity.TagBean
import com.google.heatlive.R

/** A tag of the guide's tag list (item_tags); the item's view carries its TagBean as tag. */
class EpgTagPresenter : Presenter() {

    /** Whether the items take focus. */
    var focusable = false

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tags, parent, false)
        // Applied only when a view is created, so set focusable before the list builds its views.
        view.isFocusable = focusable
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // The whole bean is the tag, so a handler can get the chosen TagBean back from the view.
        // The text shown is its name.
        viewHolder.view.tag = item
        viewHolder.view.findViewById<TextView>(R.id.tv_item_tag).text = (item as TagBean).name
    }

    /**
     * Nothing to undo on unbind.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
