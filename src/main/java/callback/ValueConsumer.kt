/*
 * A single-method consumer, generic in the value type T.
 */
package callback

/**
 * Takes one value.
 */
interface ValueConsumer<T> {
    fun accept(value: T)
}
