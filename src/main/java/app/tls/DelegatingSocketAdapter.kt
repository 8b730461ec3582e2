/*
 * Wraps a factory so that the real adapter is created lazily, on the first call with a socket the
 * factory matches, and is then kept. getApplicationProtocol and configureTls both go through
 * findDelegate, and until a delegate exists they return null or do nothing.
 */
package app.tls

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

/**
 * A [SocketAdapter] that delegates to an adapter created by a [Factory].
 */
class DelegatingSocketAdapter(
  private val socketAdapterFactory: Factory
) : SocketAdapter {
  private var delegate: SocketAdapter? = null

  @Synchronized
  private fun findDelegate(socket: SSLSocket): SocketAdapter? {
    // Once a delegate exists it is returned for every later socket, even one the factory would not
    // match. @Synchronized stops two threads from both creating one.
    if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
      delegate = socketAdapterFactory.create(socket)
    }

    return delegate
  }

  override fun isSupported(): Boolean = true

  override fun matchesSocket(sslSocket: SSLSocket): Boolean = socketAdapterFactory.matchesSocket(sslSocket)

  override fun getApplicationProtocol(sslSocket: SSLSocket): String? = findDelegate(sslSocket)?.getApplicationProtocol(sslSocket)

  override fun configureTls(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>
  ) {
    findDelegate(sslSocket)?.configureTls(sslSocket, hostname, protocols)
  }

  interface Factory {
    /** Only matching sockets will have their adapters delegated to. */
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    /** Called at the first use of the socket to create the adapter. */
    fun create(sslSocket: SSLSocket): SocketAdapter
  }
}
