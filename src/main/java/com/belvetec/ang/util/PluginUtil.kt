/*
 * Measures a Hysteria2 server's delay through the plugin, turning any exception into -1 so callers
 * see one failure value.
 */
package com.belvetec.ang.util

import android.content.Context
import com.belvetec.ang.dto.ServerConfig
import hysteria2.Hysteria2

object PluginUtil {
    fun realPingHy2(context: Context, config: ServerConfig): Long {
        return try {
            Hysteria2.measureDelay(config.server, config.serverPort)
        } catch (e: Exception) {
            -1L
        }
    }
}
