/*
 * On a native ad load failure, this listener removes every view from the given container.
 */
package com.obravik.app

import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener

class NativeAdFailedListener(private val adNativeContainer: RelativeLayout) : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
        adNativeContainer.removeAllViews()

    }
}
