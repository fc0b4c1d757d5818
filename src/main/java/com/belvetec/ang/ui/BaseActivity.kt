/*
 * An abstract base activity that wraps its context in the locale from Utils, sets the system bar
 * appearance on create, and adds the stored device id as request headers on the shared
 * VolleyHelper. It also runs an in-app review prompt, gated by a counter and a target kept in
 * AppPreferences. It reports the selected server and protocol through increaseServerUsage and
 * decreaseServerUsage. Both of those funnel into toggleServerUsage, whose success callback either
 * records the ids just sent under oldServerId and oldProtocolId or clears them. A decrease only
 * has something to send after an increase has succeeded.
 */
package com.belvetec.ang.ui

import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import co.dev.models.ProtocolUsage
import co.nevisa.commonlib.volley.VolleyCallback
import co.nevisa.commonlib.volley.VolleyHelper
import com.google.android.gms.common.api.Status
import com.belvetec.ang.R
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.service.V2RayVpnService
import com.belvetec.ang.util.MyContextWrapper
import com.belvetec.ang.util.Utils
import common.ApiConstants
import common.AppPreferences
import config.DebugConfig
import review.ReviewHelper
import java.util.Locale

abstract class BaseActivity : k.l() {

    /**
     * Assigned only in initGoogleReview. launchReviewFlow reads it, and that method is reached
     * only from a dialog that the helper's readiness callback opens.
     */
    private lateinit var reviewHelper: ReviewHelper

    /**
     * Lateinit, assigned in initServerSideVerificationOptions. If that method throws before the
     * assignment, reading this field throws.
     */
    lateinit var serverSideVerificationOptions: H3.d_2

    public override fun attachBaseContext(newBase: Context?) {
        // With a null context, super is never called, so no base context gets attached.
        if (newBase == null) {
            return
        }
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Utils.getLocale()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Dark mode: Support for rendering system UI in dark mode
        supportActionBar?.m(true) // Optional: Enabling back button
        // In light mode the decor view's controller is set up here, before checkDarkMode applies
        // both bar flags.
        if (!Utils.getDarkModeStatus(this)) {
            val keyboardController = g6.c_2(window.decorView)
            val sdkInt = Build.VERSION.SDK_INT
            // the insets controller implementation depends on the platform version
            val insetsController =
                if (sdkInt >= 35) A0.M0_2(window, keyboardController)
                else if (sdkInt >= 30) A0.L0_2(window, keyboardController)
                else if (sdkInt >= 26) A0.J0(window, keyboardController)
                else A0.I0_2(window, keyboardController)
            insetsController.I(true) // for Light mode
        }
        checkDarkMode()
        // Runs on every create, so the request headers are refreshed from whatever the preferences
        // hold at that moment.
        initServerSideVerificationOptions()
    }

    /**
     * Uses the same SDK thresholds as onCreate: 35, 30 and 26. For example, a device on API 33
     * takes the L0_2 branch.
     */
    private fun checkDarkMode() {
        // Condition to change the color of the notification bar & task list
        val isLightMode: Boolean = !Utils.getDarkModeStatus(this)

        val keyboardController = g6.c_2(window.decorView)
        val sdkInt = Build.VERSION.SDK_INT
        val insetsController =
            if (sdkInt >= 35) A0.M0_2(window, keyboardController)
            else if (sdkInt >= 30) A0.L0_2(window, keyboardController)
            else if (sdkInt >= 26) A0.J0(window, keyboardController)
            else A0.I0_2(window, keyboardController)
        insetsController.I(isLightMode) // for task list bar
        insetsController.H(isLightMode) // for notification bar
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                // Routing the up arrow through the back dispatcher lets any registered back
                // callbacks run, instead of the activity finishing directly.
                getOnBackPressedDispatcher().b() // Close Activity
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun getCompatibleDrawable(rid: Int): Drawable? {
        return getDrawable(rid)
    }

    /**
     * Never returns null. A null or empty operator name comes back as an empty string.
     */
    fun getOperator(): String {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simOperatorName = telephonyManager.getNetworkOperatorName()
        if (!simOperatorName.isNullOrEmpty()) {
            return simOperatorName
        }
        return ""
    }

    /**
     * A match needs both the service class name and the daemon process name. For package "x.y",
     * the process name would be "x.y:RunSoLibV2RayDaemon".
     */
    fun isV2RayVpnServiceRunning(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val className: String = V2RayVpnService::class.java.getName()
        val processName: String = getPackageName() + ":RunSoLibV2RayDaemon"
        for (serviceInfo in activityManager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceInfo.service.getClassName() == className && serviceInfo.process ==
                processName
            ) {
                return true
            }
        }
        return false
    }

