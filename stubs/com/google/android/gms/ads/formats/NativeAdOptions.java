/* Stand-in for Google Mobile Ads SDK's NativeAdOptions (not served by any registry here): a token handed to AdLoader.Builder, which ignores it. */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
