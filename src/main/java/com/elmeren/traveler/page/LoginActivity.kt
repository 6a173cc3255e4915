/*
 * Login screen that posts a typed account number to the "login" request through ApiClient, with
 * LoginCallback taking the reply. It also follows loading progress over EventBus: it registers in
 * onCreate and unregisters in onDestroy, and between those it receives sticky LoadInfoEvent posts
 * on the main thread. initData uses the views and requestConfig that initViews assigns, so it must
 * run after initViews.
 */
package com.elmeren.traveler.page

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.net.ApiClient
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseActivity
import com.elmeren.traveler.common.LiveService
import com.elmeren.traveler.page.dialog.LoadingDialogHelper
import com.elmeren.traveler.player.LivePlayHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.session.DialogConfig
import app.session.SessionCleaner

class LoginActivity : BaseActivity() {

    lateinit var tvLogin: TextView
    lateinit var tvTips: TextView
    lateinit var tvFailed: TextView
    lateinit var ivBack: ImageView
    lateinit var etInput: EditText
    /**
     * Built in initViews with mode 1 and a 1000 ms interval; the click handler asks its isEnabled
     * before each post.
     */
    lateinit var requestConfig: DialogConfig

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode,event)
    }

    override fun getLayoutId() = R.layout.activity_login

    override fun initViews() {
        tvLogin = findViewById(R.id.tv_activity_login_login)
        ivBack = findViewById(R.id.iv_activity_login_back)
        etInput = findViewById(R.id.et_activity_login_account_number)
        tvTips = findViewById(R.id.tv_activity_login_tips)
        tvFailed = findViewById(R.id.tv_activity_login_failed)

        // The assignment leaves underline as the only paint flag set on this text.
        tvTips.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        etInput.requestFocus()
        val builder = DialogConfig.DialogConfigBuilder()
        builder.mode = 1
        builder.intervalMillis = 1000
        requestConfig = builder.build()
    }

    override fun initData() {
        ivBack.setOnClickListener(ClickHandler(this, 0))
        // The typed account number is sent to the backend, at most once a second; LoginCallback
        // takes the answer. An empty account number shows the layout's failure text instead.
        tvLogin.setOnClickListener {
            // Trimming makes an entry of only spaces empty, so it takes the failure branch.
            val account = etInput.text.toString().trim()
            if (TextUtils.isEmpty(account)) {
                tvFailed.visibility = View.VISIBLE
            } else if (requestConfig.isEnabled()) {
                val params = JSONObject()
                params["id"] = account
                ApiClient.getInstance().postRequest("login", params, LoginCallback(this), null)
            }
        }
    }

    override fun onBackPressed() {
        // Whichever branch runs, the default back handling on the next line still follows.
        if(LivePlayHelper.InstanceHolder.instance.firstPlay) SessionCleaner.releaseAll() else finish()
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the subscriber is sticky, registering here at once delivers the latest
        // LoadInfoEvent posted before this point.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // The shared loading dialog is closed as this screen goes away.
        LoadingDialogHelper.InstanceHolder.INSTANCE.dismiss()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Example: a COMPLETE event posted before this activity registered is delivered on
     * registration, which opens MainActivity straight away. Steps other than GET_RESOURCE and
     * COMPLETE do nothing here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSplashLoadingEvent(event: LoadInfoEvent) {
        when (event.loadInfo) {

            LoadInfo.GET_RESOURCE -> {
                startService(Intent(this@LoginActivity, LiveService::class.java))
            }

            LoadInfo.COMPLETE -> {

                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                // Finishing removes this screen, so back from MainActivity does not return to it.
                finish()
            }
            else -> {}
        }
    }

}
