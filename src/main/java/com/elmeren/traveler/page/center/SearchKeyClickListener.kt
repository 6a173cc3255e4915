/*
 * Edits the search query from the on-screen keyboard: type 0 deletes the last character, type 1
 * types a dot, and other types type the clicked key's tag. Each change triggers refreshSearch, and
 * typing stops at 30 characters.
 */
package com.elmeren.traveler.page.center

import android.view.View

/**
 * 键盘按钮点击事件
 */
class SearchKeyClickListener(
    private val activity: ChannelSearchActivity, private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                if (activity.inputText.isNotEmpty()) {
                    activity.inputText.deleteCharAt(activity.inputText.length - 1)
                    activity.refreshSearch()
                }
            }
            1 -> {
                if (activity.inputText.length < 30) {
                    activity.inputText.append(".")
                    activity.refreshSearch()
                }
            }
            else -> {
                if (activity.inputText.length < 30) {
                    // The key's tag supplies the text, so each key view of this type needs a tag.
                    activity.inputText.append(v!!.tag)
                    activity.refreshSearch()
                }
            }
        }
    }

}
