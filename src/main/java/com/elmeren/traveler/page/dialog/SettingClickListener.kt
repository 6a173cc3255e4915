/*
 * Toggles the speed_visible preference between "1" and "0" on each click and swaps the row's
 * trailing switch icon to match.
 */
package com.elmeren.traveler.page.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.heatlive.R

class SettingClickListener(
    val presenter: SettingDialogPresenter,
    val tv: TextView
) : View.OnClickListener {
    override fun onClick(v: View) {
        presenter.context.apply {
            // A missing value reads as "1", so the first click writes "0" and shows the closed
            // icon.
            val check = getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
                .getString("speed_visible", "1") == "1"

            val config = getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
            config.edit().apply {
                putString("speed_visible", if (check) "0" else "1")
                // commit writes synchronously, so the new value is stored before the icon changes.
                commit()
            }

            tv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (check) {
                    R.mipmap.ic_switch_close
                } else {
                    R.mipmap.ic_switch_open
                },
                0
            )

        }
    }
}
