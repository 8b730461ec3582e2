/*
 * Finds wallboxes by UDP broadcast on a daemon thread, in back-to-back rounds of ROUND_MS each.
 * sendRequest closes any earlier socket, has UdpConnectionHandler release the shared port, binds
 * the port and starts the loop. disconnect closes the socket, which makes the loop's blocked
 * receive throw and ends the loop without calling onError. Each round's replies are keyed by
 * serial number and compared with the previous round, so only additions and losses are reported.
 */
package channel

import android.content.Context
import android.net.wifi.WifiManager
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel
import com.garravan.privorio.plugin.model.responses.BrowsingCallbackResponse
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import udp.UdpConnectionHandler
import java.net.BindException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlin.concurrent.thread

/**
 * Browses for wallboxes on the Wi-Fi's network: each round sends "i" to the network's broadcast
 * address at the wallboxes' UDP port, and each wallbox answers from its address with
 * "Firmware":"…","Serial":"…","Product":"…". A round that finds a wallbox not known yet, or misses
 * one that was, hands the change to onResult, until disconnect.
 */
class UdpChannel(context: Context) : PrivorioChannel {

    private val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Volatile
    private var socket: DatagramSocket? = null

    override fun sendRequest(onResult: Consumer<Any>, onError: Consumer<Throwable>) {
        disconnect()
        // The wallboxes answer at their own port number, which UdpConnectionHandler binds too: its
        // connection is closed first.
        val socket = try {
            UdpConnectionHandler.closeConnection()
            // If the port is still taken after every retry, onError gets the exception and no
            // thread starts.
            bind()
        } catch (e: Exception) {
            return onError.accept(e)
        }
        this.socket = socket
        thread(isDaemon = true, name = "UdpChannel") {
            // Starts empty, so the first round reports every wallbox that answers.
            var known = emptyMap<String, Pair<String, String>>()
            try {
                while (true) {
                    val found = round(socket)
                    val change = BrowsingCallbackResponse()
                    (found - known.keys).forEach { (serial, wallbox) ->
                        change.serviceFound(CommunicationChannel.UDP, serial, wallbox.first, PORT, wallbox.second, null, null)
                    }
                    (known.keys - found.keys).forEach { change.serviceLost(it) }
                    // For example, with known {A, B} and found {B, C}, the round reports C found
                    // and A lost; a round with no change sends nothing.
                    if (change.added.isNotEmpty() || change.removed.isNotEmpty()) {
                        onResult.accept(change)
                    }
                    // A wallbox that misses one round is reported lost, and is reported found
                    // again when it later answers.
                    known = found
                }
            } catch (e: Exception) {
                // After disconnect the closed socket ends the rounds quietly.
                if (!socket.isClosed) onError.accept(e)
            }
        }
    }

    override fun disconnect() {
        socket?.close()
        socket = null
    }

    /** The port, once a socket closed just before has let it go (when its blocked receive ends). */
    private fun bind(tries: Int = 20): DatagramSocket = try {
        DatagramSocket(PORT).apply { broadcast = true }
    } catch (e: BindException) {
        // 20 retries, 50 ms apart, wait about one second in all for the port.
        if (tries == 0) throw e
        Thread.sleep(50)
        bind(tries - 1)
    }

    /** The wallboxes that answer within one round: serial number to address and product. */
    private fun round(socket: DatagramSocket): Map<String, Pair<String, String>> {
        val request = "i".toByteArray()
        socket.send(DatagramPacket(request, request.size, broadcastAddress(), PORT))
        val found = mutableMapOf<String, Pair<String, String>>()
        val end = System.currentTimeMillis() + ROUND_MS
        while (System.currentTimeMillis() < end) {
            val packet = DatagramPacket(ByteArray(512), 512)
            // The timeout is the time left in the round, and it is kept at 1 ms or more because a
            // timeout of 0 would block with no limit.
            socket.soTimeout = (end - System.currentTimeMillis()).coerceAtLeast(1).toInt()
            try {
                socket.receive(packet)
            } catch (e: SocketTimeoutException) {
                break
            }
            val reply = String(packet.data, packet.offset, packet.length, Charsets.UTF_8)
            // The socket also gets the request it broadcast.
            if (reply.startsWith("\"Firmware\":")) {
                // The reply lacks the surrounding braces, so they are added before parsing; a
                // repeat answer from the same serial overwrites its entry.
                val info = JsonParser.parseString("{$reply}").asJsonObject
                found[info["Serial"].asString] = Pair(packet.address.hostAddress!!, info["Product"].asString)
            }
        }
        return found
    }

    /** The broadcast address of the Wi-Fi's network, from its DHCP lease (addresses lowest byte first). */
    private fun broadcastAddress(): InetAddress = wifi.dhcpInfo.let { lease ->
        val broadcast = lease.ipAddress or lease.netmask.inv()
        InetAddress.getByAddress(ByteArray(4) { (broadcast shr (8 * it)).toByte() })
    }

    private companion object {
        /** The port the wallboxes speak UDP on. */
        const val PORT = 7090
        const val ROUND_MS = 2000L
    }
}
