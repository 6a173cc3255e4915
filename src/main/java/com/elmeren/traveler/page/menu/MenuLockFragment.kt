/*
 * Collects a four-digit code from a numeric keyboard dialog into two buffers: firstInput, shown in
 * tvInput, and secondInput, shown in tvOld. inputMode decides which buffer the keys edit. The
 * focus and submit listeners are separate classes that receive this fragment. onResume reads the
 * stored "lock" value and moves tvInput depending on whether that value is empty. Showing the
 * fragment again clears both buffers and both fields.
 */
package com.elmeren.traveler.page.menu

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.base.SwitchFocusListener
import com.elmeren.traveler.page.dialog.FocusDispatchListener
import listener.ViewClickListener
import util.AppBootstrap

class MenuLockFragment : BaseFragment() {

    lateinit var tvOld: TextView
    lateinit var tvInput: TextView
    private lateinit var tvSubmit: TextView
    var keyboardDialog: MenuLockKeyboardDialog? = null
    private var lockPassword: String? = null
    private val cache = mutableMapOf<Any, Any>()

    override fun bindViews(view: View) {
        tvOld = view.findViewById(R.id.tv_fragment_menu_lock_old)
        tvInput = view.findViewById(R.id.tv_fragment_menu_lock_input)
        tvSubmit = view.findViewById(R.id.tv_fragment_menu_lock_submit)
        val tvTips: TextView = view.findViewById(R.id.tv_fragment_menu_lock_tips)
    }

    /**
     * A value of 1 routes keys to firstInput and tvInput. Any other value routes them to
     * secondInput and tvOld.
     */
    var inputMode = 1 // 1：编辑 tvInput，其他：编辑 tvOld
    val firstInput = StringBuilder("")
    val secondInput = StringBuilder("")
    override fun initListeners() {
        tvOld.setOnFocusChangeListener(SwitchFocusListener(this, 1))
        tvInput.setOnFocusChangeListener(FocusDispatchListener(this, 2))
        tvSubmit.setOnClickListener(ViewClickListener(this, 5))
        tvSubmit.setOnKeyListener(MenuDpadKeyListener(1))

    }

    // 显示数字键盘，输入最多 4 位
    fun showKeyboard() {
        // The dialog and its listener are built once and then reused. Because inputMode is read at
        // key time, a later change of mode still takes effect.
        if (keyboardDialog == null) {
            keyboardDialog = MenuLockKeyboardDialog(requireActivity()).apply {
                listener = object : KeyboardInputListener {
                    override fun onInput(word: String) {
                        if (inputMode == 1) {
                            // Appends stop at four characters, so through this listener the length
                            // stays between 0 and 4 and every key reaches the branches below.
                            if (firstInput.length <= 4) {
                                // Delete and done are recognized by comparing the key text with
                                // localized strings. Any other text is treated as a digit.
                                if (word == getString(R.string.key_board_del)) {
                                    if (firstInput.isNotEmpty()) {
                                        firstInput.deleteCharAt(firstInput.lastIndex)
                                        tvInput.text = firstInput
                                    }
                                } else if (word == getString(R.string.key_board_done)) {
                                    // Done with fewer than four digits shows the alert and keeps
                                    // the dialog open. For example, "12" shows the toast, while
                                    // "1234" dismisses the dialog.
                                    if (firstInput.length < 4) {
                                        Toast.makeText(
                                            this@MenuLockFragment.context,
                                            getString(R.string.menu_lock_alert),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        keyboardDialog?.dismiss()
                                    }
                                } else {
                                    // Digits past the fourth are ignored: pressing 5 on "1234"
                                    // leaves "1234".
                                    if (firstInput.length < 4) {
                                        firstInput.append(word)
                                        tvInput.text = firstInput
                                    }
                                }
                            }
                        } else {
                            // Applies the same delete, done and four-digit rules to the second
                            // buffer and tvOld.
                            if (secondInput.length <= 4) {
                                if (word == getString(R.string.key_board_del)) {
                                    if (secondInput.isNotEmpty()) {
                                        secondInput.deleteCharAt(secondInput.lastIndex)
                                        tvOld.text = secondInput
                                    }
                                } else if (word == getString(R.string.key_board_done)) {
                                    if (secondInput.length < 4) {
                                        Toast.makeText(
                                            this@MenuLockFragment.context,
                                            getString(R.string.menu_lock_alert),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        keyboardDialog?.dismiss()
                                    }
                                } else {
                                    if (secondInput.length < 4) {
                                        secondInput.append(word)
                                        tvOld.text = secondInput
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // The dialog is shown again on every call, even when it was created earlier.
        keyboardDialog?.let { AppBootstrap.showDialog(it) }
    }

    override fun getLayoutId() = R.layout.fragment_menu_lock

    override fun initData() {}


    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun clearCache() {
        cache.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed, but the reference is kept.
        keyboardDialog?.dismiss()
    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming hidden calls onResume directly. Becoming visible wipes both buffers and both
        // fields, so no earlier entry carries over.
        if (hidden) {
            onResume()
        } else {
            firstInput.setLength(0)
            secondInput.setLength(0)
            tvOld.text = ""
            tvInput.text = ""

        }
    }

    override fun onResume() {
        super.onResume()
        // 是否有密码，有则显示旧密码，无，调整位置
        lockPassword = requireActivity().getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
            .getString("lock", "0000")
        var topMargin = if (!TextUtils.isEmpty(lockPassword)) {
            // This code only ever makes tvOld visible; it never hides it.
            tvOld.visibility = View.VISIBLE
            25
        } else
            70
        // Converts dp to px and rounds. For example, 25 at density 1.5 gives 37.5 + 0.5 = 38, and
        // at density 2.0 gives 50.5, which truncates to 50.
        topMargin = (topMargin * requireActivity().resources.displayMetrics.density + 0.5f).toInt()

        // The cast throws ClassCastException unless tvInput's parent is a LinearLayout. setMargins
        // also resets the left, right and bottom margins to 0.
        val lp = tvInput.layoutParams as LinearLayout.LayoutParams
        lp.setMargins(0,topMargin,0,0)
        tvInput.layoutParams = lp
    }
}
