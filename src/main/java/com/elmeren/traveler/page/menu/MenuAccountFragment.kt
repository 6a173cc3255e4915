/*
 * Shows the stored account's name and expiry date in the menu, read from a JSON user record in the
 * traveler_cfg_data shared preferences. bindViews looks up the views, colours the login tips white
 * and fills the fields once. A sticky LoadInfoEvent carrying GET_RESOURCE fills them again later.
 * The fragment registers on the default EventBus in onCreate and unregisters in onDestroy, so it
 * keeps receiving events while its view is destroyed and recreated.
 */
package com.elmeren.traveler.page.menu

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.MyApplication
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.page.LoadInfo
import com.elmeren.traveler.page.LoadInfoEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MenuAccountFragment : BaseFragment() {

    private val cache: MutableMap<Any, Any> = mutableMapOf()

    private lateinit var accountNameView: TextView
    private lateinit var expiryDateView: TextView
    private lateinit var loginView: TextView
    private lateinit var tipsView: TextView

    override fun getLayoutId(): Int = R.layout.fragment_menu_account

    override fun bindViews(rootView: View) {
        accountNameView = rootView.findViewById(R.id.tv_fragment_menu_account_account_name)
        val expiryDateTitleView: TextView = rootView.findViewById(R.id.tv_fragment_menu_account_expiry_date_title)
        expiryDateView = rootView.findViewById(R.id.tv_fragment_menu_account_expiry_date)
        loginView = rootView.findViewById(R.id.tv_fragment_menu_account_login)
        tipsView = rootView.findViewById(R.id.tv_fragment_menu_account_tips)

        val content = getString(R.string.menu_account_login_tips1)
        val style = SpannableStringBuilder(content)
        // The span runs from index 0 to the string's length, so the whole tips text is drawn
        // white.
        style.setSpan(ForegroundColorSpan(
                resources.getColor(R.color.white)),
                0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tipsView.text = style

        refreshAccountInfo()
    }

    override fun initData() {
        loginView.setOnClickListener {_ ->
        }
    }

    private fun refreshAccountInfo() {
        val userCfg: SharedPreferences = MyApplication.appContext.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
        val userJsonStr: String? = userCfg.getString("userInfo", "")
        // No user info stored yet leaves the fields empty.
        val userInfo: JSONObject = JSON.parseObject(userJsonStr) ?: JSONObject()
        // Only test accounts keep the login entry and its tips visible
        val isTest: Int? = userInfo.getInteger("isTest")
        // A missing value or any value other than 1 counts as a non-test account, which relabels
        // the login entry and hides it along with the tips. For example, isTest 0 hides both,
        // while isTest 1 keeps the layout's own label and visibility.
        if (isTest == null || isTest != 1) {
            loginView.text = "Logout"
            tipsView.visibility = View.INVISIBLE
            loginView.visibility = View.INVISIBLE
        }
        // A missing key gives null, and the TextView then shows empty text.
        accountNameView.text = userInfo.getString("code")
        expiryDateView.text = userInfo.getString("endDate_str")
    }

    /**
     * Delivered on the main thread because the handler touches views; every LoadInfo value other
     * than GET_RESOURCE is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSplashLoadingEvent(event: LoadInfoEvent) {
        when (event.loadInfo) {
            LoadInfo.GET_RESOURCE -> {
                // A delivery on registering, before the views are bound, is left to bindViews.
                if (view != null) refreshAccountInfo()
            }
            else -> {
            }
        }
    }

    override fun clearCache() {
        cache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Registering in onCreate rather than onStart keeps the fragment subscribed while it is
     * stopped, matching the unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
