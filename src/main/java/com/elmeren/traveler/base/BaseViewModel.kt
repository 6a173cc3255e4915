package com.elmeren.traveler.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elmeren.traveler.MyApplication
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import logging.AppLogger
import util.AppUtils

open class BaseViewModel: ViewModel() {

    companion object {
        /**
         * 提示
         */
        fun showToast(message: String) {
            AppUtils.showToast(MyApplication.ContextHolder.getAppContext(), message)
        }
    }

    /**
     * 启动协程
     *
     * @param block 协程体
     */
    fun launch(block: suspend () -> Unit) {
        // Every Throwable but cancellation is caught, so a failing block never cancels the scope. A
        // null message shows as the text "null".
        viewModelScope.launch {
            try {
                block()
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                showToast(e.message.toString())
                e.printStackTrace()
                AppLogger.log(e.message.toString())
            }
        }
    }

    /**
     * 启动协程
     *
     * @param block 协程体
     */
    fun launch(block: suspend () -> Unit, error: (() -> Unit)? = null) {
        // A call with only a block resolves to the one-argument overload, because Kotlin prefers
        // the candidate that needs no defaults. Here error runs before the toast, and nothing goes
        // to AppLogger.
        viewModelScope.launch {
            try {
                block()
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                error?.invoke()
                showToast(e.message.toString())
                e.printStackTrace()
            }
        }
    }
}
