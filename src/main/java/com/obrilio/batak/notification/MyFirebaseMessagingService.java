/*
 * Receives Firebase Cloud Messaging pushes and shows each one that carries both a notification
 * block and a data map as a system notification that opens GameMenuActivity. onMessageReceived
 * copies the title, the body and three data keys into the launch intent's extras. sendNotification
 * wraps that intent in a PendingIntent, makes sure the channel exists, and posts under
 * NotificationUtils.NOTIFICATION_ID, so a new push replaces the one still on screen. onNewToken
 * passes each refreshed token on to AppsFlyer.
 */
package com.obrilio.batak.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrilio.batak.GameMenuActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.utils.NotificationUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These are candidate values for the "type" data key; this class forwards the received string
     * as it is and never compares it with them.
     */
    public static final String INFO_POPUP_TYPE = "1";
    public static final String INFO_ACTION_POPUP_TYPE = "2";
    public static final String STANDARD_TYPE = "0";
    /**
     * The same id is used to create the channel and to build every notification, and on Android 8
     * and later the two must match for the notification to appear.
     */
    private static final String CHANNEL_ID = "batak";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message ends the call before any field is read.
        if (remoteMessage == null)
            return;

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A push is shown only when both parts are present, so data-only and notification-only
        // messages are logged and then dropped.
        if (remoteMessage.getData() == null || remoteMessage.getNotification() == null)
            return;

        // A key the sender left out gives null here, and the extra is then stored as null, so the
        // receiving side has to cope with missing values.
        String type = remoteMessage.getData().get("type");
        String body = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();
        String actionLink = remoteMessage.getData().get("actionLink");
        String positiveButtonText = remoteMessage.getData().get("positiveButtonText");

        // The extras reach GameMenuActivity only when the user taps the notification, through the
        // PendingIntent built in sendNotification.
        Intent pushNotification = new Intent(this, GameMenuActivity.class);
        pushNotification.putExtra("type", type);
        pushNotification.putExtra("body", body);
        pushNotification.putExtra("title", title);
        pushNotification.putExtra("actionLink", actionLink);
        pushNotification.putExtra("positiveButtonText", positiveButtonText);

        sendNotification(pushNotification, title, body);
    }

    /**
     * Builds and posts one notification. Any exception is caught and printed, so a failure loses
     * this push without stopping the service.
     */
    private void sendNotification(final Intent pushNotification, String title, String body) {
        try {

            PendingIntent pendingIntent;
            // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // needed there. FLAG_UPDATE_CURRENT (and below S, FLAG_CANCEL_CURRENT) replaces the
            // extras of any earlier intent with request code 0, so the newest ones are delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        pushNotification, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        pushNotification, PendingIntent.FLAG_CANCEL_CURRENT);

            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            NotificationManager notificationManger =
                    (NotificationManager) this.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // From Android 8 (O) a notification is shown only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManger.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.featuregraphic);
            // setStyle is called twice, and the later BigPictureStyle with the feature graphic
            // replaces the InboxStyle, so the expanded view shows that image. setAutoCancel
            // removes the notification once it is tapped.
            Notification notification = builder
                    .setSmallIcon(R.drawable.batak)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(inboxStyle)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(BitmapFactory.decodeResource(
                            this.getResources(), R.drawable.batak))
                    .setContentText(body).setStyle((new NotificationCompat.BigPictureStyle().bigPicture(bitmap))).build();

            // Because the id is fixed, posting again overwrites the earlier notification instead
            // of stacking a second one.
            notificationManger.notify(NotificationUtils.NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Every refreshed token is handed to AppsFlyer's uninstall-token update, so that library
        // always holds the latest token for this install.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }
}
