/*
 * Shows the about screen with the app's version, a rate button and an up arrow. The rate button
 * records an analytics rate event, then opens this app's own store page by passing its packageName
 * to GooglePlay.open. The screen view is tracked as "ABOUT" on each onCreate.
 */
package com.obravik.app

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import com.obravik.CoreApplication
import com.obravik.utils.AnalyticsUtils
import com.obravik.utils.GooglePlay

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The version text is built from CoreApplication's versionName, for example "Version 2.1"
        // when versionName is 2.1.
        findViewById<TextView>(R.id.tvVersion).text = "Version ${CoreApplication.instance.versionName}"
        findViewById<Button>(R.id.btnRate).setOnClickListener {
            AnalyticsUtils.rateEvent(true)
            GooglePlay.open(this, packageName)
        }
        AnalyticsUtils.trackScreen(this@AboutActivity, "ABOUT")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The action-bar up arrow acts like the back key instead of starting a parent screen.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
