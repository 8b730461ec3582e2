package devices

import io.reactivex.Single

/** A wallbox over Bluetooth LE, as the BLE services talk to it: a command frame in, its reply out. */
interface BleDevice {

    /** Sends frame; emits the first reply whose first byte is expectedId, or fails after timeoutSeconds. */
    fun send(frame: ByteArray, expectedId: Byte, timeoutSeconds: Int): Single<ByteArray>
}
