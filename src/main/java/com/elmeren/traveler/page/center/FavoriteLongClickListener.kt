/*
 * On a long press, toggles a channel's favorite flag, saves it through the favorites view model
 * and redraws the row.
 */
package com.elmeren.traveler.page.center

import android.view.View
import androidx.leanback.widget.ItemBridgeAdapter
import com.elmeren.traveler.data.menu.MenuFavoriteViewModel
import com.elmeren.traveler.entity.ChannelBean

/**
 * 收藏设置 - 长按事件
 * @param fragment: ChannelFragment
 * @param viewHolder: ItemBridgeAdapter.ViewHolder
 * @param adapter: ItemBridgeAdapter
 */
class FavoriteLongClickListener(
    private val fragment: ChannelFragment,
    private val viewHolder: ItemBridgeAdapter.ViewHolder,
    private val adapter: ItemBridgeAdapter
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        val channel = v!!.tag as ChannelBean
        // A collection value of 1 becomes 0, and null or any other value becomes 1.
        channel.collection = if (channel.collection != null && channel.collection == 1) 0 else 1
        val favoriteViewModel = fragment.menuFavoriteViewModel
        favoriteViewModel.saveChannelCollection(
            channel.id!!,
            channel.collection != null && channel.collection == 1
        )
        if (viewHolder.itemView.tag != null) {
            // The row is found by the position of its tag in the channel adapter.
            adapter.notifyItemChanged(fragment.mChannelAdapter.indexOf(viewHolder.itemView.tag))
        }
        // Returning true consumes the long press, so no click follows it.
        return true
    }

}
