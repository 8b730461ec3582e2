package util.order

/**
 * Adapter that makes [Comparable]s [Comparator]s comparing two values using
 * [a.compareTo(b)][Comparable.compareTo].
 */
internal object NaturalOrder : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int =
        a.compareTo(b)

    /**
     * Reversing returns the shared ReverseOrder object rather than a new wrapper.
     */
    override fun reversed(): Comparator<Comparable<Any?>> = ReverseOrder
}
