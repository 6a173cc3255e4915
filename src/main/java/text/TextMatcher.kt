/*
 * Does a substring search of the text for each word in turn and stops at the first match. An empty
 * word array gives false.
 */
package text

object TextMatcher {
    /**
     * True when the text contains any of the words; e.g. "Sports NBA" contains "NBA". No text
     * contains none.
     */
    fun containsAny(text: String?, words: Array<String>): Boolean = text != null && words.any { text.contains(it) }
}
