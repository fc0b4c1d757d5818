/*
 * Sets up the preferences wrapper, MMKV and the HTTP helper once per process, before any screen or
 * service reads them.
 */
package com.belvetec.ang

import android.app.Application
import co.nevisa.commonlib.volley.VolleyHelper
import com.tencent.mmkv.MMKV
import common.AppPreferences

class AngApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        MMKV.initialize(this)
        VolleyHelper.init(this)
    }
}
