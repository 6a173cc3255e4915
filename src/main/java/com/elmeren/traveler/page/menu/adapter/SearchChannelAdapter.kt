package com.elmeren.traveler.page.menu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeren.traveler.entity.ChannelBean
import com.google.heatlive.R
import data.db.BoxQueryRepository
import menu.search.listener.SearchChannelFocusListener
import menu.search.listener.SearchChannelKeyListener
import java.util.Date

/**
 * Rows of found channels (number, name, programme now on); each row lights up while focused and
 * keeps focus inside the list.
 */
class SearchChannelAdapter(val channels: MutableList<ChannelBean>) :
    BaseQuickAdapter<ChannelBean, BaseViewHolder>(R.layout.item_menu_search_channel, channels) {

    override fun convert(holder: BaseViewHolder, item: ChannelBean) {
        holder.setText(R.id.tv_item_menu_search_channel_no, item.channelNumber.toString())
            .setText(R.id.tv_item_menu_search_channel_title, item.name)
            .setText(R.id.tv_item_menu_search_channel_subtitle,
                BoxQueryRepository.RepositoryProvider.getInstance().getEpgsAt(item, Date()).firstOrNull()?.name)
        holder.itemView.onFocusChangeListener = SearchChannelFocusListener(this, holder)
        holder.itemView.setOnKeyListener(SearchChannelKeyListener(this, holder))
    }
}
