/*
 * Checks how the app start counter drives the notification permission request, the review prompt
 * and the rewarded rating offer. start sets the counter one below the wanted start, reruns
 * Application.onCreate so it is counted, and launches the menu. askedForReview drains the started
 * services to see whether the review service was bound since its last call.
 */
package com.obrilio.batak;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class RatingTest {
    /**
     * Both counters already read 1 before any call to start, as the first assertions check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app for the given time: the Application counts the start, then the menu opens. */
    private ShadowActivity start(int number) {
        // onCreate adds one, so for start(3) the counter is 2 here and 3 once the menu opens.
        ProfileInfoSharedPreferences.setAppStartCount(app, number - 1);
        app.onCreate();
        GameMenuActivity menu = AppRunner.launch();
        // 1500 ms gives delayed prompts and requests time to fire.
        AppRunner.idle(1500);
        return shadowOf(menu);
    }

    @Test
    public void startCountDrivesReviewAndNotificationPermission() {
        assertEquals(1, ProfileInfoSharedPreferences.getAppStartCount(app));
        assertEquals(1, ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(app));
        // The second start requests no permission and the rewarded counter reaches 2. The third
        // requests POST_NOTIFICATIONS, the fourth neither shows nor asks for a review, and the
        // fifth marks the rate popup shown and binds the review service.
        assertNull(start(2).getLastRequestedPermission());
        assertEquals(2, ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(app));

        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                start(3).getLastRequestedPermission().requestedPermissions);
        start(4);
        assertFalse(askedForReview());
        assertFalse(ProfileInfoSharedPreferences.getIsRatePopupShown(app));

        start(5);
        assertTrue(ProfileInfoSharedPreferences.getIsRatePopupShown(app));
        assertTrue(askedForReview());
    }

    /** Whether the app asked for the Play Store's review service since the last call (Firebase's own service aside). */
    private boolean askedForReview() {
        boolean asked = false;
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            asked |= "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE".equals(service.getAction());
        return asked;
    }

    @Test
    public void seventhStartOffersTheRewardedRatingAfterTheSecondHand() {
        // 6 plus the one counted by onCreate makes this the seventh start.
        ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(app, 6);
        app.onCreate();
        GameMenuActivity menu = AppRunner.launch();
        menu.findViewById(R.id.playWithCompiterbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.playBatakBtn).performClick();
        // AppRunner.next follows the menu's started activity to a BatakActivity.
        BatakActivity game = AppRunner.next(menu, BatakActivity.class).get();
        // Score before the game; accepting the offer must add exactly 500.
        long score = ((BatakApplication) app).getScores().score;

        TablePlayer player = new TablePlayer(game);
        // With stopAtAlerts, play() returns the first alert instead of getting past it, and that
        // alert arrives after two hands are continued.
        player.stopAtAlerts = true;
        AlertDialog offer = (AlertDialog) player.play();
        assertEquals(2, player.handsContinued);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(300);
        // Accepting opens a store details link for result and records the click in preferences.
        ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertTrue(store.intent.getDataString().startsWith("market://details?id="));
        assertTrue(ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(app));
        assertEquals(score + 500, ((BatakApplication) app).getScores().score);
    }
}
