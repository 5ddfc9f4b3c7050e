// Stand-in for the Google Mobile Ads SDK (no version with this API is served here): only the
// members the app calls. No ad network is reachable, so every load fails with no fill.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
