/*
 * Builds a V2Ray JSON config with one outbound from a stored server. When the guid has no stored
 * config it returns a failed ConfigResult with empty content.
 */
package com.belvetec.ang.handler

import android.content.Context
import com.belvetec.ang.dto.ConfigResult
import com.belvetec.ang.dto.EConfigType
import com.google.gson.Gson

object V2rayConfigManager {
    fun getV2rayConfig(context: Context, guid: String): ConfigResult {
        val config = MmkvManager.decodeServerConfig(guid) ?: return ConfigResult(false)
        val server = mapOf("address" to config.server, "port" to config.serverPort)
        val settings = if (config.configType == EConfigType.VMESS || config.configType == EConfigType.VLESS) {
            mapOf("vnext" to listOf(server + ("users" to listOf(mapOf("id" to config.password)))))
        } else {
            mapOf("servers" to listOf(server + ("password" to config.password)))
        }
        val outbound = mapOf("protocol" to config.configType.name.lowercase(), "settings" to settings)
        return ConfigResult(true, Gson().toJson(mapOf("outbounds" to listOf(outbound))))
    }
}
