/*
 * Packs a channel operation's outcome into one holder with no extra wrapper object. The holder is
 * the element on success, a Failed marker on failure, or a Closed instance carrying the close
 * cause. Every property is derived by type checks on that holder.
 */
package channel

inline class ChannelResult<out T>
@PublishedApi internal constructor(
    @PublishedApi internal val holder: Any?
) {
    open class Failed {
        override fun toString(): String = "Failed"
    }

    internal class Closed(@JvmField val cause: Throwable?) : Failed() {
        /**
         * Two Closed values are equal when their causes are equal, so two closes without a cause
         * compare equal.
         */
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        /**
         * A null cause hashes through Kotlin's nullable hashCode, which gives 0.
         */
        override fun hashCode(): Int = cause.hashCode()
        override fun toString(): String = "Closed($cause)"
    }

    companion object {
        /**
         * One shared instance serves every plain failure.
         */
        private val failed = Failed()
        internal fun <E> success(holder: Any?): ChannelResult<E> = ChannelResult(holder)
        internal fun <E> failure(): ChannelResult<E> = ChannelResult(failed)
        internal fun <E> closed(cause: Throwable?): ChannelResult<E> = ChannelResult(Closed(cause))
    }

    /**
     * False for both a plain failure and a closed result.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isSuccess")
    val isSuccess: Boolean get() = holder !is Failed

    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isClosed")
    val isClosed: Boolean get() = holder is Closed

    @Suppress("INAPPLICABLE_JVM_NAME", "UNCHECKED_CAST")
    @get:JvmName("getOrNull")
    val valueOrNull: T? get() = if (holder is Failed) null else holder as T

    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("exceptionOrNull")
    val exceptionOrNull: Throwable? get() = (holder as? Closed)?.cause

    override fun toString(): String = if (holder is Closed) holder.toString() else "Value($holder)"
}
