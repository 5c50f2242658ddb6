/* Stand-in for Google Mobile Ads SDK's NativeAd (not served by any registry here): holds only the Image type a native ad's icon has. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
