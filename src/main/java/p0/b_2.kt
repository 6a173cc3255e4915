package p0

/**
 * A listener of the player's that ListenerDispatcher tells of an event without arguments.
 */
interface b_2 {
    fun w()
}
