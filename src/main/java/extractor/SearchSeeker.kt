package extractor

/**
 * Seeks by searching the stream; its converter turns a time into the value searched for.
 */
class SearchSeeker {
    interface TimestampConverter {
        fun toTargetTime(timeUs: Long): Long
    }
}
