/*
 * A Handler on the given looper that keeps its target through a WeakReference, so queued messages
 * do not keep the target alive; after the target is collected, messages are ignored. handleMessage
 * is final and casts the target to OnRepeatedKeyInterceptListener, so T must be such a listener or
 * the cast throws. Only message code 1000 is handled; any other code does nothing.
 */
package ui.handler

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dratarel.androidtvprogramguide.util.OnRepeatedKeyInterceptListener

import java.lang.ref.WeakReference

abstract class WeakTargetHandler<T>(looper: Looper, target: T) : Handler(looper) {
    val target: WeakReference<T> = WeakReference(target)

    final override fun handleMessage(msg: Message) {
        val listener = (target.get() ?: return) as OnRepeatedKeyInterceptListener
        when (msg.what) {
            1000 -> {
                // Move focus one step further in the intercepted key direction
                val focus = listener.gridView.findFocus()
                if (focus != null) {
                    val next = focus.focusSearch(listener.direction)
                    // Skipping a search result equal to the focused view avoids requesting focus
                    // on the view that already has it.
                    if (next != null && next != focus) {
                        next.requestFocus(listener.direction)
                    }
                }
            }
        }
    }
}
