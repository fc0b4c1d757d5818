/** Stand-in for the hysteria2 plugin: measures the delay to a hysteria2 server by timing a connect to it. */
package hysteria2

import java.net.InetSocketAddress
import java.net.Socket

object Hysteria2 {
    fun measureDelay(server: String, port: Int): Long {
        val start = System.currentTimeMillis()
        Socket().use { it.connect(InetSocketAddress(server, port), 3000) }
        return System.currentTimeMillis() - start
    }
}
