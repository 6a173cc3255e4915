/*
 * Process-wide singleton that wraps log text in HTML paragraphs and forwards it to whichever
 * DebugDialog is assigned; while none is assigned, messages are dropped.
 */
package com.elmeren.traveler.page.dialog

class DebugPrinter {
    var debugDialog: DebugDialog? = null

    init {
        // Creating the singleton starts a background thread running LogcatReader with this printer
        // and 8.
        Thread(androidx.compose.ui.platform.LogcatReader(this, 8)).start()
    }

    fun logFixed(content: String) {
        debugDialog?.appendFixed("<p style='color:red'>$content</p>")
    }

    fun logFlow(content: String, isCopyLog: Boolean) {
            if (isCopyLog) {
                debugDialog?.appendFlow("<p style='color:red'>$content</p>")
            } else {
                debugDialog?.appendFlow("<p>$content</p>")
            }
    }

    companion object {
        val instance = DebugPrinter()
    }
}
