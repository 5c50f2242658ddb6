/* Stand-in for Google Mobile Ads SDK's AdMobAdapter (not served by any registry here): only its class is used, as the key of network extras. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
