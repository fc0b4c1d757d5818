/*
 * Whenever the service is started with a guid, it runs a delay test for that stored server off the
 * main thread. It also offers a timed ping whose timeout becomes -1.
 */
package com.belvetec.ang.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class V2RayTestService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no intent or no guid, nothing runs. START_NOT_STICKY keeps the system from
        // restarting the service once it is killed.
        val guid = intent?.getStringExtra(EXTRA_GUID) ?: return START_NOT_STICKY
        // Falls back to 5 when the caller sets no timeout.
        val timeout = intent.getIntExtra(EXTRA_TIMEOUT, 5)
        CoroutineScope(Dispatchers.IO).launch { realPingUiUpdater(guid, timeout) }
        return START_NOT_STICKY
    }

    suspend fun startRealPing(guid: String, timeoutMs: Long): Long =
        withTimeoutOrNull(timeoutMs) { serverRealPingTask(guid, this@V2RayTestService) } ?: -1L

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val EXTRA_GUID = "guid"
        const val EXTRA_TIMEOUT = "timeout"
    }
}
