package com.elmeren.traveler.page

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.net.ApiClient
import app.session.AppTasks
import app.session.AppUpdater
import app.session.SessionCleaner
import app.session.UpdateRunnable
import app.session.UserInfoCallback
import com.alibaba.fastjson.JSONObject
import com.google.heatlive.R
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.common.LiveService
import com.wochuang.json.DeviceIdUtil
import com.wochuang.json.NativeLib
import java.util.concurrent.locks.ReentrantLock
import org.greenrobot.eventbus.ThreadMode

/**
 * Drives startup as a chain of LoadInfo steps. Each step shows its percent and tip, then either
 * calls this handler again with the next step or hands off to a task or HTTP callback.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : Activity() {
    private lateinit var progressBar: ProgressBar
    private lateinit var infoText: TextView


    var dialog: AlertDialog? = null

    // 设置按钮自定义样式
    @Suppress("DEPRECATION")
    fun styleButton(button: Button) {
        button.setTextColor(
            resources.getColorStateList(
                R.color.selector_dialog_text,
                null
            )
        )
        button.setBackgroundResource(R.drawable.selector_dialog_button)
        button.setPadding(20, 0, 20, 0)
        button.setOnKeyListener(ActivityKeyListener(this, 0))
    }

    /**
     * Tells the user why the startup stopped, in the splash dialog: with TRY AGAIN, which runs the
     * chain again, or with EXIT. Like the network dialog, it does not stack on a showing dialog.
     */
    fun showMessage(message: String, retry: Boolean) {
        if (dialog?.isShowing == true) {
            return
        }
        val builder = AlertDialog.Builder(this, R.style.XUpdate_DialogTheme)
            .setMessage(message)
            .setCancelable(false)
        if (retry) {
            builder.setNegativeButton("TRY AGAIN", ActivityDialogClickListener(this, 0))
        } else {
            builder.setNegativeButton("EXIT", ActivityDialogClickListener(this, 1))
        }
        dialog = builder.create()
        dialog!!.show()
        val button = dialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
        styleButton(button)
        button.requestFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // TEST, USA and USA_PRE use a different splash layout. Both layouts must contain
        // pb_activity_splash and tv_activity_splash_info, because findViewById below expects them.
        if (Config.platform==Config.Platform.TEST || Config.platform == Config.Platform.USA || Config.platform == Config.Platform.USA_PRE)
            setContentView(R.layout.activity_splash_heat)
        else
            setContentView(R.layout.activity_splash)
        Config.getInstance()
        Config.cachedData = null
        progressBar =  findViewById(R.id.pb_activity_splash)
        infoText =  findViewById(R.id.tv_activity_splash_info)
        // LoadInfo percent values go straight into the progress bar, so they are read on a 0 to
        // 100 scale.
        progressBar.max = 100
        // Paired with the unregister call in onDestroy; keep the two calls together.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the splash screen releases everything through SessionCleaner before the
            // default handling, which closes the activity.
            SessionCleaner.releaseAll()
        }
        return super.onKeyDown(keyCode, event)
    }


    public override fun onResume() {
        super.onResume()
        // Every resume restarts at CHECK_NET_WORK, so coming back from network settings runs the
        // check again.
        onSplashLoadingEvent(LoadInfoEvent(LoadInfo.CHECK_NET_WORK))
    }

    /**
     * Also called directly within this class for steps that need no background work. It touches
     * views, so it must run on the main thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSplashLoadingEvent(event: LoadInfoEvent) {
        progressBar.progress = event.loadInfo.percent
        infoText.text = event.loadInfo.tips
        when (event.loadInfo) {
            LoadInfo.CHECK_NET_WORK -> {
                val connectivityManager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

                // With no active network, the capabilities are null, which is treated the same as
                // having no internet.
                if (networkCapabilities == null || !networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    )
                ) {
                    // Keeps a second dialog from stacking when a resume reruns the check while the
                    // first dialog is still open.
                    if (dialog?.isShowing == true) {
                        return
                    }
                    dialog =
                        AlertDialog.Builder(this@SplashActivity, R.style.XUpdate_DialogTheme)
                            .setMessage("Unable to access the Internet, please check the network and try again.")
                            .setNegativeButton(
                                "TRY AGAIN",
                                ActivityDialogClickListener(
                                    this,
                                    0
                                )
                            )
                            .setPositiveButton(
                                "OPEN NETWORK SETTINGS",
                                OpenWifiSettingsListener(this)
                            )
                            .setCancelable(false)
                            .create()
                    // getButton returns the buttons only after show(), so styling has to come
                    // after it.
                    dialog!!.show()
                    val positiveButton = dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
                    val negativeButton = dialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
                    styleButton(positiveButton)
                    styleButton(negativeButton)
                    // Starts focus on TRY AGAIN so a D-pad user can retry right away.
                    negativeButton.requestFocus()
                    return
                }

                onSplashLoadingEvent(LoadInfoEvent(LoadInfo.GET_IP_INFO))
            }

            LoadInfo.GET_IP_INFO -> {
                AppTasks.instance.execute(SplashStartupTask(this, 0))
            }

            LoadInfo.GET_BASE_URL -> {
                // One lock is shared by all five tasks started below, with indices 0 to 4.
                val lock = ReentrantLock()
                for (i in 0..4) {
                    AppTasks.instance.execute(com.dratarel.androidtvprogramguide.BackendProbeTask(this, i, lock, 2))
                }
            }

            LoadInfo.CHECK_VERSION -> {
                AppTasks.instance.execute(
                    UpdateRunnable(
                        0,
                        false,
                        AppUpdater(this@SplashActivity)
                    )
                )
            }

            LoadInfo.CHECK_DEVICE_AUTH -> {
                // If a token is already stored, login is skipped and the user info is fetched
                // directly.
                val authToken = getSharedPreferences("traveler_cfg_data", MODE_PRIVATE).getString("token", "")
                if (!TextUtils.isEmpty(authToken)) {
                    onSplashLoadingEvent(LoadInfoEvent(LoadInfo.GET_USER_INFO))
                } else {
                    Config.getInstance().deviceAuthSN = NativeLib.getSystemInfo(this)
                    // A result of "-1" leads to the test login instead of the device login.
                    if ("-1" != Config.getInstance().deviceAuthSN) {
                        onSplashLoadingEvent(LoadInfoEvent(LoadInfo.DEVICE_LOGIN))
                    } else {
                        onSplashLoadingEvent(LoadInfoEvent(LoadInfo.TEST_LOGIN))
                    }
                }
            }

            LoadInfo.DEVICE_LOGIN -> {
                // A serial shorter than 48 characters sends no request, so the chain stops at this
                // step.
                if (Config.getInstance().deviceAuthSN.length >= 48) {
                    // Characters 8 to 13 become the id (6 chars), and characters 40 to 47 become
                    // the password (8 chars).
                    val deviceId = Config.getInstance().deviceAuthSN.substring(8, 14)
                    val password = Config.getInstance().deviceAuthSN.substring(40, 48)
                    val params = JSONObject()
                    params["id"] = deviceId
                    params["password"] =password
                    ApiClient.getInstance().postRequest("getinfo", params, LoginResponseCallback(this), null)
                }
            }

            LoadInfo.CHECK_TESTABLE -> {
                ApiClient.getInstance().postRequest("testable", JSONObject(), TestLoginCallback(this), null)
            }

            LoadInfo.TEST_LOGIN -> {
                val macAddress = DeviceIdUtil.getMac()
                val cpuId = DeviceIdUtil.getCPUId()
                var testSn = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                // Falls back to the stored RANDOM_SN only when MAC, CPU id and ANDROID_ID are all
                // empty. That stored value may itself be empty.
                if (TextUtils.isEmpty(macAddress) && TextUtils.isEmpty(cpuId) && TextUtils.isEmpty(testSn)) {
                    val randomSn =
                        getSharedPreferences("data", MODE_PRIVATE).getString("RANDOM_SN", "")
                    testSn = randomSn
                }

                val loginParams = JSONObject()
                loginParams["id"] = "test"
                loginParams["password"] ="test"
                loginParams["testSn"] = testSn
                loginParams["testMac"] = macAddress
                loginParams["testCpuId"] = cpuId

                ApiClient.getInstance().postRequest("logintest", loginParams, TokenSaveCallback(this), null)
            }

            LoadInfo.GET_USER_INFO -> {
                ApiClient.getInstance().postRequest("userinfo", JSONObject(), UserInfoCallback(
                        this, SessionCleaner.Holder.instance), null)
            }

            LoadInfo.GET_RESOURCE -> {
                // Starts LiveService only; the next step is not posted from here.
                startService(Intent(this, LiveService::class.java))
            }

            LoadInfo.COMPLETE -> {
                // Finishing keeps Back on the main screen from returning to the splash.
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }

            else -> {}
        }
    }
}
