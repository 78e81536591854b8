/*
 * Builds game screens through Robolectric and returns the game view that each screen holds in
 * gameContainerLL. free opens BatakActivity in a given mode. level writes the profile preferences
 * that pick a campaign game, opens the level screen, waits, and presses continue on its dialog.
 */
package com.obrilio.batak.base;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.obrilio.batak.BatakActivity;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.BatakLevelActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.model.Game;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Predicate;

import start.Start;

import static org.robolectric.Shadows.shadowOf;

/** Builds the game screens as the menu starts them and hands back their game, dealt but not yet bid. */
final class Games {
    private Games() {
    }

    static BatakApplication app() {
        return (BatakApplication) RuntimeEnvironment.getApplication();
    }

    static BaseBatakGame free(int gameMode) {
        Start.phone();
        Intent intent = new Intent(app(), BatakActivity.class).putExtra("gameMode", gameMode);
        // setup() runs the whole activity lifecycle, so the returned game is already laid out.
        return gameOf(Robolectric.buildActivity(BatakActivity.class, intent).setup().get());
    }

    /** Opens the level screen on the first campaign game that matches and presses its info dialog's continue. */
    static BaseBatakGame level(Predicate<Game> which) {
        Start.phone();
        app().initializeGames();
        int index = 0;
        // There is no bound: if no campaign game matches, games.get throws
        // IndexOutOfBoundsException.
        while (!which.test(app().games.get(index))) {
            index++;
        }
        // Both preferences are written before the activity is built, so its setup already sees
        // them.
        ProfileInfoSharedPreferences.setLevelCount(app(), index);
        ProfileInfoSharedPreferences.setIsInfoPageShown(app(), true);
        BatakLevelActivity activity = Robolectric.buildActivity(BatakLevelActivity.class,
                new Intent(app(), BatakLevelActivity.class)).setup().get();
        // Waits 600 ms so the dialog exists before continue is pressed; with no dialog,
        // getLatestDialog gives null and the click throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowDialog.getLatestDialog().findViewById(R.id.continueBtn).performClick();
        return gameOf(activity);
    }

    private static BaseBatakGame gameOf(BaseGameActivity activity) {
        // The game view is taken as the container's first child, for both the free and the level
        // screens.
        return (BaseBatakGame) ((ViewGroup) activity.findViewById(R.id.gameContainerLL)).getChildAt(0);
    }
}
