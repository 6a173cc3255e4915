/*
 * Binds one channel row showing its number, name, current programme, replay and favourite markers,
 * a playing animation and a logo. Guide data comes from the shared BoxQueryRepository. Sports
 * channels with nothing airing now fall back to today's earliest programme. The favourite state is
 * looked up once and then kept on the ChannelBean itself. Left and right key presses toggle the
 * base presenter's selectable flag.
 */
package com.elmeren.traveler.page.center.presenter

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.EpgBean_
import data.db.BoxQueryRepository
import util.AppBootstrap
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * @Description channel item
 */
class ChannelPresenter : BasePresenter<ChannelBean>() {

    override val layoutId: Int
        get() = R.layout.item_channels

    override fun bindData(view: View, item: ChannelBean) {
        val channel = item
        view.findViewById<TextView>(R.id.tv_item_channel_no).text = channel.channelNumber.toString()
        view.findViewById<TextView>(R.id.tv_item_channel_title).text = channel.name

        val epgs = ArrayList<EpgBean>()
        //fetch program in current time
        val repository = BoxQueryRepository.RepositoryProvider.getInstance()
        // The guide is queried for whatever is airing at the moment of binding, so a row shows a
        // different programme when it is bound again later.
        epgs.addAll(repository.getEpgsAt(channel, Date()))

        if (epgs.isEmpty()) {
            // A channel with no tags counts as not sports.
            val isSportChannel = channel.tags?.let { AppBootstrap.isSportsChannel(it, Config.getInstance().sportChannel) } ?: false
            if (isSportChannel) {
                // today's range in seconds, from 00:00:01 to 23:59:59
                val calendar = Calendar.getInstance(Locale.getDefault())
                calendar.time = Date()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 1)
                calendar.set(Calendar.MILLISECOND, 0)
                // Guide times are stored in epoch seconds, so the milliseconds are divided by
                // 1000.
                val dayStart = calendar.timeInMillis / 1000
                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                calendar.set(Calendar.MILLISECOND, 999)
                val dayEnd = calendar.timeInMillis / 1000
                // This is an overlap test: a programme from 23:00 yesterday to 01:00 today
                // qualifies because it ends after dayStart and begins before dayEnd.
                val query = repository.epgBox.query(
                    EpgBean_.channelId.equal(channel.channelId!!)
                        .and(EpgBean_.endTime.greaterOrEqual(dayStart))
                        .and(EpgBean_.beginTime.lessOrEqual(dayEnd))
                )
                // Sorting by begin time puts today's earliest programme first, and that one
                // becomes the subtitle.
                query.order(EpgBean_.beginTime, 0)
                val todayEpgs = query.build().use { it.find() }
                query.close()
                epgs.addAll(todayEpgs)
            }
        }

        val subtitle: String?
        if (!epgs.isEmpty()) {
            val epgBean  = epgs[0]
            subtitle = epgBean.name
        } else {
            // Sports status is checked again here because the first check only happens when the
            // current-time query is empty.
            val isSportChannel = channel.tags?.let { AppBootstrap.isSportsChannel(it, Config.getInstance().sportChannel) } ?: false
            subtitle= if (isSportChannel) {
                context.getString(R.string.empty_no_game)
            } else{
                context.getString(R.string.empty_no_data)
            }
        }
        view.findViewById<TextView>(R.id.tv_item_channel_subtitle).text = subtitle

        // playback
        val ivReplay = view.findViewById<ImageView>(R.id.iv_item_channel_replay)
        // Only a playback value of exactly 1 shows the replay icon; null or any other value hides
        // it.
        ivReplay.visibility = if (channel.playback == 1) View.VISIBLE else View.GONE

        val ivFavorite = view.findViewById<ImageView>(R.id.iv_item_channel_favorite_collection)

        // look up the favorite state once
        if (channel.collection == null) {
            // The result is stored on the bean, so later binds of the same object skip the
            // database lookup.
            channel.collection = if (repository.hasCollection(channel.id!!))
                1
            else
                0
        }

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the channel is a
        // favourite.
        ivFavorite.visibility =
                if (channel.collection != null && channel.collection == 1) View.VISIBLE else View.INVISIBLE

        //if the current channel is being played
        val ivLive = view.findViewById<ImageView>(R.id.iv_item_channel_live)
        // The GIF is loaded into every row, and visibility alone decides whether it shows.
        Glide.with(context)
                .asGif()
                .load(R.drawable.ic_tv_playing)
                .into(ivLive)
        ivLive.visibility =
                if (channel.id == Config.getInstance().lastChannel.id) View.VISIBLE else View.INVISIBLE

        //display channel logo
        val ivLogo = view.findViewById<ImageView>(R.id.iv_item_channel_logo)
        Glide.with(context)
                .load("${Config.getInstance().logoUrl}${channel.channelId}.png")
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivLogo)
    }

    override val boldTextIds: ArrayList<Int>
        get() = ArrayList()

    override fun handleKey(v: View, keyCode: Int, event: KeyEvent) {
        if (event.action == KeyEvent.ACTION_UP) {
            return
        }

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left clears selectable and right sets it; other keys and key-up leave it
                // unchanged.
                if (selectable)
                    selectable = false
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                selectable = true
            }
        }
    }

}
