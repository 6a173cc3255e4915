/*
 * Fills the app menu page with up to four notice lines and a QR code image, taken from a JSON
 * array stored under "attention" in traveler_cfg_data. A sticky AttentionInfoEvent triggers the
 * read, but only the stored array is used and the event's own content is not. Registration happens
 * in onStart and lasts until onDestroy.
 */
package com.elmeren.traveler.page.menu

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import events.AttentionInfoEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MenuAppFragment : BaseFragment() {

    private val cache: MutableMap<Any, Any> = mutableMapOf()

    private lateinit var tvTips1:TextView
    private lateinit var tvTips2:TextView
    private lateinit var tvTips3:TextView
    private lateinit var tvTips4:TextView
    private lateinit var ivQrCode: ImageView
    private lateinit var tvRefresh: TextView

    override fun getLayoutId(): Int = R.layout.fragment_menu_app

    override fun bindViews(rootView: View) {
        tvTips1 = rootView.findViewById(R.id.tv_fragment_menu_app_tips1)
        tvTips2 = rootView.findViewById(R.id.tv_fragment_menu_app_tips2)
        tvTips3 = rootView.findViewById(R.id.tv_fragment_menu_app_tips3)
        tvTips4 = rootView.findViewById(R.id.tv_fragment_menu_app_tips4)
        ivQrCode = rootView.findViewById(R.id.iv_fragment_menu_app_qr_code)
        tvRefresh = rootView.findViewById(R.id.tv_fragment_menu_app_refresh)
    }

    override fun initData() {
        tvRefresh.setOnKeyListener(MenuDownKeyListener())
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onAttentionInfoEvent(event: AttentionInfoEvent) {
        // requireContext throws if the fragment is detached when the event arrives.
        val sharedPreferences: SharedPreferences = requireContext().getSharedPreferences("traveler_cfg_data", MODE_PRIVATE)
        // When the key is missing, the value is null and JSON.parseArray returns null. Calling
        // forEach on that throws, and the catch below takes it.
        val jsonStr = sharedPreferences.getString("attention", null)
        try {
            JSON.parseArray(jsonStr).withIndex().forEach {
                // Every element must be a JSON object; any other element ends the loop through the
                // catch, and views filled by earlier elements keep their new text.
                val jsonObject = it.value as JSONObject
                // The element's index picks the view: indexes 0 to 3 fill tvTips1 to tvTips4 as
                // "Title:Content", so {Title: Wifi, Content: open} gives "Wifi:open". Index 4 and
                // later only go through the QR check below.
                when (it.index) {
                    0 -> {
                        // Each delivery of the event replaces what the view shows.
                        tvTips1.text = jsonObject.getString("Title")
                        tvTips1.append(":")
                        tvTips1.append(jsonObject.getString("Content"))
                    }
                    1 -> {
                        tvTips2.text = jsonObject.getString("Title")
                        tvTips2.append(":")
                        tvTips2.append(jsonObject.getString("Content"))
                    }
                    2 -> {
                        tvTips3.text = jsonObject.getString("Title")
                        tvTips3.append(":")
                        tvTips3.append(jsonObject.getString("Content"))
                    }
                    3 -> {
                        tvTips4.text = jsonObject.getString("Title")
                        tvTips4.append(":")
                        tvTips4.append(jsonObject.getString("Content"))
                    }
                    else -> Unit
                }
                // An element titled qrcode, at any index, has its Content loaded by Glide as the
                // image for ivQrCode, centre-cropped.
                if(jsonObject.getString("Title") == "qrcode"){
                    requireActivity().let { activity ->
                        Glide.with(activity).load(jsonObject.getString("Content")).centerCrop().into(ivQrCode)
                    }
                }
            }
        }catch (e: Exception){ e.printStackTrace() }

    }

    override fun clearCache() {
        cache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again after every onStop, while unregistering only happens in onDestroy
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
