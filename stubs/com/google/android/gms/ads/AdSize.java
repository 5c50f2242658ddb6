/* Stand-in for Google Mobile Ads SDK's AdSize (not served by any registry here): a banner size token; no banner is ever drawn. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private AdSize() {
    }

    /**
     * The width is ignored here, while the real SDK derives the banner's height from it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
