/* Stand-in for Google Mobile Ads SDK's AdListener (not served by any registry here): callbacks of an ad load, empty unless overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
