// Stand-in for the Google Mobile Ads SDK (no version with this API is served here): only the
// members the app calls. No ad network is reachable, so every load fails with no fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

}
