package com.elmeren.traveler.page.menu

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.KeyEventListener
import com.google.heatlive.R

/**
 * The keypad of the lock password: digits, Del and Done in three columns. OK on a key hands its
 * text to listener.
 */
class MenuLockKeyboardDialog(activity: Activity) : Dialog(activity, R.style.Dialog) {

    var listener: KeyboardInputListener? = null

    init {
        val adapter = MenuLockKeyboardAdapter()
        adapter.keyListener = object : KeyEventListener {
            override fun onKey(keyCode: Int, event: KeyEvent, view: View) {
                if (event.action == KeyEvent.ACTION_UP &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    listener?.onInput((view as TextView).text.toString())
                }
            }
        }
        adapter.setList(
            listOf(
                "1", "2", "3", "4", "5", "6", "7", "8", "9",
                context.getString(R.string.key_board_del), "0", context.getString(R.string.key_board_done)
            )
        )
        setContentView(RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        })
    }
}
