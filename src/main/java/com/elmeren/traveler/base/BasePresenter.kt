/*
 * Leanback Presenter base class. onCreateViewHolder inflates layoutId and attaches a FocusListener
 * and a SwitchKeyListener that both refer back to this presenter. onBindViewHolder stores the item
 * in the view's tag before calling bindData. FocusListener reads the tags through focusStates and
 * also uses selectable, focusedView and boldTextIds, so these fields are shared state between the
 * presenter and its listener.
 */
package com.elmeren.traveler.base

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.leanback.widget.Presenter

abstract class  BasePresenter<T> : Presenter() {
    /**
     * Reset from the parent on each onCreateViewHolder call; reading it before the first call
     * throws.
     */
    lateinit var context: Context

    /** 获取全局focused的view */
    var focusedView: View? = null

    /* 是否有选中状态*/
    var selectable = false

    /**
     * There are at most two entries: under true, the tag of the item that last gained focus, and
     * under false, the tag of the item that last lost it.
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
     */
    abstract fun handleKey(presenter: View, keyCode: Int, event: KeyEvent)

    /**
     * Each id must exist in the item layout, because FocusListener sets the typeface on the
     * findViewById result without checking it.
     */
    abstract val boldTextIds: ArrayList<Int>

    final override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        viewHolder.view.tag = item
        // The cast is unchecked because T is erased, so an item of the wrong type only fails where
        // bindData uses it as T.
        bindData(viewHolder.view, item as T)
    }

    final override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        view.onFocusChangeListener = FocusListener(this)
        view.setOnKeyListener(SwitchKeyListener(this))
        return ViewHolder(view)
    }

    final override fun onUnbindViewHolder(viewHolder: ViewHolder) {

    }
}
