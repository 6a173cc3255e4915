/*
 * Names each tab from the fragment's tabTitles by position and clears its background; position
 * must lie within tabTitles, or indexing throws.
 */
package com.elmeren.traveler.page.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class FeedbackTabConfigurator(val feedbackFragment: FeedbackDialogFragment) : TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = feedbackFragment.tabTitles[position]
        tab.view.background = ColorDrawable(Color.TRANSPARENT)
    }
}
