package udp

import android.system.ErrnoException
import io.reactivex.BackpressureStrategy
import io.reactivex.CompletableEmitter
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import logging.PluginLogger
import errors.BleError
import errors.BleException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * One instance at a time, held in the companion. The socket is bound locally to the same port
 * number it sends to.
 */
class UdpConnectionHandler private constructor (val address: InetAddress, private val port: Int, private val socket: DatagramSocket) {
	private var flowable: Flowable<String>? = null
	/**
	 * Throws until the flowable has been assigned; create assigns it before returning the
	 * handler.
	 */
	val observable: Flowable<String>
		get() = flowable!!

	/**
	 * publish().autoConnect() starts one shared receive loop on the first subscriber and never
	 * disconnects it, so later subscribers share the same socket reader.
	 */
	private fun createFlowable(strategy: BackpressureStrategy, source: (FlowableEmitter<String>) -> Unit): Flowable<String> =
		Flowable.create(source, strategy)
			.subscribeOn(Schedulers.io())
			.publish()
			.autoConnect()

	// Emits every received datagram as a string
	private fun createObservable(): Flowable<String> = createFlowable(BackpressureStrategy.BUFFER) { emitter ->
		runSafely {
			// Ends only when receive throws, for example after the socket is closed; subscribers
			// then get onComplete.
			while (true) {
				val message = receive()
				emitter.onNext(message)
			}
		}
		emitter.onComplete()
	}

	private fun receive(): String {
		// A datagram longer than 512 bytes is cut off at 512; the rest is discarded.
		val packet = DatagramPacket(ByteArray(512), 512)
		socket.receive(packet)
		return String(packet.data, packet.offset, packet.length, Charsets.UTF_8)
	}

	/**
	 * Only UdpTimeoutException is passed to the emitters, as DEVICE_NOT_REACHABLE; any other
	 * throwable is just logged.
	 */
	fun runSafely(singleEmitter: SingleEmitter<*>? = null, completableEmitter: CompletableEmitter? = null, block: UdpConnectionHandler.() -> Unit) {
		try {
			block()
		} catch (e: Throwable) {
			if (e is UdpTimeoutException) {
				singleEmitter?.onError(BleError(BleError.ErrorCode.DEVICE_NOT_REACHABLE))
				completableEmitter?.onError(BleError(BleError.ErrorCode.DEVICE_NOT_REACHABLE))
			} else {
				PluginLogger.forTag("UDP-Error").error(e.localizedMessage ?: "Unknown error message")
			}
		}
	}

	/**
	 * Holds the lock during the 100 ms sleep, so sends from any thread are spaced at least 100 ms
	 * apart.
	 */
	@Synchronized fun send(message: String) {
		val bytes = message.toByteArray(Charsets.UTF_8)
		val packet = DatagramPacket(bytes, bytes.size, address, port)
		socket.send(packet)
		TimeUnit.MILLISECONDS.sleep(100)
	}

	companion object {
		private var instance: UdpConnectionHandler? = null

		/**
		 * @param ip IP to which the Device should be connected
		 * @param port Port under which the Device can be reached
		 * @return Instance of [UdpConnectionHandler]
		 * @throws BleException Error connection to Device
		 */
		@Synchronized fun create(ip: String, port: Int): UdpConnectionHandler {
			var s: DatagramSocket? = null
			try {
				val address = InetAddress.getByName(ip)

				// Check for existing connection
				instance?.takeUnless { it.address.hostAddress != address.hostAddress || it.port != port || it.socket.isClosed }?.let {
					it.sendPing()
					return it
				}
				// Closes the old socket first so its local port is free for the new bind.
				closeConnection()

				s = DatagramSocket(port)
				return UdpConnectionHandler(address, port, s)
						.apply {
							// Assigned before the instance is published, so observable never sees
							// null here.
							flowable = createObservable()

							sendPing()
							instance = this
						}

			} catch (t: Throwable) {
				// Frees the bound port when the ping or setup fails.
				s?.close()
				if (t.cause is ErrnoException)
					throw BleError(BleError.ErrorCode.DEVICE_NOT_REACHABLE)
				throw BleException("Error while Creating UDPConnectionHandler: ${t.localizedMessage}", t)
			}
		}

		/** create already reuses the open connection to the same address and port. */
		fun getOrCreate(ip: String, port: Int) = create(ip, port)

		@JvmStatic
		fun closeConnection() {
			instance?.apply { socket.close() }
			instance = null
		}

		/**
		 * Sends the ping message "i" to the device.
		 */
		private fun UdpConnectionHandler.sendPing() = send("i")
    }
}
