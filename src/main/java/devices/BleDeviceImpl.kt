/*
 * Sends command frames to one wallbox over RxAndroidBle and turns each frame into a Single of its
 * matching reply. send only wraps the frame in a CommandTask. The executor's worker later runs the
 * task and blocks until the exchange ends, so either a reply or a timeout frees the worker for the
 * next task. All tasks share the connection Observable, which is guarded by the object's lock, and
 * an error on it clears the field.
 */
package devices

import android.bluetooth.BluetoothAdapter
import com.garravan.privorio.plugin.infrastructure.ble.BleTaskExecutor
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import errors.BleError
import errors.BleException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import tasks.BleTask

/**
 * A wallbox found by the gateway. Each frame is a task on BleTaskExecutor, so the device's commands
 * run one at a time, in the order sent: the task writes the frame to the command characteristic and
 * waits for the reply that the wallbox notifies on its reply characteristic. The connection is made
 * at the first frame and kept; after it fails, the next frame connects again.
 */
class BleDeviceImpl(private val rxDevice: RxBleDevice, private val adapter: BluetoothAdapter) : BleDevice {

    /**
     * Null before the first frame and after a connection error; otherwise it holds the shared,
     * replayed connection.
     */
    private var connection: Observable<RxBleConnection>? = null

    /**
     * Nothing is queued until the Single is subscribed. Each subscription queues a new task, so a
     * retry sends the frame again.
     */
    override fun send(frame: ByteArray, expectedId: Byte, timeoutSeconds: Int): Single<ByteArray> =
        Single.create { emitter -> BleTaskExecutor.enqueue(CommandTask(frame, expectedId, timeoutSeconds, emitter)) }

    /**
     * replay(1).autoConnect() connects on the first subscriber and hands the same connection to
     * later ones. The connection stays up after a task's take(1) unsubscribes. The lock keeps two
     * threads from building two connections.
     */
    @Synchronized
    private fun connection(): Observable<RxBleConnection> =
        connection ?: rxDevice.establishConnection(false)
            .doOnError { dropConnection() }
            .replay(1)
            .autoConnect()
            .also { connection = it }

    /**
     * Clears the field under the same lock as connection(), so that the next call builds a new
     * connection.
     */
    @Synchronized
    private fun dropConnection() {
        connection = null
    }

    /**
     * The notification is set up before the write is merged in, so a reply that arrives at once is
     * not missed. The write's own emissions are dropped, but its errors still fail the exchange.
     * Empty replies, and replies with another first byte, are skipped until firstOrError takes the
     * first match.
     */
    private fun exchange(frame: ByteArray, expectedId: Byte): Single<ByteArray> =
        connection().take(1).flatMap { link ->
            link.setupNotification(REPLY_CHARACTERISTIC).flatMap { replies ->
                replies.filter { it.isNotEmpty() && it[0] == expectedId }
                    .mergeWith(link.writeCharacteristic(COMMAND_CHARACTERISTIC, frame).ignoreElement())
            }
        }.firstOrError()

    /**
     * The emitter belongs to the subscriber of send's Single, so disposal of that Single shows
     * through isDisposed.
     */
    private inner class CommandTask(
        private val frame: ByteArray,
        private val expectedId: Byte,
        private val timeoutSeconds: Int,
        private val emitter: SingleEmitter<ByteArray>,
    ) : BleTask {

        // The counter lives in the companion object, so tasks of every device are numbered in one
        // process-wide creation order.
        private val order = sequence.getAndIncrement()

        // The task created first compares lower and so runs first. The other task is cast to
        // CommandTask.
        override fun compareTo(other: BleTask): Int = order.compareTo((other as CommandTask).order)

        /** Runs on the executor's worker until the reply came or the command failed. */
        override fun execute() {
            // If the subscriber left while the task waited in the queue, no frame is sent for it.
            if (emitter.isDisposed) {
                return
            }
            // The check is made at run time rather than at send, because the adapter can be turned
            // off while the task waits in the queue.
            if (!adapter.isEnabled) {
                emitter.tryOnError(BleException(BleError.ErrorCode.BLE_POWERED_OFF))
                return
            }
            // The latch holds the worker until doFinally runs. doFinally runs on a reply, an
            // error, a timeout or disposal, so commands never overlap.
            val done = CountDownLatch(1)
            // timeout fails the exchange with a TimeoutException after timeoutSeconds. tryOnError
            // ignores an error that arrives after the emitter was disposed, instead of passing it
            // to RxJava's global handler.
            val exchange = exchange(frame, expectedId)
                .timeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                .doFinally { done.countDown() }
                .subscribe({ emitter.onSuccess(it) }, { emitter.tryOnError(it) })
            try {
                done.await()
            } catch (e: InterruptedException) {
                // Disposing stops the exchange, and the Single then fails with the
                // InterruptedException.
                exchange.dispose()
                emitter.tryOnError(e)
                // The executor is stopping: its worker ends at the interrupt.
                Thread.currentThread().interrupt()
            }
        }
    }

    companion object {
        /** The wallbox's characteristic that takes command frames. */
        @JvmField
        val COMMAND_CHARACTERISTIC: UUID = UUID.fromString("e7a68c55-bf8c-46b0-a7fc-85db82e6e2b6")

        /** The wallbox's characteristic that notifies the replies. */
        @JvmField
        val REPLY_CHARACTERISTIC: UUID = UUID.fromString("912a7e29-b665-4444-b842-9f1abfa7c2d5")

        private val sequence = AtomicLong()
    }
}
