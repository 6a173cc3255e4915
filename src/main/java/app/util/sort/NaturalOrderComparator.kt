/*
 * Orders values by their own compareTo; reversed() returns the shared ReverseOrderComparator
 * object.
 */
package app.util.sort

object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrderComparator
    }

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a .compareTo( b)
    }
}
