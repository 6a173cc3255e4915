/*
 * freeBuffers is a plain ArrayDeque: it has no locking and refuses null elements.
 */
package text

import decoder.DecodedBuffer
import java.util.ArrayDeque

/**
 * A caption decoder keeps its free output buffers for reuse.
 */
class CaptionDecoder {
    val freeBuffers = ArrayDeque<CaptionBuffer>()

    class CaptionBuffer : DecodedBuffer() {
        fun clear() {}
    }
}
