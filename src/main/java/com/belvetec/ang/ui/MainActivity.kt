/*
 * Main screen. Each creation runs the base activity's setup and then initGoogleReview.
 */
package com.belvetec.ang.ui

import android.os.Bundle

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initGoogleReview()
    }
}
