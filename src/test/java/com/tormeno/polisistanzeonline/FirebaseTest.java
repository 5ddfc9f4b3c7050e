/*
 * Robolectric tests of serviceFirebase, which feed it RemoteMessage objects built from Bundles and
 * check the notifications it posts and the "Login" flags it writes. The instance initializer runs
 * before the field initializers below it, so Firebase is initialized before the service is set up
 * and its NotificationManager is fetched.
 */
package com.tormeno.polisistanzeonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tormeno.polisistanzeonline.service.serviceFirebase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages as Android hands them to the messaging service. */
public class FirebaseTest extends AppTest {

    // Android starts the manifest's Firebase provider with the app; Robolectric leaves that to the test.
    {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, BuildConfig.APPLICATION_ID + ".firebaseinitprovider");
    }

    /**
     * A new service is created for each test, after the provider above has run.
     */
    serviceFirebase service = Robolectric.setupService(serviceFirebase.class);

    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The gcm.n. keys carry the notification part, with its title and body. "pagina" is a data key
     * the notification passes on, and a bundle without the gcm.n. keys posts nothing, as the
     * second test checks.
     */
    static RemoteMessage message(String page) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Nuova circolare");
        message.putString("gcm.n.body", "Scadenza domande");
        message.putString("pagina", page);
        return new RemoteMessage(message);
    }

    @Test
    public void messageBecomesANotificationOpeningTheStartWithItsData() {
        service.onMessageReceived(message("circolari"));

        // The notification uses fcm_default_channel, and its content intent opens activityStart
        // with the message's pagina extra.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("fcm_default_channel", notification.getChannelId());
        assertEquals("Nuova circolare", shadowOf(notification).getContentTitle());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(".activity.activityStart", opens.getComponent().getShortClassName());
        assertEquals("circolari", opens.getStringExtra("pagina"));
    }

    @Test
    public void dataOnlyMessageShowsNothingAndANewerMessageOpensWithItsOwnData() {
        Bundle dataOnly = new Bundle();
        dataOnly.putString("pagina", "bandi");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // After two notification messages in a row, get(0) carries the later message's
        // "graduatorie" rather than the earlier "circolari".
        service.onMessageReceived(message("circolari"));
        service.onMessageReceived(message("graduatorie"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("graduatorie", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("pagina"));
    }

    @Test
    public void newTokenSubscribesGlobalAndNewsUnlessTurnedOff() {
        // A new token sets both "global" and "notizie" to true in "Login" when nothing says
        // otherwise.
        service.onNewToken("token-1");
        assertTrue(prefs("Login").getBoolean("global", false));
        assertTrue(prefs("Login").getBoolean("notizie", false));

        // With only notizie=false kept, a new token sets global again but leaves notizie false, so
        // a turned-off topic stays off.
        prefs("Login").edit().clear().putBoolean("notizie", false).apply();
        service.onNewToken("token-2");
        assertTrue(prefs("Login").getBoolean("global", false));
        assertFalse(prefs("Login").getBoolean("notizie", true));
    }
}
