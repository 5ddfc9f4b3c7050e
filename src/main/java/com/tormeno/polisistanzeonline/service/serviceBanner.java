/*
 * Shows a bottom banner in an activity, either as a Google Mobile Ads adaptive banner or as a web
 * page loaded into a WebView. getBannerAd reads the "c_banner" flag from the "Config" preferences.
 * When the flag is 1, it builds an AdView sized by getAdSize and places it in the adView
 * container. If that ad fails to load, the listener calls myBanner, which hides the container and
 * loads a remote banner page into adWebView, passing a width from getWidth. Any other flag value
 * hides both the layout and the container. The activity's layout must contain the adView, adLayout
 * and adWebView ids.
 */
package com.tormeno.polisistanzeonline.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.tormeno.polisistanzeonline.R;

import java.util.HashMap;
import java.util.Map;

public class serviceBanner {

    /**
     * mActivity supplies the views and the window, and mContext supplies the preferences and the
     * ad objects. A missing "c_banner" key counts as 1, so banners show until the stored config
     * says otherwise.
     */
    public static void getBannerAd(Activity mActivity, Context mContext){

        SharedPreferences sharedPreferencesConfig = mContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        int showBanner = sharedPreferencesConfig.getInt("c_banner", 1);
        final FrameLayout adContainerView = mActivity.findViewById(R.id.adView);
        final RelativeLayout adLayout = mActivity.findViewById(R.id.adLayout);
        final WebView adWebView = mActivity.findViewById(R.id.adWebView);

        // Only the exact value 1 shows a banner; 0 or any other value takes the else branch and
        // hides the ad area.
        if (showBanner == 1) {

            // Create a new ad view.
            AdView adView = new AdView(mContext);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

            // Calculate the ad size from the width of the ad container.
            AdSize adSize = getAdSize(mActivity, mContext, adContainerView);

            // Set the ad size for the ad view.
            adView.setAdSize(adSize);

            // The WebView fallback is hidden and the container is emptied first, so a repeated
            // call neither stacks several AdViews nor leaves an old fallback page visible.
            adWebView.setVisibility(View.GONE);
            adContainerView.setVisibility(View.VISIBLE);
            adContainerView.removeAllViews();
            // Replace ad container with new ad view.
            adContainerView.addView(adView);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener()  {
                @Override
                public void onAdLoaded() {
                    adView.setOnPaidEventListener(adValue -> {
                    });
                }
                // A failed request swaps the AdMob banner for the WebView banner; this path does
                // not retry the AdMob banner.
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    myBanner(mActivity, mContext, adWebView, adContainerView);
                }
                @Override
                public void onAdOpened() {
                }
                @Override
                public void onAdClicked() {
                }
                // Reloading with the same AdRequest object refreshes the banner in place in the
                // same AdView.
                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    adView.loadAd(adRequest);
                }
            });

        }else{
            adLayout.setVisibility(View.GONE);
            adContainerView.setVisibility(View.GONE);
        }

    }

    /**
     * Converts the container width from pixels to density-independent pixels and asks for an
     * anchored adaptive banner of that width for the current orientation. For example, a container
     * 1080 px wide at density 2.75 gives (int)(1080 / 2.75) = 392 dp. A width of 0 means the
     * container has not been measured yet, so the full screen width is used instead.
     */
    private static AdSize getAdSize(Activity mActivity, Context mContext, FrameLayout adContainerView) {
        // Determine the screen width to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates, so 1079 px at density 2.75 (392.36) becomes 392; the width never
        // rounds up past the real space.
        int adWidth = (int) (adWidthPixels / density);

        // The size is computed once for this log line and again for the return value, with the
        // same arguments.
        System.out.println("AdSize: " + AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth) + " - adWidth: " + adWidth + " - adWidthPixels: " + adWidthPixels );

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    /**
     * Runs the same width calculation as getAdSize but returns the dp width itself, which myBanner
     * uses as the width query parameter for the web banner.
     */
    private static int getWidth(Activity mActivity, FrameLayout adContainerView) {
        // Determine the screen width to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        System.out.println("adWidth: " + adWidth);

        return adWidth;
    }

    /**
     * Shows the WebView fallback in place of the ad container and loads the remote banner page
     * with a Referer header. JavaScript, DOM storage, autoplay without a gesture and third-party
     * cookies are enabled so the page's scripts and embedded media can run. Every link tapped in
     * the page goes to serviceOpenLink.openWebLink, which may show an interstitial before opening
     * the link outside the app.
     */
    public static void myBanner(Activity mActivity, Context mContext, WebView adWebView, FrameLayout adContainerView){

        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://news-portal.example/notizie/index.html");
        adContainerView.setVisibility(View.GONE);
        adWebView.setVisibility(View.VISIBLE);

        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.getSettings().setDomStorageEnabled(true);
        adWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // enable third party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(adWebView, true);
        }

        adWebView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                serviceOpenLink.openWebLink(mActivity, mContext, request.getUrl().toString(), true);
                // Returning true stops the WebView from navigating by itself, so the banner page
                // stays loaded while the link opens elsewhere.
                return true;
            }
            // This String overload is the one the system calls below API 21; newer devices use the
            // WebResourceRequest variant above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                serviceOpenLink.openWebLink(mActivity, mContext, url, true);
                return true;
            }
        });

        // The dp width from getWidth is appended as the width parameter so the server can size the
        // banner, for example width=392.
        adWebView.loadUrl("https://news-portal.example/plus/65_getBanner.php?app=polisistanzeonline&width=" + getWidth(mActivity, adContainerView), headers);

    }
}
