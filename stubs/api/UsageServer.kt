/** Stand-in for the app's server-usage API on a loopback port: counts usage per (serverId, protocolId). */
package api

import co.dev.models.ProtocolUsage
import com.google.gson.Gson
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class UsageServer {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val usage = ConcurrentHashMap<Pair<Int, Int>, Int>()
    @Volatile var lastHeaders: Headers? = null
    @Volatile var lastBody = ""
    val baseUrl = "http://" + server.address.hostString + ":" + server.address.port

    init {
        server.createContext("/server-usage") { exchange ->
            lastHeaders = exchange.requestHeaders
            lastBody = exchange.requestBody.reader().readText()
            val pu = Gson().fromJson(lastBody, ProtocolUsage::class.java)
            if (exchange.requestMethod == "PUT") {
                count(pu.getServerId(), pu.getProtocolId(), 1)
                count(pu.getOldServerId(), pu.getOldProtocolId(), -1)
            } else {
                count(pu.getServerId(), pu.getProtocolId(), -1)
            }
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
    }

    private fun count(serverId: Int, protocolId: Int, by: Int) {
        if (serverId != 0) usage.merge(serverId to protocolId, by, Int::plus)
    }

    fun stop() = server.stop(0)
}
