package util.order

/**
 * Adapter that makes [Comparable]s [Comparator]s comparing two values using
 * [b.compareTo(a)][Comparable.compareTo].
 */
internal object ReverseOrder : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int =
        b.compareTo(a)

    /**
     * Reversing returns the shared NaturalOrder object, so reversing twice gives back the
     * original.
     */
    override fun reversed(): Comparator<Comparable<Any?>> = NaturalOrder
}
