/*
 * Binds one programme row showing its time range, title, on-air highlight and replay marker. Guide
 * times in epoch seconds are formatted in the device locale. The highlight depends on both the
 * current time and whether the day selected in the fragment's week list is today. A control area
 * is hidden when neither the playing label nor the replay icon shows.
 */
package com.elmeren.traveler.page.center.presenter

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.page.center.ChannelFragment
import data.db.BoxQueryRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @Description epg item
 */
class EpgPresenter(var mChannelFragment: ChannelFragment) : BasePresenter<EpgBean>() {

    override val layoutId: Int
        get() = R.layout.item_epgs

    override fun bindData(view: View, item: EpgBean) {
        val epg = item
        // startTime
        val startTime = if (epg.beginTime == null)
            null
        else
            SimpleDateFormat("h:mm aa", Locale.getDefault()).format(Date(epg.beginTime!! * 1000L))

        // endTime
        val endTime = if (epg.endTime == null)
            null
        else
            SimpleDateFormat("h:mm aa", Locale.getDefault()).format(Date(epg.endTime!! * 1000L))

        val tvTitle = view.findViewById<TextView>(R.id.tv_item_epg_title)
        // A missing time prints as "null". The date suffix appears only on a sports tag, whose
        // guide spans several days.
        tvTitle.text = "$startTime-$endTime  " +
                if (mChannelFragment.isSportChannel && epg.beginTime != null)
                    SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(Date(epg.beginTime!! * 1000L))
                else
                    ""
        val tvEpgTitle = view.findViewById<TextView>(R.id.tv_item_epg_subtitle)
        tvEpgTitle.text = epg.name

        // Now is taken in seconds so it compares directly with beginTime and endTime; for example
        // begin 1000, end 2000 and now 1500 counts as on air.
        val timeNow = (Date().time / 1000L).toInt()
        val tvPlaying = view.findViewById<TextView>(R.id.tv_item_epg_playing)
        // A programme is off air when now is at or past either boundary, or a boundary is missing.
        if (epg.beginTime == null || epg.endTime == null || epg.beginTime!! >= timeNow || epg.endTime!! <= timeNow) {
            tvTitle.setTextColor(context.getColorStateList(R.color.selector_color_white_purple))
            tvEpgTitle.setTextColor(context.getColorStateList(R.color.selector_color_white_purple))
            tvPlaying.visibility = View.INVISIBLE
        } else {
            // A selected position past the end of the week adapter yields no date, which falls to
            // the not-playing style.
            val date = if (mChannelFragment.mRvWeek.selectedPosition > mChannelFragment.mWeekAdapter.size() - 1)
                null
            else
                mChannelFragment.mWeekAdapter.get(mChannelFragment.mRvWeek.selectedPosition) as Date
            // Days are compared as yyyy-MM-dd strings, so the time of day inside the selected Date
            // does not matter.
            if (date == null || SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date) != SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())) {
                tvTitle.setTextColor(context.getColorStateList(R.color.selector_color_white_purple))
                tvEpgTitle.setTextColor(context.getColorStateList(R.color.selector_color_white_purple))
                tvPlaying.visibility = View.INVISIBLE
            } else {
                // The on-air row uses a fixed colour rather than the focus selector, so it does
                // not change on focus.
                tvTitle.setTextColor(context.getColor(R.color.purpler_7B0B82))
                tvEpgTitle.setTextColor(context.getColor(R.color.purpler_7B0B82))
                tvPlaying.visibility = View.VISIBLE
            }
        }

        val ivReplay = view.findViewById<ImageView>(R.id.iv_item_channel_replay)
        val channels = BoxQueryRepository.RepositoryProvider.getInstance().getChannelsForEpg(epg)
        // Only the first channel returned for the programme decides replay.
        if(!channels.isEmpty()) {
            ivReplay.visibility = if (channels[0].playback != null
                    && channels[0].playback == 1
                    && epg.endTime != null && epg.endTime!! < timeNow)
                View.VISIBLE
            else
                View.INVISIBLE
        }else{
            ivReplay.visibility = View.INVISIBLE
        }

        // When both the replay icon and the playing label are hidden, the whole control area is
        // collapsed with GONE.
        view.findViewById<View>(R.id.rl_item_epg_control).setVisibility(
                if (ivReplay.getVisibility() != View.VISIBLE && tvPlaying.getVisibility() != View.VISIBLE)
                    View.GONE
                else
                    View.VISIBLE)
    }

    override val boldTextIds: ArrayList<Int>
        get() = ArrayList()

    /**
     * Keys have no effect on programme rows.
     */
    override fun handleKey(v: View, keyCode: Int, event: KeyEvent) {

    }

}
