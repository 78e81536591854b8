package com.obrilio.batak;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.components.TrumpSelectLayout;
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
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app for the given time: the Application counts the start, then the menu opens. */
    private ShadowActivity start(int number) {
        ProfileInfoSharedPreferences.setAppStartCount(app, number - 1);
        app.onCreate();
        GameMenuActivity menu = AppRunner.launch();
        AppRunner.idle(1500);
        return shadowOf(menu);
    }

    @Test
    public void startCountDrivesReviewAndNotificationPermission() {
        assertEquals(1, ProfileInfoSharedPreferences.getAppStartCount(app));
        assertEquals(1, ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(app));
        assertNull(start(2).getLastRequestedPermission());
        assertEquals(2, ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(app));

        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                start(3).getLastRequestedPermission().requestedPermissions);
        assertNull(start(4).getNextStartedService());
        assertFalse(ProfileInfoSharedPreferences.getIsRatePopupShown(app));

        start(5);
        assertTrue(ProfileInfoSharedPreferences.getIsRatePopupShown(app));
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE",
                shadowOf(app).getNextStartedService().getAction());
    }

    /** Plays the own seat (passing, trumps clubs, first legal card) until a dialog shows. */
    private static Dialog playUntilDialog(BatakActivity game) {
        View root = game.getWindow().getDecorView();
        for (int step = 0; step < 1000; step++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog.isShowing()) {
                return dialog;
            }
            for (BidSelectionLayout bids : AppRunner.find(root, BidSelectionLayout.class)) {
                bids.findViewById(R.id.pasBtn).performClick();
            }
            for (TrumpSelectLayout trumps : AppRunner.find(root, TrumpSelectLayout.class)) {
                trumps.findViewById(R.id.clubBtn).performClick();
            }
            for (OwnIskambilView card : AppRunner.find(root, OwnIskambilView.class)) {
                card.performClick();
                if (!card.hasOnClickListeners()) {
                    break;
                }
            }
            AppRunner.idle(200);
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void seventhStartOffersTheRewardedRatingAfterTheSecondHand() {
        ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(app, 6);
        app.onCreate();
        GameMenuActivity menu = AppRunner.launch();
        menu.findViewById(R.id.playWithCompiterbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.playBatakBtn).performClick();
        BatakActivity game = AppRunner.next(menu, BatakActivity.class).get();
        long score = ((BatakApplication) app).getScores().score;

        playUntilDialog(game).findViewById(R.id.continueBtn).performClick();
        playUntilDialog(game).findViewById(R.id.continueBtn).performClick();
        AppRunner.idle(300);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(300);
        ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertTrue(store.intent.getDataString().startsWith("market://details?id="));
        assertTrue(ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(app));
        assertEquals(score + 500, ((BatakApplication) app).getScores().score);
    }
}
