/*
 * Measures a server's real-ping delay, returning -1 when its stored config is missing or a V2Ray
 * config cannot be built.
 */
package com.belvetec.ang.service

import com.belvetec.ang.dto.EConfigType
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2rayConfigManager
import com.belvetec.ang.util.PluginUtil
import com.belvetec.ang.util.SpeedtestUtil

suspend fun serverRealPingTask(
    guid: String,
    service: V2RayTestService,
): Long {
    val config = MmkvManager.decodeServerConfig(guid) ?: return -1L
    // Hysteria2 servers are pinged through the plugin helper, and all other types through a
    // generated V2Ray config.
    return if (config.configType == EConfigType.HYSTERIA2) {
        PluginUtil.realPingHy2(service, config)
    } else {
        val result = V2rayConfigManager.getV2rayConfig(service, guid)
        if (result.status) {
            SpeedtestUtil.realPing(result.content)
        } else {
            -1L
        }
    }
}
