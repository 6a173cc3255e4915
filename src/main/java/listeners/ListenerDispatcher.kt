package listeners

import android.net.Uri
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.elmeren.traveler.page.menu.MenuLockKeyboardDialog

import t1.c_2
import t1.i_2
import t1.j_2

/**
 * One object serves several callback interfaces. The runtime type of owner must match the callback
 * invoked, and type only selects the branch in invoke.
 */
class ListenerDispatcher(private val owner: Any?, private val type: Int) : g2.o_2.a_2<Any?>, g2.g_2<Any?>, t0.l_2, k0.a_2 {
    override fun a(adapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {
        val menu = owner as MenuLockKeyboardDialog
        // Taps at or beyond the item count are ignored; a null adapter throws.
        if (i < adapter!!.c.size) {
            val listener = menu.listener
            if (listener != null) {
                listener.onInput(adapter.c[i] as String)
            }
        }
    }

    override fun accept(o: Any?) {
        val exception = owner as Exception
        (o as com.google.android.exoplayer2.drm.b_2.a_2).e(exception)
    }

    fun buildExtractors(): Array<t0.h_2> {
        val format = owner as com.google.android.exoplayer2.m_2
        val decoderFactory = i_2.a
        // When decoderFactory rejects the format, a different extractor wraps the format instead.
        return arrayOf<t0.h_2>(if (decoderFactory.b(format)) j_2(decoderFactory.a(format), format) else com.google.android.exoplayer2.source.d_2.b_2(format))
    }

    override fun d(uri: Uri?, map: Map<*, *>?): Array<t0.h_2> {
        // uri and map are ignored; every call builds one extractor from the stored format.
        return buildExtractors()
    }

    override fun invoke(o: Any?) {
        // Any type other than 0 or 1 ignores owner entirely.
        when (type) {
            0 -> {
                val playerListener = owner as com.google.android.exoplayer2.j_2.b_2
                (o as com.google.android.exoplayer2.w_2.c_2).T(playerListener.`this$0`.O)
            }
            1 -> {
                val cues = owner as c_2
                (o as com.google.android.exoplayer2.w_2.c_2).l(cues)
            }
            else -> (o as p0.b_2).w()
        }
    }
}
