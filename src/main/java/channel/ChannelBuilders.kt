/*
 * Runs a producer coroutine that feeds a channel and hands that channel to the caller. produce
 * builds the Channel, wraps it in a ProducerCoroutine and returns that coroutine as the
 * ReceiveChannel. Inside the block, awaitClose keeps the producer suspended until the channel
 * closes, then runs its cleanup.
 */
package channel

import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

suspend fun ProducerScope<*>.awaitClose(onClosed: () -> Unit) {
    // Passes only when the current Job is this producer itself, so calls from a child coroutine
    // fail here.
    check(coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            invokeOnClose { continuation.resume(Unit) }
        }
    } finally {
        // Runs both when the channel closes and when the producer is cancelled while suspended.
        onClosed()
    }
}

fun <E> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: CompletionHandler? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    val channel = Channel<E>(capacity, onBufferOverflow)
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    // Registered before start, so a fast-finishing block cannot complete unobserved.
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    // The coroutine is passed as the receiver, so block runs with the ProducerCoroutine as its
    // ProducerScope.
    coroutine.start(start, coroutine, block)
    return coroutine
}
