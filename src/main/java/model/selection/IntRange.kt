package model.selection

/**
 * Shadows kotlin.ranges.IntRange in this package; no ordering of first and second is enforced.
 */
class IntRange(val first: Int, val second: Int)
