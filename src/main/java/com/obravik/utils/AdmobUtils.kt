/*
 * Builds one AdMob ad request per call, registering test devices and, when the application flag
 * NON_PERSONALIZED is set, attaching AdMob network extras.
 */
package com.obravik.utils

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.obravik.CoreApplication
import com.obravik.app.R

object AdmobUtils {

    @JvmStatic
    fun createAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        // A null context or resources skips the array silently; the fixed id below is still added.
        CoreApplication.instance.applicationContext?.resources?.getStringArray(R.array.id)?.forEach {
            builder.addTestDevice(it)
        }
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")

        // Request non-personalized ads
        if (CoreApplication.instance.NON_PERSONALIZED) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        return builder.build()
    }
}
