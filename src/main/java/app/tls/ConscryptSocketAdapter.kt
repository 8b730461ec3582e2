/*
 * Configures TLS on Conscrypt-backed SSL sockets by enabling session tickets and ALPN, and reads
 * back the negotiated application protocol. Each socket method first checks that the socket is a
 * Conscrypt socket; for any other socket it does nothing or returns null. The companion factory
 * lets a DelegatingSocketAdapter build this adapter on demand.
 */
package app.tls

import platform.Platform
import platform.ProtocolNames
import okhttp3.Protocol
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

/**
 * Socket adapter for Conscrypt sockets.
 */
class ConscryptSocketAdapter : SocketAdapter {
  override fun isSupported(): Boolean {
    return Platform.isConscryptPreferred()
  }

  override fun matchesSocket(sslSocket: SSLSocket): Boolean {
    return Conscrypt.isConscrypt(sslSocket)
  }

  override fun getApplicationProtocol(sslSocket: SSLSocket): String? {
    return if (matchesSocket(sslSocket)) {
      Conscrypt.getApplicationProtocol(sslSocket)
    } else {
      null
    }
  }

  /**
   * The hostname is not used; protocols are turned into ALPN name strings by ProtocolNames.toNames
   * and passed as an array.
   */
  override fun configureTls(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>
  ) {
    if (matchesSocket(sslSocket)) {
      // enable session tickets
      Conscrypt.setUseSessionTickets(sslSocket, true)

      // Enable ALPN.
      Conscrypt.setApplicationProtocols(
        sslSocket,
        ProtocolNames.toNames(protocols).toTypedArray()
      )
    }
  }

  companion object {
    val factory: DelegatingSocketAdapter.Factory =
      object : DelegatingSocketAdapter.Factory {
        // Matches only when Conscrypt is preferred and the socket is a Conscrypt socket.
        override fun matchesSocket(sslSocket: SSLSocket): Boolean = Platform.isConscryptPreferred() && Conscrypt.isConscrypt(sslSocket)

        // The socket argument is ignored, and each call returns a new adapter.
        override fun create(sslSocket: SSLSocket): SocketAdapter = ConscryptSocketAdapter()
      }
  }
}
