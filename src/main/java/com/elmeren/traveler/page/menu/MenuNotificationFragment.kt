/*
 * Shows system notifications in a vertical list. bindViews sets up the adapter with a reusable
 * empty placeholder view. It then posts a getNotificationList request with an empty JSON body and
 * passes this fragment to NotificationCallback for the reply.
 */
package com.elmeren.traveler.page.menu

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import app.net.ApiClient
import widget.EmptyViewHolder

/**
 * 系统消息内容
 */
class MenuNotificationFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: MenuNotificationAdapter
    private val emptyViewHolder: EmptyViewHolder = EmptyViewHolder()


    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_fragment_menu_notification)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        adapter = MenuNotificationAdapter()
        recyclerView.adapter = adapter

        // 空数据占位视图
        if (emptyViewHolder.emptyView == null) {
            // The placeholder is inflated only once per fragment instance and reused when the view
            // is recreated. Inflating with a null parent means the root layout parameters from the
            // XML are not applied.
            emptyViewHolder.emptyView = layoutInflater.inflate(R.layout.empty_data_layout, null)
        }
        // The rows are cleared and the placeholder attached before the request, so the list starts
        // empty with the placeholder showing.
        adapter.data.clear()
        adapter.setEmptyView(emptyViewHolder.emptyView!!)
        adapter.notifyDataSetChanged()


        val requestParams = JSONObject()
        // The request is sent from bindViews, so every recreation of the view fetches the list
        // again.
        ApiClient.getInstance().postRequest(
            "getNotificationList",
            requestParams, NotificationCallback(this),
            null
        )
    }

    override fun initListeners() {

    }

    override fun getLayoutId() = R.layout.fragment_menu_notification

    override fun initData() {}


    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }


    private val cache = mutableMapOf<Any, Any>()

    override fun clearCache() {
        cache.clear()
    }
}
