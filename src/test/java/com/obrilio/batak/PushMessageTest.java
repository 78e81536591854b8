/*
 * Sends a Firebase push through MyFirebaseMessagingService, checks the notification it posts, taps
 * it, and checks the popup the menu then shows. deliver builds the raw message bundle.
 * deliverAndTap adds the notification checks, follows the tap into a fresh menu and keeps that
 * menu in the field, so a test can inspect the activities it starts.
 */
package com.obrilio.batak;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.obrilio.batak.notification.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PushMessageTest {
    /**
     * Set by deliverAndTap to the menu launched from the tapped notification.
     */
    private GameMenuActivity menu;

    /** Hands the app a push with notification and data payload. */
    private static void deliver(String type, String actionLink) {
        Bundle message = new Bundle();
        // The gcm.n.* keys form the notification part with its title and body; type, actionLink
        // and positiveButtonText travel as data fields that shape the popup.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Yeni Bölümler");
        message.putString("gcm.n.body", "20 yeni bölüm eklendi");
        message.putString("type", type);
        message.putString("actionLink", actionLink);
        message.putString("positiveButtonText", "Aç");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    /** Delivers a push, taps its notification and returns the menu's popup. */
    private AlertDialog deliverAndTap(String type, String actionLink) throws PendingIntent.CanceledException {
        deliver(type, actionLink);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The service posts under id 100, and the channel named in the notification must already
        // exist.
        Notification notification = shadowOf(manager).getNotification(100);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Yeni Bölümler", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20 yeni bölüm eklendi", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent records the started activity, which must be the menu;
        // launching the menu with that intent hands it the push data.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(GameMenuActivity.class.getName(), tap.getComponent().getClassName());
        menu = AppRunner.launch(tap);
        // 1500 ms lets the popup appear before it is read.
        AppRunner.idle(1500);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("20 yeni bölüm eklendi", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        return popup;
    }

    @Test
    public void infoPushShowsItsPopupOnTheMenu() throws Exception {
        AlertDialog popup = deliverAndTap("1", null);
        // A type "1" info push shows the app's own OK button instead of the pushed button text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ok),
                popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void actionPushButtonOpensItsLink() throws Exception {
        // An earlier push's notification is still there; the tap opens the newest push.
        deliver("1", null);
        // A type "2" push carries a link; its popup uses the pushed button text, and clicking that
        // button starts ACTION_VIEW on the link.
        AlertDialog popup = deliverAndTap("2", "https://example.com/yenilikler");
        assertEquals("Aç", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/yenilikler", open.getDataString());
    }
}
