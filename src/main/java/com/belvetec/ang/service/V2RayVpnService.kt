/*
 * A VpnService that keeps one expiry watchdog coroutine on the main thread: a new one starts on
 * each start command and it is cancelled on destroy. It also posts notifications on one channel.
 */
package com.belvetec.ang.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import com.belvetec.ang.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class V2RayVpnService : VpnService() {
    val TAG = "V2RayVpnService"
    val isStopServiceCalled = AtomicBoolean(true)
    val isExpireNotificationCalled = AtomicBoolean(true)
    var oldNotificationTime = 0L
    private var notificationId = 0
    /**
     * Held so that a later start or onDestroy can cancel it. Only the latest watchdog keeps
     * running.
     */
    private var watchdog: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        watchdog?.cancel()
        watchdog = CoroutineScope(Dispatchers.Main).launch { expiryWatchdog() }
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        watchdog?.cancel()
        super.onDestroy()
    }

    fun showNotification(title: String, text: String) {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val notification = Notification.Builder(this, TAG)
            .setSmallIcon(R.drawable.ic_baseline_post_add)
            .setContentTitle(title)
            .setContentText(text)
            .build()
        // Pre-increment gives ids 1, 2, 3 and so on, so each notification is kept instead of
        // overwriting the last one.
        manager.notify(++notificationId, notification)
    }

    fun showNotification() {
        showNotification(getString(R.string.expire_warning_title), getString(R.string.expire_warning_text))
    }
}
