/*
 * Robolectric tests that launch MainActivity and start the two services, then check their effects
 * through shadows, preferences, MMKV and a loopback UsageServer. Each test seeds settings with
 * commit so that the next launch reads them, and later steps in a test build on state left by
 * earlier ones. HTTP and ping work finishes on worker threads and comes back as callbacks posted
 * to the main looper or as broadcasts, so waitFor keeps idling the looper until the expected
 * effect appears.
 */
package com.belvetec.ang

import android.app.*
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.WindowInsetsController.*
import api.UsageServer
import com.belvetec.ang.dto.*
import com.belvetec.ang.dto.EConfigType.*
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.service.*
import com.belvetec.ang.ui.MainActivity
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import common.AppPreferences
import config.DebugConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.*
import java.net.*
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opens the same file as AppPreferences, so tests seed and read app settings directly. Mode 0
     * is MODE_PRIVATE.
     */
    private val prefs = app.getSharedPreferences(AppPreferences.NAME, 0)
    /**
     * Main-looper work, including callbacks posted from worker threads, runs only when a test
     * idles this shadow.
     */
    private val looper = shadowOf(Looper.getMainLooper())
    private val minute = Duration.ofMinutes(1)

    /**
     * setup drives create, start, resume and the rest, so onCreate effects such as the review
     * counter are done when it returns.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * -1 marks a key that was never written, which the tests tell apart from a stored 0.
     */
    private fun int(key: String) = prefs.getInt(key, -1)

    /**
     * ShadowLog keeps every line logged so far in the test, so counts add up across launches; e.g.
     * two rejected increases give 2.
     */
    private fun logged(text: String) = ShadowLog.getLogs().count { it.msg.contains(text) }

    /**
     * Tries up to 1000 times, 10 ms apart (about 10 s), idling the looper first each time so
     * posted callbacks can run. It fails the test if the check never holds.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(1000) {
            looper.idle()
            if (check()) return
            Thread.sleep(10)
        }
        fail()
    }

    /**
     * Starts a new loopback server per test and makes it the usage endpoint's base through the
     * property that ApiConstants reads on each access.
     */
    private fun usageServer() = UsageServer().also { System.setProperty("api.base.url", it.baseUrl) }

    private fun storeServer(guid: String, type: EConfigType, port: Int, custom: CustomConfig? = null) {
        MMKV.mmkvWithID(MmkvManager.ID_SERVER_CONFIG).encode(guid, Gson().toJson(ServerConfig(type, "127.0.0.1", port, "pw", custom)))
        MMKV.mmkvWithID(MmkvManager.ID_MAIN).encode(MmkvManager.KEY_SELECTED_SERVER, guid)
    }

    @Test
    fun chosenLanguageSetsTheLocale() {
        assertEquals(Locale.getDefault(), launch().resources.configuration.locales[0])
        // commit writes before returning, so the next launch already reads "fa".
        prefs.edit().putString("language", "fa").commit()
        assertEquals("fa", launch().resources.configuration.locales[0].language)
    }

    @Test
    fun barsAreLightOnlyInLightMode() {
        val light = APPEARANCE_LIGHT_STATUS_BARS or APPEARANCE_LIGHT_NAVIGATION_BARS
        assertEquals(light, launch().window.insetsController!!.systemBarsAppearance)
        // The qualifier affects activities launched after it, so the second launch sees night mode
        // and no light flags.
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(0, launch().window.insetsController!!.systemBarsAppearance)
    }

    @Test
    fun homeButtonClosesTheScreen() {
        val activity = launch()
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.actionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun operatorNameOrEmpty() {
        val activity = launch()
        assertEquals("", activity.getOperator())
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("MCI")
        assertEquals("MCI", activity.getOperator())
    }

    @Test
    fun vpnServiceRunsOnlyInTheDaemonProcess() {
        val activity = launch()
        val info = ActivityManager.RunningServiceInfo()
        info.service = ComponentName(activity, V2RayVpnService::class.java)
        info.process = activity.packageName
        assertFalse(activity.isV2RayVpnServiceRunning())
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setServices(listOf(info))
        assertFalse(activity.isV2RayVpnServiceRunning())
        // Only the package name plus this daemon suffix counts as running. The same component in
        // the main process did not.
        info.process += ":RunSoLibV2RayDaemon"
        assertTrue(activity.isV2RayVpnServiceRunning())
    }

    @Test
    fun requestsCarryTheDeviceHeaders() {
        val server = usageServer()
        // The old pair (5, 2) gives the decrease something to release, so a request is actually
        // sent.
        prefs.edit().putString("deviceId", "dev1").putString("googleIntegrityToken", "gi")
            .putInt("oldServerId", 5).putInt("oldProtocolId", 2).commit()
        val activity = launch()
        assertEquals("dev1", activity.serverSideVerificationOptions.userId)
        activity.decreaseServerUsage("test")
        // The request runs on a worker thread, so the test waits until the server has seen it.
        waitFor { server.lastHeaders != null }
        // The saved deviceId goes out as the token header, and the integrity token goes out as
        // giat.
        assertEquals("dev1", server.lastHeaders!!.getFirst("token"))
        assertEquals("gi", server.lastHeaders!!.getFirst("giat"))
        server.stop()
    }

    @Test
    fun increaseCountsTheSelectedServer() {
        val server = usageServer()
        // Seeds a previous pair (3, 7) that the increase must release.
        prefs.edit().putString("deviceId", "dev1").putInt("oldServerId", 3).putInt("oldProtocolId", 7).commit()
        storeServer("g1", VLESS, 443, CustomConfig(5, 2))
        val activity = launch()
        activity.increaseServerUsage("test")
        // On success the new pair is stored as the old one: 3 becomes 5 and, as checked next, 7
        // becomes 2.
        waitFor { int("oldServerId") == 5 }
        assertEquals(2, int("oldProtocolId"))
        // The PUT added 1 to (5, 2) and took 1 from the released (3, 7).
        assertEquals(mapOf((5 to 2) to 1, (3 to 7) to -1), server.usage)
        assertTrue(server.lastBody.contains("\"deviceId\":\"dev1\""))
        // The same pair is now stored, so a second increase is refused with one log line.
        activity.increaseServerUsage("test")
        assertEquals(1, logged("the usage already set!"))
        server.stop()
    }

    @Test
    fun decreaseReleasesTheStoredPairWithoutTokenHeader() {
        val server = usageServer()
        val activity = launch()
        activity.decreaseServerUsage("test")
        assertEquals(1, logged("It has not been increased before"))
        prefs.edit().putInt("oldServerId", 5).putInt("oldProtocolId", 2).commit()
        activity.decreaseServerUsage("test")
        // Success resets both ids to 0. They stay present, so they read 0 rather than -1.
        waitFor { int("oldServerId") == 0 }
        assertEquals(0, int("oldProtocolId"))
        // UsageServer treats any method other than PUT as a release, so (5, 2) drops by 1.
        assertEquals(mapOf((5 to 2) to -1), server.usage)
        // Without a deviceId no token header is sent, while giat still goes out, empty.
        assertNull(server.lastHeaders!!.getFirst("token"))
        assertEquals("", server.lastHeaders!!.getFirst("giat"))
        server.stop()
    }

    @Test
    fun usageErrorPathsSendAndStoreNothing() {
        val server = usageServer()
        val activity = launch()
        activity.increaseServerUsage("test")
        storeServer("g1", VLESS, 443)
        // A selected server without a custom config hits the same log line, making 2.
        activity.increaseServerUsage("test")
        assertEquals(2, logged("custom config is null"))
        storeServer("g1", VLESS, 443, CustomConfig(0, 2))
        activity.increaseServerUsage("test")
        assertEquals(1, logged("server or protocol id is zero"))
        // With the server stopped, the next request fails with a network error.
        server.stop()
        storeServer("g1", VLESS, 443, CustomConfig(5, 2))
        activity.increaseServerUsage("test")
        waitFor { logged("toggleServerUsage > onFailure") == 1 }
        // No headers ever arrived, so none of the earlier error paths sent a request either.
        assertNull(server.lastHeaders)
        // The failure stores nothing, so the key is still unwritten.
        assertEquals(-1, int("oldServerId"))
    }

    private fun installPlayStore() =
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = "com.android.vending" })

    private fun click(button: Int): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(button).performClick()
        looper.idle()
        assertFalse(dialog.isShowing)
        return dialog
    }

    @Test
    fun reviewYesOpensTheStorePage() {
        installPlayStore()
        // 9 becomes 10 on launch, which is when the review dialog appears.
        prefs.edit().putInt("googleReviewCounter", 9).commit()
        val activity = launch()
        assertEquals(10, int("googleReviewCounter"))
        val dialog = shadowOf(click(AlertDialog.BUTTON_POSITIVE))
        assertEquals("Google Review", dialog.title)
        assertEquals(activity.getString(R.string.google_review_dialog_text), dialog.message)
        assertEquals("market://details?id=com.belvetec.ang", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun reviewBranches() {
        prefs.edit().putInt("googleReviewCounter", 8).commit()
        launch()
        assertEquals(9, int("googleReviewCounter"))
        // This launch reaches the review request with no Play Store installed, so the request
        // fails and logs the PLAY_STORE_NOT_FOUND error once.
        launch()
        assertEquals(1, logged("Review Error(-1): PLAY_STORE_NOT_FOUND (https://"))
        prefs.edit().putInt("googleReviewTarget", 0).commit()
        launch()
        assertEquals(10, int("googleReviewCounter"))
        // At Int.MAX_VALUE the counter is not moved on, so it cannot wrap to a negative value.
        prefs.edit().remove("googleReviewTarget").putInt("googleReviewCounter", Int.MAX_VALUE).commit()
        launch()
        assertEquals(Int.MAX_VALUE, int("googleReviewCounter"))
        // None of the four launches so far showed a dialog, since no Play Store was installed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        installPlayStore()
        prefs.edit().putInt("googleReviewCounter", 9).commit()
        val activity = launch()
        click(AlertDialog.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).nextStartedActivity)
        // With debug on, the positive button also shows a toast saying whether the review manager
        // and the review info are null.
        DebugConfig.instance.enabled = true
        launch()
        click(AlertDialog.BUTTON_POSITIVE)
        // Switched back before the assert so the shared singleton does not carry into other tests.
        DebugConfig.instance.enabled = false
        assertEquals("reviewManager is null:false reviewInfo is null:false", ShadowToast.getTextOfLatestToast())
    }

    private fun titles() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    /**
     * Saves an expiry time that many minutes from now. A negative count puts it in the past.
     */
    private fun expireIn(minutes: Int) =
        prefs.edit().putLong("connectedUntil", System.currentTimeMillis() + minutes * 60_000L).commit()

    /**
     * The start command launches the watchdog on the main dispatcher, and idling runs its first
     * check.
     */
    private fun startVpn() {
        Robolectric.buildService(V2RayVpnService::class.java).create().startCommand(0, 1)
        looper.idle()
    }

    @Test
    fun expiryWarnsThenStopsTheVpn() {
        expireIn(5)
        startVpn()
        val warning = app.getString(R.string.expire_warning_title)
        assertEquals(listOf(warning), titles())
        // Once the expiry is in the past, a minute later brings the time-expired notification and
        // a stop of the VPN service.
        expireIn(-1)
        looper.idleFor(minute)
        assertEquals(listOf(warning, app.getString(R.string.time_expired)), titles())
        assertEquals(V2RayVpnService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun expiryBranches() {
        startVpn()
        looper.idleFor(minute)
        assertEquals(0, titles().size)
        assertNull(shadowOf(app).nextStoppedService)
        // With the expiry five minutes away, two minutes of checks still give just one warning.
        expireIn(5)
        looper.idleFor(minute.multipliedBy(2))
        assertEquals(1, titles().size)
        // Moving the expiry to six minutes away lets one more minute add a second warning.
        expireIn(6)
        looper.idleFor(minute)
        assertEquals(2, titles().size)
    }

    private fun ping(guid: String): Long {
        shadowOf(app).clearBroadcastIntents()
        val intent = Intent().putExtra(V2RayTestService.EXTRA_GUID, guid).putExtra(V2RayTestService.EXTRA_TIMEOUT, 5)
        Robolectric.buildService(V2RayTestService::class.java, intent).create().startCommand(0, 1)
        waitFor { shadowOf(app).broadcastIntents.isNotEmpty() }
        val message = shadowOf(app).broadcastIntents[0]
        // The message uses code 71, is limited to the app package and carries the pair (guid,
        // delay).
        assertEquals(71, message.getIntExtra("key", 0))
        assertEquals(app.packageName, message.`package`)
        val content = message.getSerializableExtra("content") as Pair<*, *>
        assertEquals(guid, content.first)
        return content.second as Long
    }

    @Test
    fun realPingOfAListeningServerReachesTheUi() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use {
            storeServer("v", VLESS, it.localPort)
            assertTrue(ping("v") >= 0)
        }
    }

    @Test
    fun realPingBranches() {
        assertEquals(-1L, ping("unknown"))
        val socket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        storeServer("h", HYSTERIA2, socket.localPort)
        assertTrue(ping("h") >= 0)
        socket.close()
        // Once the socket is closed, the measurement fails and gives -1.
        assertEquals(-1L, ping("h"))
    }
}