    fun initServerSideVerificationOptions() {
        try {
            // A missing deviceId becomes an empty string, so builder fields c and b may both be
            // empty.
            val id = AppPreferences.getInstance().getString("deviceId", "") ?: ""
            val builder = A5.d_2(2)
            builder.c = id
            builder.b = id
            serverSideVerificationOptions = H3.d_2(builder)

            // The token header is added only for a non-empty id. The giat header below is always
            // added, even with an empty value.
            if (id.isNotEmpty())
                VolleyHelper.getInstance().addParamToHeader(
                    "token",
                    id
                )

            VolleyHelper.getInstance().addParamToHeader(
                "giat",
                AppPreferences.getInstance()
                    .getString("googleIntegrityToken", "") ?: ""
            )
        } catch (e: Exception) {
            // The exception itself is not logged, and serverSideVerificationOptions may be left
            // unassigned.
            Log.e("v2rayvpnwa", "initServerSideVerificationOptions > error: ")
        }
    }

    /**
     * googleReviewCounter equal to Int.MAX_VALUE means the prompt is skipped. A googleReviewTarget
     * of zero disables it, and the target defaults to 10. With counter 0 and target 10, calls one
     * to nine only increment the counter. The tenth call stores 10 and requests review info. Every
     * later call increments again and requests again.
     */
    fun initGoogleReview() {

        // The callback receives a readiness flag, and showGoogleReviewDialog only shows a dialog
        // when that flag is true.
        val helper = ReviewHelper(this) { isReady -> showGoogleReviewDialog(this, isReady) }
        reviewHelper = helper
        val counter = AppPreferences.getInstance().getInt(0, "googleReviewCounter")
        if (counter == Int.MAX_VALUE) {
            showGoogleReviewDialog(this, false)
            Log.i(
                ReviewHelper.TAG,
                "requestReview: user already reviewed app , return"
            )
        } else {
            val target = AppPreferences.getInstance().getInt(10, "googleReviewTarget")
            if (target == 0) {
                showGoogleReviewDialog(this, false)
                Log.e(
                    ReviewHelper.TAG,
                    "requestReview:the review is disabled by manager from remote config. target is zero"
                )
            } else if (counter + 1 < target) {
                AppPreferences.getInstance().putInt(counter + 1, "googleReviewCounter")
                showGoogleReviewDialog(this, false)
                Log.i(
                    ReviewHelper.TAG,
                    "requestReview: counter is less than target , counter is:" + (counter + 1) + ", target is :" + target
                )
            } else {
                AppPreferences.getInstance().putInt(counter + 1, "googleReviewCounter")
                // Falls back to the activity when there is no application context.
                val context: Context = getApplicationContext() ?: this
                val reviewService = j5.b_2(context)
                val reviewManager = com.google.android.play.core.review.b_2(reviewService)
                helper.reviewManager = reviewManager
                val service = reviewManager.a
                val logger = j5.b_2.c
                logger.a("requestInAppReview (%s)", arrayOf<Any?>(service.b))
                val connection = service.a
                val task: o4.o_2
                // Without a connection, no request is posted. Instead an already-failed task is
                // built, carrying error code -1.
                if (connection == null) {
                    if (Log.isLoggable("PlayCore", Log.ERROR)) {
                        Log.e(
                            "PlayCore",
                            k5.e_2.c(
                                logger.b,
                                "Play Store app is either not installed or not the official version",
                                arrayOfNulls<Any>(0)
                            )
                        )
                    }
                    val errorCode = -1
                    val errorNames = l5.a_2.a
                    val message = String.format(
                        Locale.getDefault(),
                        "Review Error(%d): %s",
                        errorCode,
                        if (!errorNames.containsKey(errorCode)) ""
                        else errorNames.get(errorCode) +
                                " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
                                l5.a_2.b.get(errorCode) + ")"
                    )
                    val status = Status(errorCode, message, null, null)
                    task = c5.b_2.q(P3.j_2(status))
                } else {
                    // With a connection, the request is posted to the connection's handler, and
                    // the returned task completes through source.
                    val source = o4.i_2()
                    val request = j5.a_2(service, source, source)
                    connection.a().post(k5.g_2(connection, source, source, request))
                    task = source.a
                }
                // Both branches end here: whichever task was produced, its completion is handed to
                // helper.onReviewInfoRequested.
                task.i { completedTask -> helper.onReviewInfoRequested(completedTask) }
            }
        }
    }


