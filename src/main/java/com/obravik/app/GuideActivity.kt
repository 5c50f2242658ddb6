package com.obravik.app

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.RelativeLayout
import com.obravik.CoreApplication
import com.obravik.utils.AnalyticsUtils
import java.io.IOException
import java.util.Arrays

class GuideActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(R.string.user_guide_title)
        }
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        if (getString(R.string.language_mode).equals("ENGLISH", ignoreCase = true)) {
            findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/guide.html")
        } else {
            try {
                val assetFiles = resources.assets.list("")
                if (assetFiles != null) {
                    if (Arrays.asList(*assetFiles).contains("guide_vn.html")) {
                        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/guide_vn.html")
                    } else {
                        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/guide.html")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        AnalyticsUtils.trackScreen(this@GuideActivity, "GUIDE")
        if (CoreApplication.instance.isGodMode) {
            findViewById<RelativeLayout>(R.id.adNativeContainer).removeAllViews()
            findViewById<RelativeLayout>(R.id.adBannerContainer).removeAllViews()
            return
        }
        loadADS()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadADS() {
        loadNativeADMOB(findViewById(R.id.adNativeContainer), "NATIVE_GUIDE_ADMOB")
    }
}
