/*
 * Binds one channel row in the menu search list: the number and name, the programme the repository
 * returns for now, a replay icon, a live marker for Config's last channel, and a logo fetched by
 * channel id. The repository is created on the first bind and reused afterwards. Key events are
 * ignored.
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
import kotlinx.android.synthetic.main.item_channels.view.*
import data.db.BoxQueryRepository
import java.util.Date

class MenuSearchPresenter : BasePresenter<Any>() {

    override val layoutId get() = R.layout.item_channels

    override val boldTextIds: ArrayList<Int> get() = arrayListOf()

    override fun bindData(view: View, data: Any) {
        // The cast throws ClassCastException for data that is not a ChannelBean.
        val item = data as ChannelBean
        view.tv_item_channel_no.text = item.channelNumber.toString()
        view.tv_item_channel_title.text = item.name
        //节目
        if (BoxQueryRepository.instance == null) {
            // The lock plus the inner null check keep two threads from both creating the
            // repository.
            synchronized(BoxQueryRepository::class.java) {
                if (BoxQueryRepository.instance == null) {
                    BoxQueryRepository.instance = BoxQueryRepository()
                }
            }
        }
        val epgs = BoxQueryRepository.instance!!.getEpgsAt(item, Date())
        // With no programmes, the subtitle shows the empty_no_data string.
        val epgName = if (epgs.isNotEmpty()) epgs[0].name else context.getString(R.string.empty_no_data)
        view.tv_item_channel_subtitle.text = epgName
        //回看
        view.iv_item_channel_replay.visibility =
            if (item.playback != null && item.playback == 1 && epgName != context.getString(R.string.empty_no_data)) {
                // Reached only when playback is 1 and the subtitle is not the placeholder text.
                // For example, playback 1 with an empty programme list gives the placeholder, so
                // the icon stays hidden.
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        //LIVE
        Glide.with(context).asGif().load(R.drawable.ic_tv_playing).into(view.iv_item_channel_live)
        // Only the row whose id equals Config's last channel id shows the live GIF.
        view.iv_item_channel_live.visibility = if (item.id == Config.getInstance().lastChannel.id) View.VISIBLE else View.INVISIBLE
        //logo
        Glide.with(context)
            .load(Config.getInstance().logoUrl + item.channelId + ".png")
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(view.iv_item_channel_logo)
    }

    /**
     * No key handling for search rows.
     */
    override fun handleKey(
        v: View,
        keyCode: Int,
        event: KeyEvent
    ) {
    }
}
