/*
 * Holds a server and protocol id pair, the pair it replaces and a device id, and turns them into a
 * JSON request body with Gson.
 */
package co.dev.models

import com.google.gson.Gson

class ProtocolUsage {
    private var serverId = 0
    private var protocolId = 0
    private var oldServerId = 0
    private var oldProtocolId = 0
    private var deviceId = ""

    fun getServerId() = serverId
    fun setServerId(value: Int) { serverId = value }
    fun getProtocolId() = protocolId
    fun setProtocolId(value: Int) { protocolId = value }
    fun getOldServerId() = oldServerId
    fun setOldServerId(value: Int) { oldServerId = value }
    fun getOldProtocolId() = oldProtocolId
    fun setOldProtocolId(value: Int) { oldProtocolId = value }
    fun setDeviceId(value: String) { deviceId = value }

    /**
     * Gson reads the private fields directly, so the field names become the JSON keys, for example
     * "deviceId". Renaming a field changes the body.
     */
    fun getJson(): String = Gson().toJson(this)
}
