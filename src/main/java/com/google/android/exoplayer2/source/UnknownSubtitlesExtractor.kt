@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.google.android.exoplayer2.source

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.extractor.Extractor

/**
 * The media source factory's extractor of subtitles that no decoder reads, for ListenerDispatcher.
 * DefaultMediaSourceFactory keeps its own private to the package, so it is made here.
 */
class UnknownSubtitlesExtractor(format: Format) : Extractor by DefaultMediaSourceFactory.UnknownSubtitlesExtractor(format)
