/*
 * An SSLSocketFactory that passes every socket creation to the platform's default TLS context. On
 * each SSL socket it returns, it narrows the enabled protocols to TLSv1.2 and TLSv1.3 where the
 * socket supports them. The delegate is built once, at construction, and a
 * GeneralSecurityException there leaves the constructor as an SSLException.
 */
package unnamed

import java.net.InetAddress
import java.net.Socket
import java.security.GeneralSecurityException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/** The default HTTPS socket factory: TLS sockets with TLS 1.2 and later switched on. */
class TlsSocketFactory @Throws(SSLException::class) constructor() : SSLSocketFactory() {

    private val delegate: SSLSocketFactory = try {
        // init(null, null, null) uses the default key managers, trust managers and random source.
        SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory
    } catch (e: GeneralSecurityException) {
        throw SSLException(e)
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableTls(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableTls(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableTls(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * A socket that is not an SSLSocket passes through unchanged. The order of the supported list
     * is kept; for example, supported [TLSv1, TLSv1.1, TLSv1.2] enables only TLSv1.2. If neither
     * version is supported, the socket keeps its default protocols and is not given an empty list.
     */
    private fun enableTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            val protocols = socket.supportedProtocols.filter { it == "TLSv1.2" || it == "TLSv1.3" }
            if (protocols.isNotEmpty()) socket.enabledProtocols = protocols.toTypedArray()
        }
        return socket
    }
}
