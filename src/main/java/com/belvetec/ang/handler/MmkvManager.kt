/*
 * Reads the selected server's guid from the MAIN store, and turns the JSON saved under a guid in
 * the SERVER_CONFIG store back into a ServerConfig.
 */
package com.belvetec.ang.handler

import com.belvetec.ang.dto.ServerConfig
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

object MmkvManager {
    const val ID_MAIN = "MAIN"
    const val ID_SERVER_CONFIG = "SERVER_CONFIG"
    const val KEY_SELECTED_SERVER = "SELECTED_SERVER"

    fun getSelectServer(): String? = MMKV.mmkvWithID(ID_MAIN).decodeString(KEY_SELECTED_SERVER)

    fun decodeServerConfig(guid: String): ServerConfig? {
        // A blank guid and a guid with nothing stored both give null, so callers handle a single
        // not-found case.
        if (guid.isBlank()) {
            return null
        }
        val json = MMKV.mmkvWithID(ID_SERVER_CONFIG).decodeString(guid) ?: return null
        return Gson().fromJson(json, ServerConfig::class.java)
    }
}
