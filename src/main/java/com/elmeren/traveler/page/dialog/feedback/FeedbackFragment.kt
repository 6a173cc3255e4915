/*
 * Builds seven feedback options from string resources and shows them in a vertical list. Each
 * option is a JSONObject holding a title and a 1-based id. initData gives the adapter a
 * FeedbackKeyListener. A TabSelectedEvent for position 0 focuses the first option.
 */
package com.elmeren.traveler.page.dialog.feedback

import android.os.Bundle
import android.view.View

import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.page.dialog.TabSelectedEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedbackFragment : BaseFragment() {
    private lateinit var recyclerView: VerticalGridView
    private lateinit var feedbackAdapter: FeedbackAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback_feedback
    }

    /**
     * This reads the lateinit feedbackAdapter, so it must run after bindViews has created it.
     */
    override fun initData() {
        val itemListener = FeedbackKeyListener()
        feedbackAdapter.itemListener = itemListener
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_fragment_feedback)
        val feedbackTitleList = arrayOf(
            getString(R.string.fragment_feedback_options1),
            getString(R.string.fragment_feedback_options2),
            getString(R.string.fragment_feedback_options3),
            getString(R.string.fragment_feedback_options4),
            getString(R.string.fragment_feedback_options5),
            getString(R.string.fragment_feedback_options6),
            getString(R.string.fragment_feedback_options7)
        )
        // The list is typed as Map because JSONObject is a Map, and the adapter casts each element
        // back to JSONObject.
        val feedbackList = arrayListOf<Map<String, Any>>()
        for (i in feedbackTitleList.indices) {
            val map = JSONObject()
            map["title"] = feedbackTitleList[i]
            // The id is 1-based, so the first title gets 1 and the seventh gets 7.
            map["id"] = i + 1
            feedbackList.add(map)
        }
        recyclerView.setOnKeyInterceptListener { false }
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        feedbackAdapter = FeedbackAdapter(recyclerView)
        recyclerView.adapter = feedbackAdapter
        feedbackAdapter.setList(feedbackList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSelectedEvent(event: TabSelectedEvent) {
        // Position 0 is this tab. With no null check, this needs at least one row laid out.
        if (event.selectedPosition == 0){
            recyclerView.getChildAt(0).requestFocus()
        }
    }
}
