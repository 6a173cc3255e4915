package listener

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.google.heatlive.R
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.page.center.ChannelFragment
import com.elmeren.traveler.page.center.ChannelSearchActivity
import com.elmeren.traveler.page.menu.MenuLockFragment
import data.db.BoxQueryRepository

/**
 * Clicks of the centre panel, by kind: 3 a tag of ChannelFragment (the search tag, id -1, opens
 * the channel search), 4 MenuInfoFragment's clear history (empties the watch history), any other
 * MenuLockFragment's submit (stores the new lock password).
 */
class ViewClickListener(private val owner: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            3 -> {
                val fragment = owner as ChannelFragment
                if ((v.tag as TagBean).id == -1L) {
                    fragment.startActivity(android.content.Intent(fragment.requireActivity(), ChannelSearchActivity::class.java))
                }
            }
            4 -> BoxQueryRepository.RepositoryProvider.getInstance().historyStore.removeAll()
            else -> {
                val fragment = owner as MenuLockFragment
                val preferences = fragment.requireActivity().getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
                val lock = preferences.getString("lock", "0000")
                // The old password must match the stored one, when there is one, and the new one
                // needs four digits.
                if (!TextUtils.isEmpty(lock) && fragment.secondInput.toString() != lock) {
                    Toast.makeText(fragment.requireActivity(), R.string.menu_lock_authentication_failed, Toast.LENGTH_SHORT).show()
                } else if (fragment.firstInput.length < 4) {
                    Toast.makeText(fragment.requireActivity(), R.string.menu_lock_alert, Toast.LENGTH_SHORT).show()
                } else {
                    preferences.edit().putString("lock", fragment.firstInput.toString()).apply()
                    fragment.firstInput.setLength(0)
                    fragment.secondInput.setLength(0)
                    fragment.tvOld.text = ""
                    fragment.tvInput.text = ""
                }
            }
        }
    }
}
