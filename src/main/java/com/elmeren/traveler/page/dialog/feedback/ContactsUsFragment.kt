/*
 * Shows the contact list kept in preferences as a horizontal row. bindViews parses the "contactUs"
 * JSON string into JSONObjects and hands them to ContactsUsAdapter. The fragment listens on
 * EventBus from onCreate to onDestroy, and a TabSelectedEvent for position 2 moves focus onto the
 * first row.
 */
package com.elmeren.traveler.page.dialog.feedback

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.elmeren.traveler.base.BaseFragment
import com.google.heatlive.R
import com.elmeren.traveler.page.dialog.TabSelectedEvent

import com.alibaba.fastjson.JSON as JsonParser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactsUsFragment: BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var contactsAdapter: ContactsUsAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback_contact_us
    }

    override fun initData() {

    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_fragment_feedback_contact)
        val faqTipText = view.findViewById<TextView>(R.id.tv_fragment_feedback_contact_tip2)
        val sharedPreferences = requireContext().getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
        val contacts: String? = sharedPreferences.getString("contactUs", null)
        val contactsList = arrayListOf<JSONObject>()
        // orEmpty() covers a null parse result, so a missing preference entry gives an empty list
        // instead of a crash.
        for (contact in JsonParser.parseArray(contacts).orEmpty()) {
            // Each array element must be a JSON object; any other element type fails this cast.
            contactsList.add(contact as JSONObject)
        }
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        contactsAdapter = ContactsUsAdapter(recyclerView)
        recyclerView.adapter = contactsAdapter
        contactsAdapter.setList(contactsList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lasts from here until onDestroy, but the handler reads the lateinit
        // recyclerView, so it needs bindViews to have run first.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSelectedEvent(event: TabSelectedEvent) {
        // Position 2 is this tab. There is no null check here, so it expects at least one contact
        // row to be laid out when the event arrives.
        if (event.selectedPosition == 2){
            recyclerView.getChildAt(0).requestFocus()
        }
    }
}
