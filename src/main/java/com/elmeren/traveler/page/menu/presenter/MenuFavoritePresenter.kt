/*
 * Binds one favourite-channel row: the number and name, the current programme, a collection marker
 * and a logo fetched by channel id. The collection flag is read from the repository only when the
 * ChannelBean has none yet. It is then stored back on the bean, so later binds of the same object
 * skip the lookup. The repository is created on first use and shared by every bind.
 */
package com.elmeren.traveler.page.menu.presenter

import android.view.KeyEvent
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import kotlinx.android.synthetic.main.item_channel_favorite.view.*
import data.db.BoxQueryRepository
import java.util.Date

class MenuFavoritePresenter : BasePresenter<Any>() {

    override val layoutId get() = R.layout.item_channel_favorite

    override val boldTextIds: ArrayList<Int> get() = arrayListOf()

    override fun bindData(view: View, data: Any) {
        // The cast throws ClassCastException for any data that is not a ChannelBean.
        val item = data as ChannelBean
        view.tv_item_channel_favorite_no.text = item.channelNumber.toString()
        view.tv_item_channel_favorite_title.text = item.name
        //节目
        if (BoxQueryRepository.instance == null) {
            synchronized(BoxQueryRepository::class.java) {
                if (BoxQueryRepository.instance == null) {
                    BoxQueryRepository.instance = BoxQueryRepository()
                }
            }
        }
        val epgs = BoxQueryRepository.instance!!.getEpgsAt(item, Date())
        // An empty programme list falls back to the empty_no_data string, and only the first
        // programme's name is used.
        val epgName = if (epgs.isNotEmpty()) epgs[0].name else context.getString(R.string.empty_no_data)
        view.tv_item_channel_favorite_subtitle.text = epgName
        //收藏
        if (item.collection == null) {
            // The repository is checked again here because this block can run on its own path, and
            // it is created under the lock if still missing.
            if (BoxQueryRepository.instance == null) {
                synchronized(BoxQueryRepository::class.java) {
                    if (BoxQueryRepository.instance == null) {
                        BoxQueryRepository.instance = BoxQueryRepository()
                    }
                }
            }
            // item.id!! throws if the channel has no id. For example, hasCollection returning true
            // stores 1, and false stores 0.
            item.collection = if (BoxQueryRepository.instance!!.hasCollection(item.id!!)) 1 else 0
        }
        // Only a stored value of 1 shows the marker. A null value or any other number hides it
        // while keeping its space in the layout.
        view.iv_item_channel_favorite_collection.visibility = if (item.collection != null && item.collection == 1) View.VISIBLE else View.INVISIBLE
        //logo
        Glide.with(context)
            .load(Config.getInstance().logoUrl + item.channelId + ".png")
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(view.iv_item_channel_favorite_logo)
    }

    /**
     * No key handling for favourite rows.
     */
    override fun handleKey(
        v: View,
        keyCode: Int,
        event: KeyEvent
    ) {
    }
}
