/*
 * Leanback presenter that renders each SettingType as a TextView row with a label and a trailing
 * switch icon taken from the traveler_cfg_data preferences. It attaches a SettingClickListener
 * that flips the stored value.
 */
package com.elmeren.traveler.page.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.google.heatlive.R

class SettingDialogPresenter : Presenter() {
    /**
     * Set in onCreateViewHolder and read later by SettingClickListener.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        context = parent.context
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_dialog_setting, parent, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val tv = viewHolder.view as TextView
        when (item as SettingType) {
            SettingType.SPEED_VISIBLE -> {
                tv.text = context.getString(R.string.setting_speed_visible)
                tv.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (context.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
                            .getString("speed_visible", "1") == "1"
                    ) {
                        R.mipmap.ic_switch_open
                    } else {
                        R.mipmap.ic_switch_close
                    },
                    0
                )
            }
        }
        // A new listener is attached on every bind, replacing any earlier one on the same view.
        tv.setOnClickListener(SettingClickListener(this, tv))
    }

    override fun onUnbindViewHolder(holder: ViewHolder) {
    }
}
