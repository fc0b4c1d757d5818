/*
 * Every minute, checks the stored "connectedUntil" deadline: it shows one warning in the last ten
 * minutes and, after the deadline, shows a final notification, stops the service and ends the
 * loop.
 */
package com.belvetec.ang.service

import android.util.Log
import com.belvetec.ang.R
import com.belvetec.ang.util.Utils
import kotlinx.coroutines.delay
import common.AppPreferences
import java.util.Calendar

suspend fun V2RayVpnService.expiryWatchdog() {
    while(true) {
        val cachedTime = AppPreferences.getInstance().getLong("connectedUntil")
        val now = Calendar.getInstance().timeInMillis
        // Warning point ten minutes before the deadline; for example, a deadline of 3,600,000 ms
        // gives 3,000,000.
        val threshold_time = cachedTime - (10 * 60 * 1000)
        // A deadline that changed since the last pass re-arms the warning; the first pass only
        // records it.
        if (oldNotificationTime > 0) {
            if (oldNotificationTime != threshold_time) {
                isExpireNotificationCalled.set(true)
            }
        }
        oldNotificationTime = threshold_time
        if (cachedTime >= 1 && cachedTime < now) { // connection time has run out, so the service is stopped
            Log.i(TAG,"V2RayVpnService > run: isStopServiceCalled:" + isStopServiceCalled.get())
            // Stopping needs this flag, which each pass before the deadline sets to true.
            if (isStopServiceCalled.getAndSet(false)) {
                Log.i(TAG, "V2RayVpnService > run:1")
                showNotification(getString(R.string.time_expired), getString(R.string.your_connection_has_been_stopped))
                Utils.stopVService(this)
                break
            }
        } else {
            if (threshold_time >= 1 && threshold_time < now ) {
                if (isExpireNotificationCalled.getAndSet(false)) {
                    showNotification()
                }
            }
            Log.i(TAG,"V2RayVpnService > run: now:" + now + " , cachedTime:" + cachedTime)
            isStopServiceCalled.set(true)
        }
        delay(60000)
    }
}
