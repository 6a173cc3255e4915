/*
 * A leanback Presenter that inflates one view per date and rewrites all its fields on each bind.
 * Items must be java.util.Date, since the bind casts without a check. The date kept as the view's
 * tag lets any code holding the view read the day back.
 */
package com.dratarel.androidtvprogramguide.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.google.heatlive.R
import util.formatDate
import java.util.Date

/**
 * A day of the guide's day list (item_dialog_epg_date): day of month, weekday, and a mark on today;
 * the item's view carries its Date as tag.
 */
class EpgDayPresenter : Presenter() {

    /** Whether the items take focus. */
    var focusable = false

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_epg_date, parent, false)
        // focusable is read only when a view is created, so changing it later affects new views
        // only.
        view.isFocusable = focusable
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val date = item as Date
        val view = viewHolder.view
        // Whatever handles focus or clicks on the item can read the Date back from the view.
        view.tag = date
        view.findViewById<TextView>(R.id.tv_item_dialog_epg_date_no).text = formatDate(date, "dd")
        view.findViewById<TextView>(R.id.tv_item_dialog_epg_date_week).text = formatDate(date, "E").uppercase()
        // Today is found by comparing year-month-day strings, so the time inside the Date does not
        // matter. INVISIBLE rather than GONE keeps every item the same size.
        view.findViewById<View>(R.id.iv_ll_item_dialog_epg_date).visibility =
            if (formatDate(date, "yyyy-MM-dd") == formatDate(Date(), "yyyy-MM-dd")) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Nothing to release, because each bind overwrites every field it sets.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
