/* Stand-in for Google Mobile Ads SDK's MobileAds (not served by any registry here): there is no ad server, so setting it up does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * This does nothing here, while the real SDK applies the configuration, such as test device
     * IDs, to later ad requests.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }

    public static void initialize(Context context) {
    }
}
