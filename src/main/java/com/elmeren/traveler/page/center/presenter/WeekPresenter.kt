/*
 * Binds one day of the week strip, showing "today" or the day of the month above an uppercase
 * weekday. A separator is hidden on the last day in the fragment's week adapter. Left key presses
 * set selectable, and reset clears selection and focus state.
 */
package com.elmeren.traveler.page.center.presenter

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter
import com.elmeren.traveler.page.center.ChannelFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @Description week adapter
 */
class WeekPresenter(var mChannelsFragment: ChannelFragment) : BasePresenter<Date>() {

	override val layoutId: Int
		get() = R.layout.item_weeks

	override fun bindData(view: View, item: Date) {
		val date = item
		// Locale.ENGLISH fixes the day number and weekday abbreviation regardless of the device
		// language.
		val sdfDay = SimpleDateFormat("dd", Locale.ENGLISH)
		val sdfWeek = SimpleDateFormat("EEE", Locale.ENGLISH)
		view.findViewById<TextView>(R.id.tv_item_week_day).text =
				if (SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date) == SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()))
					context.getString(R.string.week_day_today)
				else
					Integer.valueOf(sdfDay.format(date)).toString()
		// An abbreviation such as "Mon" is shown as "MON".
		view.findViewById<TextView>(R.id.tv_item_week_week).text = sdfWeek.format(date).uppercase()
		view.findViewById<View>(R.id.iv_item_week_day).visibility =
				if (mChannelsFragment.mWeekAdapter.indexOf(date) == mChannelsFragment.mWeekAdapter.size() - 1)
					View.GONE
				else
					View.VISIBLE
	}

	override val boldTextIds: ArrayList<Int>
		get() = ArrayList()

	override fun handleKey(v: View, keyCode: Int, event: KeyEvent) {
		when (keyCode) {
			KeyEvent.KEYCODE_DPAD_LEFT -> {
				selectable = true
			}
		}
	}

	/**
	 * Clears the selectable flag, deactivates the focused view and forgets stored focus states so
	 * that the strip starts fresh.
	 */
	fun reset() {
		selectable = false
		if (focusedView != null) {
			focusedView!!.isActivated = false
		}
		focusedView = null
		focusStates.clear()
	}

}
