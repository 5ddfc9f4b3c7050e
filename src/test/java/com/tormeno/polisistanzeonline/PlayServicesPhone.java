package com.tormeno.polisistanzeonline;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadows standing in for a phone that has Google Play services, which Robolectric's
 * plain phone lacks: the services answer as available and the security provider as installed.
 */
public class PlayServicesPhone {

    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(value = ProviderInstaller.class, isInAndroidSdk = false)
    public static class Installer {
        @Implementation
        public static void installIfNeeded(Context context) {
        }
    }
}
