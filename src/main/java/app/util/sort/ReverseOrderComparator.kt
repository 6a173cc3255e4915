/*
 * Calls b.compareTo(a): comparing 1 with 2 gives a positive result, so 2 sorts first; reversed()
 * returns NaturalOrderComparator.
 */
package app.util.sort

/**
 * 与自然顺序相反的比较器
 */
object ReverseOrderComparator: Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return  b.compareTo( a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
