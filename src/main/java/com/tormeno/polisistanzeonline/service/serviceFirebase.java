/*
 * Receives Firebase Cloud Messaging pushes and turns each message that has a notification part
 * into a high-priority system notification that opens activityStart. The message's data map is
 * copied into the launch intent as extras. Topic subscriptions go through firebaseTopicUpdate,
 * which also stores the chosen state under the topic's name in the "Login" preferences. onNewToken
 * re-subscribes to "global" and, unless the user has turned it off, to "notizie".
 */
package com.tormeno.polisistanzeonline.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.activity.activityStart;

import java.util.Map;

public class serviceFirebase extends FirebaseMessagingService {
    /**
     * The same id builds each notification and creates the channel on API 26 and up, so the two
     * must match.
     */
    private static final String CHANNEL_ID = "fcm_default_channel";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages carry no notification part, so they produce no notification.
        if (notification == null)
            return;

        sendNotifica(notification.getTitle(), notification.getBody(), remoteMessage.getData());

    }
    /**
     * Runs when the registration token changes. The saved "notizie" preference, true when absent,
     * decides whether that topic is restored.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        boolean c_notizie = sharedPreferences.getBoolean("notizie", true);
        firebaseTopicUpdate(this, "global", true);
        if (c_notizie)
            firebaseTopicUpdate(this, "notizie", true);
    }

    /**
     * The returned subscription task is not awaited. The preference is written right away, so it
     * records the requested state rather than a confirmed result.
     */
    public static void firebaseTopicUpdate(Context mContext, String topic, boolean subscribe){
        if (subscribe)
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEdit = sharedPreferences.edit();
        // The topic name doubles as the preference key, so "notizie" here is the same key
        // onNewToken reads.
        sharedPrefEdit.putBoolean(topic, subscribe);
        sharedPrefEdit.apply();
    }

    /**
     * title and body come straight from the message and may be null if it lacks them.
     */
    private void sendNotifica(String title, String body, Map<String, String> data){
        Intent intent = new Intent(this, activityStart.class);
        // Every data pair becomes a String extra, which is how activityStart receives the push
        // payload.
        for(Map.Entry<String, String> item : data.entrySet()){
            intent.putExtra(item.getKey(), item.getValue());
        }
        // With CLEAR_TOP, if activityStart is already in the task, the activities above it are
        // closed and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Request code 0 is fixed, so all notifications share one PendingIntent slot. ONE_SHOT
        // lets that intent be used only once.
        int REQUEST_CODE = 0;
        // FLAG_IMMUTABLE exists from API 23 and is required when targeting API 31 or higher.
        // FLAG_UPDATE_CURRENT: a pending intent still waiting from an earlier message takes this
        // message's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                 .setSmallIcon(R.mipmap.ic_launcher_round)
                 .setContentTitle(title)
                 .setContentText(body)
                 .setPriority(NotificationCompat.PRIORITY_HIGH)
                 .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                 .setAutoCancel(true)
                 .setSound(defaultSoundUri)
                 .setContentIntent(pendingIntent);

         NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

         // Channels exist only from API 26. Creating the channel on every message keeps an
         // existing channel with this id rather than adding a second one.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             NotificationChannel channel = new NotificationChannel(
                 CHANNEL_ID,
                 "Channel human readable title",
                 NotificationManager.IMPORTANCE_HIGH);
             if (notificationManager != null)
                 notificationManager.createNotificationChannel(channel);
         }

         // Notification id 0 is fixed, so each new push replaces the previous notification instead
         // of adding another.
         if (notificationManager != null)
             notificationManager.notify(0, notificationBuilder.build());
    }
}
