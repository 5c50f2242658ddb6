package com.obravik.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object GooglePlay {
    /**
     * Open the app's page in the store app, or on the store's web site when no store app handles it
     */
    @JvmStatic
    fun open(activity: Activity, appId: String) {
        AnalyticsUtils.playStoreEvent(appId)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appId")))
        }
    }
}
