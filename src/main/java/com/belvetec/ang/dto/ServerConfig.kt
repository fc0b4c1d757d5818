/*
 * These are server entries that Gson reads back from stored JSON: protocol, address, port,
 * password and an optional server and protocol id pair. ConfigResult pairs a success flag with
 * generated config text.
 */
package com.belvetec.ang.dto

enum class EConfigType { VMESS, VLESS, TROJAN, HYSTERIA2 }

class ServerConfig(
    val configType: EConfigType,
    val server: String,
    val serverPort: Int,
    val password: String,
    private val customConfig: CustomConfig? = null,
) {
    fun getCustomConfig() = customConfig
}

class CustomConfig(private val serverId: Int, private val id: Int) {
    fun getServerId() = serverId
    fun getId() = id
}

class ConfigResult(val status: Boolean, val content: String = "")
