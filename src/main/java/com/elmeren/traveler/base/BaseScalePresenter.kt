/*
 * Same item binding as BasePresenter (tag set to the item, then bindData), but each view gets a
 * SwitchFocusListener and a ChannelKeyListener. The presenter keeps no context, selection flag or
 * focused view.
 */
package com.elmeren.traveler.base

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.leanback.widget.Presenter

abstract class BaseScalePresenter<T> : Presenter() {

    /**
     * Keyed by a Boolean, so it holds at most two entries.
     */
    val focusStates = mutableMapOf<Boolean, Any?>()

    /**
     * 获取布局ID
     *
     * @return
     */
    @get:LayoutRes
    abstract val layoutId: Int

    /**
     * 绑定数据
     *
     * @param presenter
     * @param data
     */
    abstract fun bindData(presenter: View, data: T)

    /**
     * 处理Item的按键事件
     *
     */
    abstract fun handleKey(presenter: View, keyCode: Int, event: KeyEvent)

    abstract val boldTextIds: ArrayList<Int>

    final override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        viewHolder.view.tag = item
        bindData(viewHolder.view, item as T)
    }

    final override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The context is only used for inflation and is not kept.
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        view.onFocusChangeListener = SwitchFocusListener(this)
        view.setOnKeyListener(ChannelKeyListener(this))
        return ViewHolder(view)
    }

    final override fun onUnbindViewHolder(holder: ViewHolder) {

    }
}
