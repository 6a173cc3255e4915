@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.google.android.exoplayer2.source

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.extractor.Extractor

/**
 * The player's media source factory as ListenerDispatcher names it; b_2 is its extractor of
 * subtitles that no decoder reads (the factory's own, private to it).
 */
class d_2 {
    class b_2(format: Format) : Extractor by DefaultMediaSourceFactory.UnknownSubtitlesExtractor(format)
}
