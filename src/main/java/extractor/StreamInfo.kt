package extractor

/**
 * The sample rate of a stream and its number of samples.
 */
class StreamInfo(val sampleRate: Int, val totalSamples: Long)