    /**
     * Does nothing when isReady is false, so each call that passes false in initGoogleReview is a
     * no-op apart from its logging.
     */
    private fun showGoogleReviewDialog(activity: BaseActivity, isReady: Boolean) {
        if (isReady) {
            val dialog = W6.g_2(activity, 4)

            dialog.q(activity.getCompatibleDrawable(R.drawable.ic_baseline_post_add))
            dialog.t("Google Review")
            dialog.p(activity.getString(R.string.google_review_dialog_text))
            dialog.j(activity.getString(R.string.yes))
            // Only the yes button launches the review flow. The no button just dismisses the
            // dialog.
            dialog.R0 = { clickedDialog -> launchReviewFlow(activity, clickedDialog) }
            dialog.f(activity.getString(R.string.no))
            dialog.Q0 = { clickedDialog -> dismissDialog(clickedDialog) }
            dialog.show()
            Log.i("v2rayvpnba", "initGoogleReview: the google review is succeeded :)")
        }
    }

    /**
     * The toast and the flow use helper.activity, not the activity argument.
     */
    private fun launchReviewFlow(activity: BaseActivity, dialog: W6.g_2) {
        val helper = activity.reviewHelper
        val showDebugInfo = DebugConfig.instance.enabled
        val helperActivity = helper.activity
        // When debug mode is on, shows whether the manager and the review info are present, before
        // attempting the flow.
        if (showDebugInfo) {
            Toast.makeText(
                helperActivity,
                "reviewManager is null:" + (helper.reviewManager == null) +
                        " reviewInfo is null:" + (helper.reviewInfo == null),
                Toast.LENGTH_LONG
            ).show()
        }
        try {
            helper.reviewManager.a(helperActivity, helper.reviewInfo).i { }
        } catch (e: Exception) {
            Log.e(ReviewHelper.TAG, "show: ", e)
        }
        // The dialog is dismissed whether or not launching the flow threw.
        dialog.dismiss()
    }

    private fun dismissDialog(dialog: W6.g_2) {
        dialog.dismiss()
    }

    /**
     * A stored oldServerId of zero means no successful increase is on record, so nothing is sent.
     * Otherwise the recorded ids go out as the current pair with zeroed old ids. On success, the
     * POST callback clears both preferences.
     */
    fun decreaseServerUsage(logTag: String) {

        val old_server_id = AppPreferences.getInstance()
            .getInt(0, "oldServerId")
        if (
            old_server_id == 0
        ) {
            Log.e(
                logTag,
                "decreaseServerUsage: It has not been increased before"
            )
            return
        }
        Log.i(logTag, "decreaseServerUsage: ")
        val pu = ProtocolUsage()

        pu.setServerId(
            AppPreferences.getInstance()
                .getInt(0, "oldServerId")
        );
        pu.setProtocolId(
            AppPreferences.getInstance()
                .getInt(0, "oldProtocolId")
        );
        pu.setOldServerId(0)
        pu.setOldProtocolId(0)

        toggleServerUsage(VolleyHelper.POST, pu, logTag)
    }


