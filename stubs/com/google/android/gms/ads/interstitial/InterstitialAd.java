// Stand-in for the Google Mobile Ads SDK (no version with this API is served here): only the
// members the app calls. No ad network is reachable, so every load fails with no fill.
// Only a test may make loads fill, through fillLoadsForTest.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private static boolean fill;
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void fillLoadsForTest(boolean fillLoads) {
        fill = fillLoads;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill)
                loadCallback.onAdLoaded(new InterstitialAd());
            else
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Nothing is drawn: the ad counts as shown and at once dismissed. */
    public void show(Activity activity) {
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
    }
}
