package listener

/**
 * A listener told that something happened, with nothing more.
 */
interface EventListener {
    fun onEvent()
}
