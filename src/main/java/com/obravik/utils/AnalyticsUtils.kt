/*
 * Logs Firebase Analytics events and screen views through the FirebaseAnalytics instance held by
 * CoreApplication. Each event helper builds a fresh Bundle of string parameters and calls logEvent
 * with a fixed event name; when the application instance or its analytics field is null, the safe
 * calls make the helper do nothing.
 */
package com.obravik.utils

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.obravik.CoreApplication
import com.obravik.app.R

class AnalyticsUtils {
    private val TAG = AnalyticsUtils::class.java.simpleName

    companion object {
        @JvmStatic
        fun purchaseNoADSEvent() {
            val params = Bundle()
            // ITEM_ID comes from the premium SKU string resource; if the context is unavailable
            // the value is null.
            params.putString(FirebaseAnalytics.Param.ITEM_ID, CoreApplication.instance?.applicationContext?.getString(R.string.SKU_PREMIUM))
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "No ADS")
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Premium")
            CoreApplication.instance?.firebaseAnalytics?.logEvent("PURCHASE", params)
        }

        @JvmStatic
        fun rateEvent(isAbout: Boolean) {
            val params = Bundle()
            params.putString("Where", if (isAbout) "About" else "Exit")
            CoreApplication.instance?.firebaseAnalytics?.logEvent("RATE", params)
        }

        @JvmStatic
        fun feedbackEvent() {
            val params = Bundle()
            CoreApplication.instance?.firebaseAnalytics?.logEvent("FEEDBACK", params)
        }

        fun gotoPlayStore() {
            val params = Bundle()
            CoreApplication.instance?.firebaseAnalytics?.logEvent("GO_TO_PLAY_STORE", params)
        }

        fun playStoreEvent(id: String?) {
            val params = Bundle()
            params.putString("APP", id)
            CoreApplication.instance?.firebaseAnalytics?.logEvent("PLAY_STORE", params)
        }

        @JvmStatic
        fun trackScreen(activity: Activity?, screenName: String?) {
            // Screen names that are null or empty are dropped, and the class override argument is
            // passed as null.
            if (activity != null && !TextUtils.isEmpty(screenName)) {
                CoreApplication.instance?.firebaseAnalytics?.setCurrentScreen(activity, screenName, null)
            }
        }
    }
}
