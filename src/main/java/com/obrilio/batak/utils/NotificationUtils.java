/*
 * Helpers for local notifications: a static check for whether the app is in the foreground, and an
 * instance method that posts a plain notification through the context passed to the constructor.
 * The no-argument constructor leaves mContext null, so showNotificationMessage needs an instance
 * built with a context.
 */
package com.obrilio.batak.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.obrilio.batak.R;

import java.util.List;

public class NotificationUtils {

    public static final int NOTIFICATION_ID = 100;
    private String TAG = NotificationUtils.class.getSimpleName();
    private Context mContext;

    public NotificationUtils() {
    }

    /**
     * Returns false only when some running process with foreground importance lists this app's
     * package name. If no process matches, the result stays true.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, Intent intent) {

        // A null or empty message posts nothing.
        if (TextUtils.isEmpty(message))
            return;
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with request code 0, so
        // the extras of this intent are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            // No big-picture style is set here, so the expanded view uses the InboxStyle, which
            // has no lines added.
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
                            mContext.getResources(), R.drawable.batak))
                    .setContentText(message).build();

            NotificationManager notificationManger =
                    (NotificationManager) mContext.getSystemService(
                            Context.NOTIFICATION_SERVICE);

            // NOTIFICATION_ID is the same id the push service uses, so this notification and a
            // push notification replace each other.
            notificationManger.notify(NOTIFICATION_ID, notification);

    }

}
