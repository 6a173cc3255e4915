// Part of the backend stand-in: HLS playlists (live windows that keep moving with the clock,
// catch-up playlists that end) and MPEG-TS segments made by a small muxer: PAT, PMT and an ADTS AAC
// stream of silent frames (AAC-LC, 8 kHz, mono) and a DVB subtitle stream, which ExoPlayer's TS extractor parses.
package backend

import java.io.ByteArrayOutputStream

internal object Hls {
    private const val FRAMES = 16 // AAC frames of 1024 samples a segment
    const val SEGMENT_MS = FRAMES * 1024 * 1000L / 8000 // 2048 ms
    private const val WINDOW = 3
    private const val VOD_SEGMENTS = 5
    private const val AUDIO_PID = 0x100
    private const val PMT_PID = 0x1000

    // ADTS header (no CRC, 11-byte frame) and a silent single-channel element.
    private val FRAME = bytes(0xFF, 0xF1, 0x6C, 0x40, 0x01, 0x7F, 0xFC, 0x01, 0x40, 0x20, 0x07)
    private val PAT = section(bytes(0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00))
    // The audio stream's language (ISO 639 descriptor "eng") and an English DVB subtitle stream
    // (PID 0x101, no samples), the tracks the player's audio and caption choices list.
    private val PMT = section(bytes(0x02, 0xB0, 0x27, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00,
        0x0F, 0xE1, 0x00, 0xF0, 0x06, 0x0A, 0x04, 'e'.code, 'n'.code, 'g'.code, 0x00,
        0x06, 0xE1, 0x01, 0xF0, 0x0A, 0x59, 0x08, 'e'.code, 'n'.code, 'g'.code, 0x10, 0x00, 0x01, 0x00, 0x01))

    /** A live playlist ends at the last whole segment of the clock; a catch-up one is complete. */
    fun playlist(live: Boolean, nowMillis: Long): String {
        val first = if (live) nowMillis / SEGMENT_MS - WINDOW else 0
        val sb = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n")
        if (!live) sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n")
        sb.append("#EXT-X-MEDIA-SEQUENCE:$first\n")
        for (n in first until first + if (live) WINDOW else VOD_SEGMENTS) sb.append("#EXTINF:2.048,\n$n.ts\n")
        if (!live) sb.append("#EXT-X-ENDLIST\n")
        return sb.toString()
    }

    /** Segment n: its timestamps and continuity counters follow on from segment n - 1. */
    fun segment(n: Long): ByteArray {
        val out = ByteArrayOutputStream()
        val psiCounter = (n and 15).toInt()
        packet(out, 0, psiCounter, PAT, null, false)
        packet(out, PMT_PID, psiCounter, PMT, null, false)
        for (i in 0 until FRAMES) {
            val pts = ((n * FRAMES + i) * 11520 + 90000) and 0x1FFFFFFFFL // 90 kHz ticks
            val pes = bytes(0, 0, 1, 0xC0, 0, 8 + FRAME.size, 0x80, 0x80, 5,
                0x21 or ((pts shr 29) and 0x0E).toInt(), (pts shr 22).toInt(), ((pts shr 14) or 1).toInt(),
                (pts shr 7).toInt(), ((pts shl 1) or 1).toInt()) + FRAME
            packet(out, AUDIO_PID, i, pes, pts, i == 0)
        }
        return out.toByteArray()
    }

    // One 188-byte packet starting a PSI section or a PES packet; the rest is adaptation-field
    // stuffing (with the PCR) for PES, 0xFF filler for sections.
    private fun packet(out: ByteArrayOutputStream, pid: Int, counter: Int, payload: ByteArray, pcr: Long?, randomAccess: Boolean) {
        val body = if (pcr == null) payload + ByteArray(184 - payload.size) { -1 } else payload
        val stuffing = 184 - body.size
        out.write(bytes(0x47, 0x40 or (pid shr 8), pid, (if (stuffing > 0) 0x30 else 0x10) or (counter and 15)))
        if (stuffing > 0) {
            out.write(stuffing - 1)
            out.write((if (randomAccess) 0x40 else 0) or 0x10)
            out.write(bytes((pcr!! shr 25).toInt(), (pcr shr 17).toInt(), (pcr shr 9).toInt(), (pcr shr 1).toInt(), (((pcr and 1) shl 7) or 0x7E).toInt(), 0))
            out.write(ByteArray(stuffing - 8) { -1 })
        }
        out.write(body)
    }

    // Pointer field, the section and its CRC-32/MPEG-2.
    private fun section(s: ByteArray): ByteArray {
        var crc = -1
        for (b in s) {
            crc = crc xor ((b.toInt() and 0xFF) shl 24)
            repeat(8) { crc = if (crc < 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1 }
        }
        return byteArrayOf(0) + s + bytes(crc ushr 24, crc ushr 16, crc ushr 8, crc)
    }

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
}
