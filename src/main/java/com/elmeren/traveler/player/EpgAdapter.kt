/*
 * Binds EpgBean items into item_play_epg rows, with the start-end time range plus a date as the
 * title and the programme name as the subtitle.
 */
package com.elmeren.traveler.player

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R
import com.elmeren.traveler.entity.EpgBean
import util.TimeFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpgAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_play_epg, null) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        val epg = item as EpgBean
        val beginTime = epg.beginTime
        // beginTime is taken as epoch seconds, hence the multiply by 1000 for Date; a null
        // beginTime leaves the date part empty, so the title ends in "start-end " with a trailing
        // space.
        val epgTime =
            TimeFormatter.formatTime(epg.beginTime) +
                "-" +
                TimeFormatter.formatTime(epg.endTime) +
                " " +
                if (beginTime != null) SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(Date(beginTime * 1000L)) else ""
        helper.setText(R.id.tv_item_epg_title, epgTime)
        helper.setText(R.id.tv_item_epg_subtitle, epg.name)
    }
}
