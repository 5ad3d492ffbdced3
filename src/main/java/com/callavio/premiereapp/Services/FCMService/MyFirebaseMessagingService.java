/*
 * Receives Firebase Cloud Messaging events: new registration tokens are saved to app preferences,
 * and each incoming message that carries a notification payload becomes a local notification.
 * sendNotification picks the target screen from the data payload (the live video screen when type
 * is "live", otherwise the home screen). It copies every data pair into the intent extras and
 * wraps the intent in a PendingIntent keyed by a random id. notificationManager is fetched on the
 * first message and reused, and on Android O and later setupChannels runs before each notification
 * so the channel exists when it is posted.
 */
package com.callavio.premiereapp.Services.FCMService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.LiveVideoActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "FCMService";
    private static final String ADMIN_CHANNEL_ID="admin_channel";
    /**
     * Fetched on first use in sendNotification; setupChannels depends on that having happened,
     * since it skips channel creation while this is null.
     */
    private NotificationManager notificationManager;


    /**
     * setFCMToken stores the token under the key that getFCMToken reads.
     * The host may start this service before any screen, so the preferences are set up here too.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token: " + token);
        AppPreferenceManager.initializePreferenceManager(getApplicationContext());
        AppPreferenceManager.setFCMToken(token);
    }

    /**
     * Compose the notification to be shown to the user
     * @param message - RemoteMessage
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        RemoteMessage.Notification notification = message.getNotification();
        Map<String, String> data = message.getData();
        // Data-only messages have no notification part, so they are dropped here even when they
        // carry a type.
        if(notification == null) return;

        // Both branches hand sendNotification a map of extras, which is empty when the message has
        // no data pairs.
        if (data.size() > 0){
            sendNotification(notification.getBody(), data);
        }else {
            sendNotification(notification.getBody(), new HashMap<>());
        }

    }

    private void sendNotification(String txt, Map<String, String> data) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", "Premiere");
        intent.putExtra("message", txt);
        // Objects.equals treats a missing type key (null) as no match without throwing, and only
        // the exact string live switches the target. The replacement intent starts without the
        // clear-top flag or extras, so title and message are added again.
        if(Objects.equals(data.get("type"), "live")){
            intent = new Intent(this, LiveVideoActivity.class);
            intent.putExtra("title", "Premiere");
            intent.putExtra("message", txt);
        }
        // Data pairs are copied last, so a data key named title or message overrides the defaults
        // set above.
        for (Map.Entry<String, String> entry: data.entrySet()){
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // Ids run from 0 to 59999; if two messages draw the same id, the newer notification
        // replaces the older one and FLAG_UPDATE_CURRENT overwrites its extras.
        int notificationId = new Random().nextInt(60000);
        // PendingIntents are matched without comparing extras, so the notification id is also
        // the request code: each notification keeps its own PendingIntent and its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if(notificationManager == null){
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Notification channels exist only from Android O; on older versions the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID);
        notificationBuilder.setContentTitle("Premiere");
        notificationBuilder.setContentText(txt);
        notificationBuilder.setAutoCancel(true);
        // Only the accent color depends on the version; every path uses the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        }else{
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // From Android O, sound and vibration follow the channel settings instead of these builder
        // calls, which take effect on older versions.
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentInfo("Premiere");
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    private void setupChannels(){
        CharSequence adminChannelName = getString(R.string.notifications_admin_channel_name);
        String adminChannelDescription = getString(R.string.notifications_admin_channel_description);
        NotificationChannel adminChannel;
        // Runs for every notification; re-creating a channel with an existing id keeps the
        // importance already set, so changing IMPORTANCE_LOW here does not affect installs where
        // the channel exists.
        adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_LOW);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableVibration(true);
        adminChannel.setShowBadge(false);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
