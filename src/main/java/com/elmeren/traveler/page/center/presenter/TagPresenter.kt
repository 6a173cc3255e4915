/*
 * Binds one tag as a text row, adding a search icon to the tag whose id is -1. Its text is drawn
 * bold through the base presenter, and a right key press marks it selectable.
 */
package com.elmeren.traveler.page.center.presenter

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.heatlive.R
import com.elmeren.traveler.base.BasePresenter
import com.elmeren.traveler.entity.TagBean
import util.AppBootstrap

/**
 * @Description tag item
 */
class TagPresenter : BasePresenter<TagBean>() {

	override val layoutId: Int
		get() = R.layout.item_tags

	override fun bindData(view: View, item: TagBean) {
		val tag = item

		// A resource id of 0 sets no drawable, so ordinary tags show text only.
		val drawable = if (tag.id == -1L)  R.drawable.selector_menu_search else 0
		(view as TextView).text = tag.name
		view.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
	}

	/**
	 * The base presenter receives tv_item_tag as the view whose text is bold.
	 */
	override val boldTextIds: ArrayList<Int>
		get() = AppBootstrap.toArrayList(R.id.tv_item_tag)

	override fun handleKey(v: View, keyCode: Int, event: KeyEvent) {
		if (event.action == KeyEvent.ACTION_UP) {
			return
		}

		when (keyCode) {
			// Nothing in this presenter clears selectable again; only reset-style code elsewhere
			// could.
			KeyEvent.KEYCODE_DPAD_RIGHT -> {
				selectable = true
			}
		}
	}

}
