/*
 * Shows the FAQ list stored as a JSON string under "faq" in the "traveler_cfg_data" preferences.
 * It uses a VerticalGridView driven by a plain LinearLayoutManager. The subscription is sticky, so
 * EventBus also delivers the most recent sticky TabSelectedEvent at registration. Position 1
 * focuses the first row.
 */
package com.elmeren.traveler.page.dialog.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.page.dialog.TabSelectedEvent

import com.alibaba.fastjson.JSON as JsonParser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FaqFragment : BaseFragment() {
    private lateinit var recyclerView: VerticalGridView
    private lateinit var tvPosition: TextView
    private lateinit var faqAdapter: FaqAdapter
    private lateinit var list: ArrayList<JSONObject>
    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback_faq
    }

    override fun initData() {

    }

    @SuppressLint("SetTextI18n")
    override fun bindViews(view: View) {
        tvPosition = view.findViewById(R.id.tv_fragment_feedback_faq_position)
        recyclerView = view.findViewById(R.id.rv_fragment_feedback_faq)

        val sharedPreferences = requireContext().getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
        val array = sharedPreferences.getString("faq", null)
        list = arrayListOf()
        val jsonArray = JsonParser.parseArray(array)
        // A missing or null preference leaves the list empty, so the grid shows no rows.
        if (jsonArray != null) {
            for (item in jsonArray) {
                list.add(item as JSONObject)
            }
        }
        // Returning false consumes no keys, so every key event goes on to the grid and the row key
        // listeners.
        recyclerView.setOnKeyInterceptListener { false }
        // This replaces the grid's own layout manager with a plain vertical list.
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        faqAdapter = FaqAdapter(recyclerView)
        recyclerView.adapter = faqAdapter
        faqAdapter.setList(list)
        // The position label always starts blank after binding.
        tvPosition.text = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onTabSelectedEvent(event: TabSelectedEvent) {
        if (event.selectedPosition == 1) {
            // The safe call makes this a no-op when no row is laid out yet.
            recyclerView.getChildAt(0)?.requestFocus()
        }
    }


}
