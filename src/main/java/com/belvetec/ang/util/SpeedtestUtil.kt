/*
 * Measures the delay of a whole V2Ray JSON config against a fixed probe URL, returning -1 when the
 * library throws.
 */
package com.belvetec.ang.util

import libv2ray.Libv2ray

object SpeedtestUtil {
    private const val DELAY_TEST_URL = "https://www.gstatic.com/generate_204"

    fun realPing(config: String): Long {
        return try {
            Libv2ray.measureOutboundDelay(config, DELAY_TEST_URL)
        } catch (e: Exception) {
            -1L
        }
    }
}
