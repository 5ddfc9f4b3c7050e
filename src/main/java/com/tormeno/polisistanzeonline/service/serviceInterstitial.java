/*
 * Loads and holds one Google Mobile Ads interstitial in static fields shared by every instance, so
 * an ad loaded through one instance can be shown through another. Constructing an instance starts
 * a load. mInterstitialAd() returns the cached ad only while main.wasLoadTimeLessThan accepts its
 * load time with 10; otherwise it drops the ad. nullmInterstitialAd clears the ad after it has
 * been shown or has failed.
 */
package com.tormeno.polisistanzeonline.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.tormeno.polisistanzeonline.function.main;

import java.util.Date;

public class serviceInterstitial {
    public final String AD_INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Static, so it outlives each instance and is the single ad slot every caller reads and
     * clears.
     */
    private static InterstitialAd mInterstitialAd;
    private static long loadInterstitialTime = 0;
    private final Context mContext;

    public serviceInterstitial(Context mContext) {
        this.mContext = mContext;
        loadInterstial();
    }

    /**
     * Requests non-personalised ads ("npa" = "1") only when both the config flag and the user flag
     * differ from 1; if either is 1 or missing, ads stay personalised. A new load starts only
     * while no ad is cached, although an earlier load may still be in flight.
     */
    public void loadInterstial(){
        SharedPreferences sharedPreferencesConfig = mContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferencesLogin = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
        int c_isPersonalised = sharedPreferencesConfig.getInt("c_isPersonalised", 1);
        int u_isPersonalised = sharedPreferencesLogin.getInt("u_isPersonalised", 1);

        AdRequest.Builder builder = new AdRequest.Builder();

        if (c_isPersonalised != 1 && u_isPersonalised != 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest adRequest = builder.build();

        if (mInterstitialAd == null){

            InterstitialAd.load(mContext, AD_INTERSTITIAL_ID, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            System.out.println("InterstitialAd onAdLoaded: " + interstitialAd);
                            mInterstitialAd = interstitialAd;
                            // The load time in milliseconds is what mInterstitialAd() checks to
                            // expire the cached ad.
                            loadInterstitialTime = new Date().getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            System.out.println("InterstitialAd onAdFailedToLoad: " + loadAdError);
                            mInterstitialAd = null;
                        }
                    });



        }


    }

    public InterstitialAd mInterstitialAd() {
        // A time of 0 means no ad has loaded yet in this process; in that case, or when the age
        // check fails, the cached ad is discarded and null is returned.
        if (loadInterstitialTime == 0 || !main.wasLoadTimeLessThan(loadInterstitialTime, 10)) {
            mInterstitialAd = null;
        }
        return mInterstitialAd;
    }

    public void nullmInterstitialAd() {
        mInterstitialAd = null;
    }
}
