package dns

/**
 * The digits of upper-case hexadecimal, which DatabaseDownloadCallback writes a database's MD5 in.
 */
object HexCodec {
    @JvmField
    val HEX_DIGITS: CharArray = "0123456789ABCDEF".toCharArray()
}
