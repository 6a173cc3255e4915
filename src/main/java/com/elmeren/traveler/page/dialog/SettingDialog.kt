/*
 * Full-screen, transparent, untitled dialog that lists settings in a leanback VerticalGridView. An
 * ArrayObjectAdapter holds SettingType items, SettingDialogPresenter renders them, and
 * ItemBridgeAdapter connects the two to the grid. The list holds one entry, SPEED_VISIBLE.
 */
package com.elmeren.traveler.page.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.FrameLayout
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import com.google.heatlive.R
import com.elmeren.traveler.base.SearchKeyDialog

class SettingDialog(context: Context) : SearchKeyDialog(context, 0) {
    lateinit var settingsAdapter: ArrayObjectAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.apply {
            // requestFeature must come before setContentView; Android throws if a window feature
            // is requested after content has been added.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null)
        setContentView(view)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        val settingGrid = view.findViewById<VerticalGridView>(R.id.rv_dialog_setting)
        settingsAdapter = ArrayObjectAdapter(SettingDialogPresenter())
        settingGrid.adapter = ItemBridgeAdapter(settingsAdapter)
        val settings = arrayListOf(
            SettingType.SPEED_VISIBLE
        )
        // A null DiffCallback makes setItems replace the whole list and notify a full change
        // instead of computing item differences.
        settingsAdapter.setItems(settings, null)
    }
}
