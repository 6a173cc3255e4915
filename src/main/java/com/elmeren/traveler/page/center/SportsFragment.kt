/*
 * Inflates R.layout.fragment_sport and binds no views or data. Its only state is a map that is
 * emptied whenever the fragment's view is destroyed.
 */
package com.elmeren.traveler.page.center

import android.view.View

import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment

class SportsFragment : BaseFragment() {
    private val cache = mutableMapOf<Any, Any>()

    override fun clearCache() {
        cache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun initData() {

    }

    override fun bindViews(view: View) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sport
    }

}
