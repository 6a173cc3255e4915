/*
 * Callback that reports a single true-or-false outcome through onResult.
 */
package com.elmeren.traveler.page.dialog

interface BooleanResultListener {
    fun onResult(isValid: Boolean)
}
