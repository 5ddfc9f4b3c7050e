package com.tormeno.polisistanzeonline.service;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent to ads through the consent SDK before any ad is requested.
 */
public class GoogleMobileAdsConsentManager {

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private final Activity mActivity;
    private final ConsentInformation consentInformation;

    public GoogleMobileAdsConsentManager(Activity mActivity) {
        this.mActivity = mActivity;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
    }

    /**
     * Updates the consent information, shows the consent form where it is required, then reports
     * to the listener, with the error if either step failed.
     */
    public void gatherConsent(OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(mActivity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(mActivity, listener::consentGatheringComplete),
                listener::consentGatheringComplete);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }
}
