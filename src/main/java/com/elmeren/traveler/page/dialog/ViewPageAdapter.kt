/*
 * Serves pager pages from fragments, which callers fill; the page count is the number of entries,
 * so keys must run from 0 to count minus one.
 */
package com.elmeren.traveler.page.dialog

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPageAdapter(fragment: Fragment) : FragmentStateAdapter(
    fragment
) {
    val fragments = SparseArray<Fragment>()

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int = fragments.size()
}
