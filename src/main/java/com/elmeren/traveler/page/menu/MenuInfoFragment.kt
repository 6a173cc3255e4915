/*
 * Shows the app version, a vertical list of info details and buttons for update check, history
 * clearing and feedback. bindViews must run first, because it creates the adapter and views that
 * initData and initListeners use. Each list posted on the view model's infoItems replaces the
 * adapter contents. A sticky ContactInfoEvent on EventBus makes the view model reload its items.
 * Registration in onCreate and unregistration in onDestroy bound when those events arrive.
 */
package com.elmeren.traveler.page.menu

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.data.menu.MenuInfoViewModel
import com.elmeren.traveler.page.ClickHandler
import app.session.DialogConfig
import model.selection.ContactInfoEvent
import listener.ViewClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.viewModel

class MenuInfoFragment : BaseFragment() {

    private val viewModel: MenuInfoViewModel by viewModel()
    private lateinit var tvVersion: TextView
    lateinit var tvUpdate: TextView
    private lateinit var tvClearHistory: TextView
    private lateinit var tvFeedback: TextView
    private lateinit var rvDetail: RecyclerView
    private lateinit var detailAdapter: MenuInfoDetailAdapter
    lateinit var dialogConfig: DialogConfig

    /**
     * Because the subscription is sticky, the last ContactInfoEvent already posted is delivered as
     * soon as onCreate registers, so items load at once and not only on later posts.
     */
    @Subscribe(sticky = true)
    fun onContactInfoEvent(event: ContactInfoEvent) {
        viewModel.loadItems()
    }

    override fun bindViews(view: View) {
        tvVersion = view.findViewById(R.id.tv_fragment_menu_info_version)
        tvUpdate = view.findViewById(R.id.tv_fragment_menu_info_update)
        tvClearHistory = view.findViewById(R.id.tv_fragment_menu_info_clear_history)
        tvFeedback = view.findViewById(R.id.tv_fragment_menu_info_feedback)
        rvDetail = view.findViewById(R.id.rv_fragment_menu_info_detail)

        // Assigning paintFlags replaces every existing flag, leaving only underline and
        // anti-aliasing on the feedback text.
        tvFeedback.paintFlags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        rvDetail.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        detailAdapter = MenuInfoDetailAdapter()
        rvDetail.adapter = detailAdapter

        // Any exception while reading package info, such as the package not being found, falls
        // back to the localized not-available text, so tvVersion always gets some text.
        val versionName = try {
            requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionName
        } catch (e: Exception) {
            getString(R.string.menu_info_not_available)
        }
        tvVersion.text = versionName

        // A new config is built each time the view is bound, replacing the earlier one.
        dialogConfig = DialogConfig.DialogConfigBuilder().apply {
            type = 1
            duration = 2000
        }.build()
    }

    override fun initData() {
        // MenuObserver forwards each emitted list to setList, which replaces the rows rather than
        // appending to them.
        viewModel.infoItems.observe(this, MenuObserver({
            detailAdapter.setList(it)
        }, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so registration is paired with a
        // single unregister in onDestroy, not with view creation.
        EventBus.getDefault().register(this)
    }

    override fun initListeners() {
        // 检查更新
        tvUpdate.setOnClickListener(ClickHandler(this, 2))
        // 清除历史
        tvClearHistory.setOnClickListener(ViewClickListener(this, 4))
        tvFeedback.setOnKeyListener(MenuDpadKeyListener(0))
        tvFeedback.setOnClickListener(MenuInfoClickListener())
    }

    override fun getLayoutId() = R.layout.fragment_menu_info


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Emptied on every view destruction through clearCache.
     */
    private val cache = mutableMapOf<Any, Any>()

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun clearCache() {
        cache.clear()
    }
}
