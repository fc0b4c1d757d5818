/** Stand-in for the v2ray core (libv2ray): measureOutboundDelay times a connect to the first outbound's server. */
package libv2ray

import com.google.gson.JsonParser
import java.net.InetSocketAddress
import java.net.Socket

object Libv2ray {
    /**
     * Ignores url and times only a direct TCP connect, unlike the core.
     */
    fun measureOutboundDelay(config: String, url: String): Long {
        val outbound = JsonParser.parseString(config).asJsonObject["outbounds"].asJsonArray[0].asJsonObject
        val settings = outbound["settings"].asJsonObject
        val server = (settings["vnext"] ?: settings["servers"]).asJsonArray[0].asJsonObject
        val start = System.currentTimeMillis()
        Socket().use { it.connect(InetSocketAddress(server["address"].asString, server["port"].asInt), 3000) }
        return System.currentTimeMillis() - start
    }
}
