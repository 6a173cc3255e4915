package util

/**
 * The action run on each listener of a group.
 */
class ListenerGroup {
    interface Action<T> {
        fun invoke(obj: T)
    }
}