    fun increaseServerUsage(logTag: String) {
        Log.i(logTag, "increaseServerUsage: ")
        // With no selected server, the guid is an empty string, and the lookup is expected to
        // yield no custom config.
        val guid = MmkvManager.getSelectServer() ?: ""
        val pu = ProtocolUsage()
        val config = MmkvManager.decodeServerConfig(guid)
        val custom_config = config?.getCustomConfig()

        if (custom_config == null) {
            Log.e(
                logTag,
                "increaseServerUsage: custom config is null"
            )
            return
        }

        pu.setServerId(custom_config.getServerId())
        pu.setProtocolId(custom_config.getId())
        pu.setOldServerId(
            AppPreferences.getInstance()
                .getInt(0, "oldServerId")
        );
        pu.setOldProtocolId(
            AppPreferences.getInstance()
                .getInt(0, "oldProtocolId")
        );

        // Skips a duplicate report. With 5/12 stored and 5/12 selected, nothing is sent. With 5/13
        // selected, a PUT is sent with current 5/13 and old 5/12.
        if (
            pu.getServerId() == pu.getOldServerId() &&
            pu.getProtocolId() == pu.getOldProtocolId()
        ) {
            Log.i(logTag, "increaseServerUsage: the usage already set!")
            return
        }

        toggleServerUsage(VolleyHelper.PUT, pu, logTag)
    }

    private fun toggleServerUsage(method: Int, pu: ProtocolUsage, logTag: String) {
        val url = ApiConstants.SERVER_USAGE_URL

        // A zero server or protocol id stops the request before any device id is attached or
        // anything is sent.
        if (pu.getServerId() == 0 || pu.getProtocolId() == 0) {
            Log.i(logTag, "toggleServerUsage: server or protocol id is zero")
            return
        }
        try {
            val id = AppPreferences.getInstance().getString("deviceId", "")
            // A failure to read the device id is logged, and the request still goes out without
            // one.
            pu.setDeviceId(id ?: "")
        } catch (e: java.lang.Exception) {
            Log.e(logTag, "toggleServerUsage : ", e)
        }
        Log.i(logTag, "toggleServerUsage: " + pu.getJson())
        VolleyHelper.getInstance()
            .apply(method, url, pu.getJson(), object : VolleyCallback<String> {
                override fun onFailure(
                    type: VolleyCallback.ErrorType?,
                    error: Any?
                ) {
                    // A failure leaves oldServerId and oldProtocolId unchanged. A later increase
                    // or decrease then works from the same recorded pair.
                    Log.e(logTag, "toggleServerUsage > onFailure: ")
                }

                override fun onSuccess(result: String?) {
                    // A PUT records the ids just reported. Any other method, such as the POST from
                    // decreaseServerUsage, resets both preferences to zero.
                    if (method == VolleyHelper.PUT) {
                        AppPreferences.getInstance()
                            .putInt(
                                pu.getServerId(),
                                "oldServerId"
                            )
                        AppPreferences.getInstance()
                            .putInt(
                                pu.getProtocolId(),
                                "oldProtocolId"
                            )
                    } else {
                        AppPreferences.getInstance().putInt(
                            0,
                            "oldServerId"
                        )
                        AppPreferences.getInstance().putInt(
                            0,
                            "oldProtocolId"
                        )
                    }
                    Log.i(logTag, "toggleServerUsage > onSuccess: " + result)
                }
            })
    }
}
