/*
 * Opens a web address outside the app, with an interstitial first when the "c_interstitial" config
 * flag is 1, which is its default. openWebLink shows the cached serviceInterstitial ad and opens
 * the link once the ad is dismissed. If no ad is cached or it fails to show, myBanner shows a
 * full-screen web dialog and opens the link when its close button is tapped. openLink does the
 * opening with an ACTION_VIEW intent and reports errors through serviceDialog.toastMessage. No
 * visit counter is involved, so every call with ads enabled shows one of the two.
 */
package com.tormeno.polisistanzeonline.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tormeno.polisistanzeonline.R;

import java.util.HashMap;
import java.util.Map;

public class serviceOpenLink {
    /**
     * mActivity is needed to show the interstitial, while mContext starts the browser intent and
     * builds the fallback dialog.
     */
    public static void openWebLink(Activity mActivity, Context mContext, String openUrl, boolean openInNewTask){

        SharedPreferences sharedPreferencesConfig = mContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        int c_interstitial = sharedPreferencesConfig.getInt("c_interstitial", 1);

        /*Inizio Interstitial Ads*/
        if (c_interstitial == 1) {

            serviceInterstitial mserviceInterstitial = new serviceInterstitial(mContext);

            if (mserviceInterstitial.mInterstitialAd() != null){

                // The callback is set before show(), so both dismissal and failure lead to the
                // link being opened, directly or through the dialog.
                mserviceInterstitial.mInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mserviceInterstitial.nullmInterstitialAd();
                        mserviceInterstitial.loadInterstial();
                        openLink(mContext, openUrl, openInNewTask);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mserviceInterstitial.nullmInterstitialAd();
                        myBanner(mContext, openUrl, openInNewTask, mserviceInterstitial);
                    }
                });

                // mInterstitialAd() repeats its age check, so an ad that expired since the first
                // check falls back to the dialog.
                if (mserviceInterstitial.mInterstitialAd() != null) {
                    mserviceInterstitial.mInterstitialAd().show(mActivity);
                } else {
                    mserviceInterstitial.loadInterstial();
                    myBanner(mContext, openUrl, openInNewTask, mserviceInterstitial);
                }
            }else{
                mserviceInterstitial.loadInterstial();
                myBanner(mContext, openUrl, openInNewTask, mserviceInterstitial);
            }

        }else{
            openLink(mContext, openUrl, openInNewTask);
        }

    }

    public static void openLink(Context mContext, String openUrl, boolean openInNewTask){

        // isValidUrl returns false for null, empty or unrecognised strings, and in that case a
        // toast appears and nothing opens.
        if (URLUtil.isValidUrl(openUrl)){
            try{
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                // NEW_TASK is needed when mContext is not an Activity, because starting an
                // activity from another context without it throws.
                if(openInNewTask)
                    browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(browser);
            } catch (ActivityNotFoundException ex) {
                // No installed app can view the URL, so the user gets a red toast instead of a
                // crash.
                serviceDialog.toastMessage(mContext, "Non hai una applicazione per aprire la pagina web", R.color.colorRed);
            }
        }else{
            serviceDialog.toastMessage(mContext, "Si è verificato un problema con il link che si sta tentando di aprire", R.color.colorRed);
        }

    }

    /**
     * Works like serviceOpenActivity.myBanner, but its close button opens openUrl instead of
     * starting an activity. Links tapped inside the page open directly through openLink, with no
     * further ad.
     */
    public static void myBanner(Context mContext, String openUrl, boolean openInNewTask, serviceInterstitial mserviceInterstitial){

        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://news-portal.example/notizie/index.html");

        try{
            if (mserviceInterstitial.mInterstitialAd() == null)
                mserviceInterstitial.loadInterstial();

            final Dialog dialog_interstitial = new Dialog(mContext, android.R.style.ThemeOverlay);
            dialog_interstitial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_interstitial.setCancelable(false);
            dialog_interstitial.setContentView(R.layout.dialog_interstial);

            ImageView closeButton = dialog_interstitial.findViewById(R.id.closeButton);

            closeButton.setOnClickListener(view -> {
                dialog_interstitial.dismiss();
                openLink(mContext, openUrl, openInNewTask);
            });

            WebView adWebView = dialog_interstitial.findViewById(R.id.adWebView);
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setDomStorageEnabled(true);
            adWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // enable third party cookies
                CookieManager.getInstance().setAcceptThirdPartyCookies(adWebView, true);
            }
            adWebView.setWebViewClient(new WebViewClient() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    serviceOpenLink.openLink(mContext, request.getUrl().toString(), true);
                    return true;
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    serviceOpenLink.openLink(mContext, url, true);
                    return true;
                }
            });

            adWebView.loadUrl("https://news-portal.example/lastNotices.php", headers);

            // The cast requires mContext to be an Activity. A ClassCastException from any other
            // context is caught below, and the link is opened directly.
            if (!(((Activity) mContext).isFinishing()) && !dialog_interstitial.isShowing())
                dialog_interstitial.show();

        }catch(Exception e){
            // Any failure while building or showing the dialog still opens the requested link.
            openLink(mContext, openUrl, openInNewTask);
        }

    }

}
