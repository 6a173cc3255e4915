package com.elmeren.traveler.page.menu

import android.view.View
import androidx.leanback.widget.ItemBridgeAdapter
import com.elmeren.traveler.entity.ChannelBean

/**
 * 收藏设置 - 点击事件: OK on a channel of the favourites page adds it to the favourites or
 * removes it, and redraws its row.
 */
class FavoriteClickListener(
    private val fragment: MenuFavoriteFragment,
    private val viewHolder: ItemBridgeAdapter.ViewHolder,
    private val adapter: ItemBridgeAdapter
) : View.OnClickListener {

    override fun onClick(v: View) {
        val channel = v.tag as ChannelBean
        // 1 becomes 0, and anything else, null included, becomes 1.
        channel.collection = if (channel.collection == 1) 0 else 1
        fragment.viewModel.saveChannelCollection(channel.id!!, channel.collection == 1)
        adapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
    }
}
