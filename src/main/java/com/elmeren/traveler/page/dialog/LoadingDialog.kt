/*
 * Loading dialog in the Dialog style that holds a MyLVCircularJump view and never takes input
 * focus.
 */
package com.elmeren.traveler.page.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import com.google.heatlive.R
import com.elmeren.traveler.view.MyLVCircularJump

class LoadingDialog(activity: Activity) : Dialog(activity, R.style.Dialog) {
    lateinit var loadingView: MyLVCircularJump

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        loadingView = findViewById<MyLVCircularJump>(R.id.lv_circularring)
    }

    override fun onStart() {
        super.onStart()
        // Reapplied in every onStart, so each time the dialog is shown its window stays
        // non-focusable and key input keeps reaching the activity beneath.
        window!!.setFlags(
            FLAG_NOT_FOCUSABLE,
            FLAG_NOT_FOCUSABLE
        )
    }

}
