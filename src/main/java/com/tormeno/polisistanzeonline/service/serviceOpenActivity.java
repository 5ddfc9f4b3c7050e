/*
 * Starts another activity of the app, sometimes showing an interstitial first. getInterstialAd
 * counts visits to qualifying activities, as judged by isActivityforAds, in the "u_visitCount"
 * preference. On every c_after-th visit it shows the cached interstitial from serviceInterstitial;
 * when none is ready, it shows a full-screen web dialog through myBanner. Every path ends in goTo,
 * either at once or when the ad or dialog closes. If an interstitial fails to show, the dialog is
 * used instead.
 */
package com.tormeno.polisistanzeonline.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tormeno.polisistanzeonline.R;

import java.util.HashMap;
import java.util.Map;

public class serviceOpenActivity {
    /**
     * Each dataPassing entry becomes a String extra, newTask adds NEW_TASK, and finish closes
     * mActivity after the start. The defaults are c_interstitial 1, c_after 3 and visitCount 0.
     */
    public static void getInterstialAd(Activity mActivity, Context mContext, Class<? extends Activity> nextClass, Map<String, String> dataPassing, Boolean newTask, Boolean finish){
        SharedPreferences sharedPreferencesConfig = mContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPreferencesConfig.edit();
        int c_interstitial = sharedPreferencesConfig.getInt("c_interstitial", 1);
        int c_after = sharedPreferencesConfig.getInt("c_after", 3);
        int visitCount = sharedPreferencesConfig.getInt("u_visitCount", 0);

        /*Inizio Interstitial Ads*/

        if (c_interstitial == 1){

            // Creating the helper also starts loading an ad when none is cached, ready for a later
            // navigation.
            serviceInterstitial mserviceInterstitial = new serviceInterstitial(mContext);

            if (isActivityforAds(nextClass.toString())){
                // The pre-increment makes the stored count equal the one tested below. With
                // c_after 3, counts 1 and 2 navigate directly, 3 shows an ad, and 6 shows the next
                // one.
                sharedPrefEditor.putInt("u_visitCount", ++visitCount);
                sharedPrefEditor.apply();

                if (mserviceInterstitial.mInterstitialAd() != null) {

                    // The callback is attached before the decision to show, so whenever show()
                    // runs below, dismissal goes on to the target activity and a failure falls
                    // back to the web dialog.
                    mserviceInterstitial.mInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            mserviceInterstitial.nullmInterstitialAd();
                            mserviceInterstitial.loadInterstial();
                            goTo(mActivity, mContext, nextClass, dataPassing, newTask, finish);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            mserviceInterstitial.nullmInterstitialAd();
                            myBanner(mActivity, mContext, nextClass, dataPassing, newTask, finish, mserviceInterstitial);
                        }
                    });
                }

                if (visitCount % c_after == 0) {

                    // mInterstitialAd() repeats its age check, so an ad that expired since the
                    // check above leads to the web dialog instead.
                    if (mserviceInterstitial.mInterstitialAd() != null) {
                        mserviceInterstitial.mInterstitialAd().show(mActivity);
                    } else {
                        mserviceInterstitial.loadInterstial();
                        myBanner(mActivity, mContext, nextClass, dataPassing, newTask, finish, mserviceInterstitial);
                    }

                } else {
                    goTo(mActivity, mContext, nextClass, dataPassing, newTask, finish);
                }

            }else{
                goTo(mActivity, mContext, nextClass, dataPassing, newTask, finish);
            }
        }else{
            goTo(mActivity, mContext, nextClass, dataPassing, newTask, finish);
        }

    }

    /**
     * setFlags replaces any flags on the new intent with NEW_TASK alone; extras are added only
     * when dataPassing is non-null.
     */
    public static void goTo(Activity mActivity, Context mContext, Class<? extends Activity> nextClass, Map<String, String> dataPassing, Boolean newTask, Boolean finish){
        Intent intent = new Intent(mContext, nextClass);

        if (dataPassing != null) {
            for(Map.Entry<String, String> item : dataPassing.entrySet()){
                intent.putExtra(item.getKey(), item.getValue());
            }
        }

        if (newTask)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(intent);

        // The current activity finishes only after the new one has been started, so the task is
        // never left empty in between.
        if (finish)
            mActivity.finish();

    }

    /**
     * Returns false when the class string contains any of the three names, ignoring case; such
     * targets never count visits or show ads. For example, "class ...activityStart" contains
     * "activitystart" and returns false. Matching is by substring, so a class such as
     * "activityStartDetails" is excluded as well.
     */
    public static boolean isActivityforAds(String nextClass){
        String checkActivity[] = { "AdActivity", "activityStart", "activityEnd" };
        boolean showActive = false;
        for (int i = 0; i <checkActivity.length; i++) {
            if (nextClass.toLowerCase().contains(checkActivity[i].toLowerCase())) {
                showActive = true;
                break;
            }
        }
        return !showActive;
    }

    /**
     * Shows the fallback ad as a non-cancelable full-screen dialog with a WebView that displays a
     * remote notices page. Only the close button leaves the dialog, and it then calls goTo. The
     * method also starts a new interstitial load if none is cached. Links inside the page go
     * straight to openLink, with no further ad.
     */
    public static void myBanner(Activity mActivity, Context mContext, Class<? extends Activity> nextClass, Map<String, String> dataPassing, Boolean newTask, Boolean finish, serviceInterstitial mserviceInterstitial){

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
                goTo(mActivity, mContext, nextClass, dataPassing, newTask, finish);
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

            // The cast requires mContext to be an Activity. Otherwise the ClassCastException is
            // caught below and navigation goes ahead without the dialog.
            if (!(((Activity) mContext).isFinishing()) && !dialog_interstitial.isShowing())
                dialog_interstitial.show();

        }catch(Exception e){
            // Any failure while building or showing the dialog still takes the user to the target
            // activity.
            goTo(mActivity, mContext, nextClass, dataPassing, newTask, finish);
        }

    }
}
