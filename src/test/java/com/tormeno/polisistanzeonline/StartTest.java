/*
 * Drives activityStart under Robolectric on a phone with Play services and checks three start
 * paths: the privacy box when no config can be fetched, a served config stored before the box
 * shows, and a rejected store update. Two nested shadows replace the update-manager factory and
 * serviceJsoup.getContent, each only in the test that names it in @Config. Shared preferences
 * written by one launch are read by the next launch in the same test.
 */
package com.tormeno.polisistanzeonline;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.tormeno.polisistanzeonline.activity.activityStart;
import com.tormeno.polisistanzeonline.service.serviceJsoup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The start screen on a phone with Play services. */
@Config(shadows = {PlayServicesPhone.Availability.class, PlayServicesPhone.Installer.class})
public class StartTest extends AppTest {

    @Implements(value = AppUpdateManagerFactory.class, isInAndroidSdk = false)
    public static class StoreWithUpdate {
        /**
         * Static so the test can reach the fake that the activity received from create; each call
         * to create replaces it.
         */
        static FakeAppUpdateManager store;

        @Implementation
        public static AppUpdateManager create(Context context) {
            store = new FakeAppUpdateManager(context);
            // One version code above the installed build, so the fake store offers an update.
            store.setUpdateAvailable(BuildConfig.VERSION_CODE + 1);
            return store;
        }
    }

    @Implements(value = serviceJsoup.class, isInAndroidSdk = false)
    public static class ServedConfig {
        @Implementation
        public static String getContent(Context context, String url, String appName) {
            // Fixed reply in place of a network fetch; the test that uses it expects these three
            // values in the Config preferences.
            return "[{\"c_banner\":0,\"c_interstitial\":0,\"c_after\":5}]";
        }
    }

    @Test
    public void privacyBoxBlinksUntilAcceptedThenMainOpensNowAndAtLaterStarts() throws Exception {
        activityStart start = Robolectric.setupActivity(activityStart.class);
        View privacy = start.findViewById(R.id.privacy_layout);
        // An animation set right after setup is what makes the box blink.
        assertNotNull(privacy.getAnimation());
        // The config address is unreachable here: the box shows all the same, with nothing stored.
        waitUntil(() -> privacy.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        // A failed fetch stores nothing, yet the box is still shown.
        assertTrue(prefs("Config").getAll().isEmpty());
        assertNull(nextScreen(start));

        start.findViewById(R.id.privacyCheckbox).performClick();
        // Accepting the box stores the flag under Login, the flag a later launch reads.
        assertTrue(prefs("Login").getBoolean("privacy", false));
        assertEquals(".activity.activityMain", nextScreen(start));

        // A second launch sees the stored flag, so it skips the box, opens the main screen at once
        // and finishes itself.
        activityStart later = Robolectric.setupActivity(activityStart.class);
        assertEquals(".activity.activityMain", nextScreen(later));
        assertTrue(later.isFinishing());
    }

    @Test
    @Config(shadows = ServedConfig.class)
    public void servedConfigIsStoredBeforeThePrivacyBoxShows() throws Exception {
        activityStart start = Robolectric.setupActivity(activityStart.class);
        View privacy = start.findViewById(R.id.privacy_layout);
        waitUntil(() -> privacy.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        // Default -1 tells a missing key apart from a stored 0.
        assertEquals(0, prefs("Config").getInt("c_banner", -1));
        assertEquals(0, prefs("Config").getInt("c_interstitial", -1));
        assertEquals(5, prefs("Config").getInt("c_after", -1));
    }

    @Test
    @Config(shadows = StoreWithUpdate.class)
    public void cancelledUpdateEndsOnTheUpdateErrorScreen() {
        activityStart start = Robolectric.setupActivity(activityStart.class);
        idle();
        assertTrue(StoreWithUpdate.store.isImmediateFlowVisible());
        // The fake only records the rejection, so the cancelled result is passed to the activity
        // directly on the next line.
        StoreWithUpdate.store.userRejectsUpdate();
        start.onActivityResult(123, Activity.RESULT_CANCELED, null);
        Intent error = next(start);
        assertEquals("Aggiornamento", error.getStringExtra("erroTitle"));
        assertTrue(error.getStringExtra("errorMessage").contains(start.getString(R.string.app_market)));
        // The start screen closes behind the error screen, so going back does not return to it.
        assertTrue(start.isFinishing());
    }
}
