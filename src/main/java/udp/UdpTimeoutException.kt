/*
 * A timeout error that runSafely turns into a DEVICE_NOT_REACHABLE error.
 */
package udp

class UdpTimeoutException(caller: String): Throwable("UDP Time-Out caused by $caller")
