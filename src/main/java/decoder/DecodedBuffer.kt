package decoder

/**
 * A buffer of decoded output; its releaser takes it back once it has been read.
 */
open class DecodedBuffer {
    interface Releaser<T> {
        fun release(buffer: T)
    }
}
