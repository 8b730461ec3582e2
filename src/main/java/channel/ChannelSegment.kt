/*
 * Holds a fixed block of channel cells for BufferedChannel, with each cell's element and state
 * interleaved in one atomic array. Senders and receivers move cells through states with
 * compare-and-set or exchange. onCancellation handles a waiter that was cancelled while parked in
 * a cell. It swaps the waiter for an interrupted marker, clears the element and releases the slot.
 * For a cancelled sender, it also hands the lost element to the channel's undelivered-element
 * handler.
 */
package channel

import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment
import kotlinx.coroutines.internal.callUndeliveredElement
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

internal class ChannelSegment(id: Long, prev: ChannelSegment?, channel: BufferedChannel<*>?, pointers: Int) :
    Segment<ChannelSegment>(id, prev, pointers) {
    private val _channel = channel

    // Each cell takes two slots: the element at index * 2, the state at index * 2 + 1
    private val states = AtomicReferenceArray<Any?>(SEGMENT_SIZE * 2)

    /**
     * Throws if the segment was built with a null channel.
     */
    val channel: BufferedChannel<*>
        get() = _channel!!


    // ########################
    // # Implementation Cells #
    // ########################

    fun getAndClear(index: Int): Any? {
        // The read and the clear are two separate writes, not one atomic step.
        val value = getElement(index)
        clearElement(index)
        return value
    }

    /**
     * For cell 3 the element is at slot 6 and its state is at slot 7.
     */
    fun getElement(index: Int): Any? = states[index * 2]
    private fun setElement(index: Int, value: Any?) {
        states[index * 2] = value
    }


    fun getState(index: Int): Any? = states[index * 2 + 1]
    fun setState(index: Int, state: Any?) {
        states[index * 2 + 1] = state
    }

    fun casState(index: Int, from: Any?, to: Any?): Boolean = states.compareAndSet(index * 2 + 1, from, to)
    fun exchangeState(index: Int, update: Any?) = states.getAndSet(index * 2 + 1, update)

    fun clearElement(index: Int) {
        setElement(index, null)
    }

    fun setElementAt(index: Int, element: Any?) {
        setElement(index, element)
    }

    fun releaseSlot(index: Int, removed: Boolean) {
        // Turns the local index into a channel-wide cell number, for example segment 2 and cell 5
        // give 2 * SEGMENT_SIZE + 5.
        if (removed) channel.onSlotCancelled(id * SEGMENT_SIZE + index)
        remove()
    }

    override val segmentSize: Int
        get() = SEGMENT_SIZE

    override fun onCancellation(index: Int, cause: Throwable?, context: CoroutineContext) {
        // Sender cancellations arrive offset by SEGMENT_SIZE, so SEGMENT_SIZE + 5 means a sender
        // in cell 5.
        val isSender = index >= SEGMENT_SIZE
        val cellIndex = if (isSender) index - SEGMENT_SIZE else index
        // Read before the state changes, so the element is still available for the handler after
        // the cell is cleared.
        val element = getElement(cellIndex)

        while (true) {
            when (val state = getState(cellIndex)) {
                is Waiter, is WaiterWrapper<*> -> {
                    // Only one party can win this compare-and-set; on failure the loop reads the
                    // new state again.
                    if (casState(cellIndex, state, if (isSender) interruptedSend() else interruptedReceive())) {
                        clearElement(cellIndex)
                        // Only a cancelled receiver asks the channel to account for the cell.
                        releaseSlot(cellIndex, !isSender)
                        // invoke undelivered element handler in a case where sender has been interrupted
                        if (isSender) channel.onUndeliveredElement?.callUndeliveredElement(element, context)
                        return
                    }
                }

                // Already interrupted, so only the stale element has to be dropped.
                interruptedSend(), interruptedReceive() -> {
                    clearElement(cellIndex)
                    // invoke undelivered element handler in a case where sender has been interrupted
                    if (isSender) channel.onUndeliveredElement?.callUndeliveredElement(element, context)
                    return
                }

                // Another party is moving the cell through a transitional state, so spin until it
                // settles.
                inBufferOrRendezvousSend(), inBufferOrRendezvousReceive() -> {
                    continue
                }

                // The cell is already broken or terminated, so there is nothing to undo.
                statusBroken(), statusTerminated -> {
                    return
                }

                // The exchange already completed, so the cancellation has nothing to undo.
                statusDone() -> {
                    return
                }

                else -> error("unexpected state: $state")
            }
        }
    }
}
