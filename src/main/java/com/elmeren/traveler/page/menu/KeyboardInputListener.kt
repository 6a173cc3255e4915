package com.elmeren.traveler.page.menu

/**
 * Told of each key chosen on MenuLockKeyboardDialog: a digit, or the Del or Done text.
 */
interface KeyboardInputListener {
    fun onInput(word: String)
}
