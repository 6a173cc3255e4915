/*
 * One class implements four callback interfaces, with owner holding the captured value and type
 * selecting the branch in invoke. onItemClick treats owner as a MenuLockKeyboardDialog and passes
 * the tapped item's text to its listener. accept treats owner as an Exception and reports it to
 * the given DRM event dispatcher. createExtractors treats owner as a subtitle Format, and invoke
 * uses type 0 for media metadata, 1 for cues and any other value for a plain event. Every cast
 * throws ClassCastException when owner or the argument is not the expected type, so each instance
 * must only serve the interface it was built for.
 */
package listeners

import android.net.Uri
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.elmeren.traveler.page.menu.MenuLockKeyboardDialog

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.text.SubtitleDecoderFactory
import com.google.android.exoplayer2.text.SubtitleExtractor
import com.google.android.exoplayer2.util.Consumer
import com.google.android.exoplayer2.util.ListenerSet

class ListenerDispatcher(private val owner: Any?, private val type: Int) : ListenerSet.Event<Any>, Consumer<Any>, ExtractorsFactory, OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val menu = owner as MenuLockKeyboardDialog
        // Taps at or beyond the item count are ignored.
        if (i < adapter.data.size) {
            val listener = menu.listener
            if (listener != null) {
                // Each item is cast to String; when the dialog has no listener, the tap is
                // dropped.
                listener.onInput(adapter.data[i] as String)
            }
        }
    }

    override fun accept(o: Any) {
        val exception = owner as Exception
        (o as com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher).drmSessionManagerError(exception)
    }

    override fun createExtractors(): Array<Extractor> {
        val format = owner as Format
        val decoderFactory = SubtitleDecoderFactory.DEFAULT
        // Always returns one extractor: a SubtitleExtractor with a decoder built for the format
        // when the default decoder factory supports it, otherwise an UnknownSubtitlesExtractor.
        return arrayOf<Extractor>(if (decoderFactory.supportsFormat(format)) SubtitleExtractor(decoderFactory.createDecoder(format), format) else com.google.android.exoplayer2.source.UnknownSubtitlesExtractor(format))
    }

    override fun createExtractors(uri: Uri, map: Map<String, List<String>>): Array<Extractor> {
        // The URI and response headers are ignored; the result depends only on the owner format.
        return createExtractors()
    }

    override fun invoke(o: Any) {
        when (type) {
            0 -> {
                val player = owner as Player
                (o as Player.Listener).onMediaMetadataChanged(player.mediaMetadata)
            }
            1 -> {
                val cues = owner as CueGroup
                (o as Player.Listener).onCues(cues)
            }
            else -> (o as listener.EventListener).onEvent()
        }
    }
}
