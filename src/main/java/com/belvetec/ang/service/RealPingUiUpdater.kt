/*
 * Real-pings one server, with the timeout converted from seconds to milliseconds, and sends its
 * guid and delay to the UI as message 71.
 */
package com.belvetec.ang.service

import com.belvetec.ang.util.MessageUtil

suspend fun V2RayTestService.realPingUiUpdater(
    mainServerGuid: String,
    testTimeout: Int
) {
    val delayTimeout = startRealPing(mainServerGuid, testTimeout * 1000L)
    MessageUtil.sendMsg2UI(
        this,
        71,
        Pair(mainServerGuid, delayTimeout)
    )
}
