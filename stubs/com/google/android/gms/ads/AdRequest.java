/* Stand-in for Google Mobile Ads SDK's AdRequest (not served by any registry here): a token passed to loadAd; no ad ever fills, so nothing in it is read. */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    /** The error code every load ends with here: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        /**
         * The bundle is dropped here, while the real builder keeps it in the request under the
         * adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
