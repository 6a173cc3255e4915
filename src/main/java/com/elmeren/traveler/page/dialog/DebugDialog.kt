/*
 * Full-screen, transparent, undimmed overlay with two scrollable text views, one fixed and one
 * flowing, to which callers append HTML fragments. onCreate must run before either append method,
 * since both write lateinit views; appendFixed also logs each fragment through AppLogger.
 */
package com.elmeren.traveler.page.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.widget.FrameLayout
import android.widget.TextView
import com.google.heatlive.R
import com.elmeren.traveler.base.SearchKeyDialog
import logging.AppLogger

class DebugDialog(activity: Activity) : SearchKeyDialog(activity) {
    lateinit var tvFlow: TextView
    lateinit var tvFixed: TextView

    fun appendFixed(content: String) {
        AppLogger.log("==================", content)
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices fall back to the
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvFixed.append(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY))
        } else {
            tvFixed.append(Html.fromHtml(content))
        }
    }


    fun appendFlow(content: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvFlow.append(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY))
        } else {
            tvFlow.append(Html.fromHtml(content))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_debug)
        tvFlow = findViewById(R.id.tv_dialog_debug_flow)
        tvFixed = findViewById(R.id.tv_dialog_debug_fixed)
        // Without a movement method a TextView does not scroll, so appended text below the visible
        // area could not be reached.
        tvFlow.movementMethod = ScrollingMovementMethod()
        tvFixed.movementMethod = ScrollingMovementMethod()
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            setDimAmount(0f)
            // FLAG_NOT_FOCUSABLE keeps key input going to the window behind, so the overlay shows
            // text without taking focus from the activity underneath.
            setFlags(
                FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE
            )
        }
    }
}
