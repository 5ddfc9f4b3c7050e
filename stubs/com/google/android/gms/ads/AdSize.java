// Stand-in for the Google Mobile Ads SDK (no version with this API is served here): only the
// members the app calls. No ad network is reachable, so every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked, 50 dp high on phones and 90 dp from tablet widths (728 dp). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width < 728 ? 50 : 90);
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
