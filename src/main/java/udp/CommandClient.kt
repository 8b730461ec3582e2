/*
 * Builds command frames with a two-byte head and sends them through BleDevice.send. Each reply is
 * checked before parse and consume see its value. encodeValue and decodeValue convert between a
 * parameter's string form and its bytes by ValueType. A reply is matched to its command twice: by
 * expectedId in the device and by the parameter byte here.
 */
package udp

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter.ValueType
import devices.BleDevice
import errors.BleError
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The base of the BLE services. A command is one frame, [command (1 read, 2 write)][parameter id]
 * [value], and the wallbox answers each with [command][parameter id][status][value]: status 0 is
 * done, any other is the wallbox refusing the command (INVALID_RESULT). A value is encoded by its
 * parameter's type: ASCII as text, BOOLEAN as one byte 1 or 0, UINT16 and UINT32 as little-endian
 * unsigned numbers.
 */
open class CommandClient {

    /**
     * Defaults give opCode 0, parameter 0 and an empty value when a setter is skipped.
     */
    class CommandBuilder {
        private var opCode = 0
        private var parameter = 0
        private var payload = ByteArray(0)

        fun opCode(opCode: Int) = apply { this.opCode = opCode }

        fun parameter(parameter: Int) = apply { this.parameter = parameter }

        fun payload(payload: ByteArray) = apply { this.payload = payload }

        /**
         * Only the low byte of each Int is kept, so opCode and parameter go out as given only
         * within 0..255; e.g. 258 becomes 2.
         */
        fun build(): ByteArray = byteArrayOf(opCode.toByte(), parameter.toByte()) + payload
    }

    /**
     * Sends data to the device and waits for the reply whose first byte is expectedId; parse turns
     * the reply's value into a result and consume takes that result.
     */
    fun sendCommand(device: BleDevice, data: ByteArray, parse: (ByteArray) -> Any, consume: (Any) -> Unit, expectedId: Byte): Completable =
        sendCommandWithTimeout(device, data, parse, consume, expectedId, TIMEOUT_SECONDS)

    /** As sendCommand, failing with a TimeoutException when no reply came in seconds. */
    fun sendCommandWithTimeout(device: BleDevice, data: ByteArray, parse: (ByteArray) -> Any, consume: (Any) -> Unit, expectedId: Byte, seconds: Int): Completable =
        device.send(data, expectedId, seconds)
            .doOnSuccess { reply ->
                if (reply.size < 3 || reply[1] != data[1] || reply[2] != STATUS_DONE) {
                    // A reply shorter than three bytes, one for a parameter other than data[1], or
                    // one with a nonzero status fails the Completable through this throw inside
                    // doOnSuccess.
                    throw BleError(BleError.ErrorCode.INVALID_RESULT)
                }
                // The value is everything after the three header bytes; e.g. reply [1, 5, 0, 0x2A]
                // hands [0x2A] to parse, and consume gets parse's result.
                consume(parse(reply.copyOfRange(3, reply.size)))
            }
            .ignoreElement()

    /** A service's whole request: its result is handed on off the device's one BLE worker. */
    fun execute(completable: Completable): Completable = completable.observeOn(Schedulers.io())

    /**
     * Numbers arrive as decimal text; e.g. UINT16 "513" (0x0201) becomes [0x01, 0x02], low byte
     * first.
     */
    fun encodeValue(value: String, type: ValueType): ByteArray = when (type) {
        ValueType.ASCII -> value.toByteArray(Charsets.UTF_8)
        // toBoolean is true only for "true", ignoring case; any other text sends 0.
        ValueType.BOOLEAN -> byteArrayOf(if (value.toBoolean()) 1 else 0)
        // toShort keeps the low 16 bits, so "65535" goes out as [0xFF, 0xFF].
        ValueType.UINT16 -> ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value.toInt().toShort()).array()
        // Parsing as Long lets values up to 4294967295 in, and toInt keeps the low 32 bits; e.g.
        // "4294967295" goes out as FF FF FF FF.
        ValueType.UINT32 -> ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value.toLong().toInt()).array()
    }

    fun decodeValue(bytes: ByteArray, type: ValueType): String = when (type) {
        ValueType.ASCII -> String(bytes, Charsets.UTF_8)
        ValueType.BOOLEAN -> (bytes.isNotEmpty() && bytes[0].toInt() != 0).toString()
        // The mask undoes sign extension; e.g. [0xFF, 0xFF] reads as short -1 and gives "65535".
        // Fewer than two bytes throw BufferUnderflowException.
        ValueType.UINT16 -> (ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF).toString()
        // As with UINT16, but over four bytes: [0xFF, 0xFF, 0xFF, 0xFF] gives "4294967295" instead
        // of "-1".
        ValueType.UINT32 -> (ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL).toString()
    }

    companion object {
        /**
         * The reply wait that sendCommand uses.
         */
        const val TIMEOUT_SECONDS = 10
        const val STATUS_DONE: Byte = 0
    }
}
