package text

object TextMatcher {
    /**
     * True when the text contains any of the words; e.g. "Sports NBA" contains "NBA".
     */
    fun containsAny(text: String, words: Array<String>): Boolean = words.any { text.contains(it) }
}
