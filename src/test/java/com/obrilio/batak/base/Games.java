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

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Builds the game screens as the menu starts them and hands back their game, dealt but not yet bid. */
final class Games {
    private static boolean providersUp;

    private Games() {
    }

    static BatakApplication app() {
        if (!providersUp) {
            providersUp = true;
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
            Robolectric.setupContentProvider(PicassoProvider.class);
        }
        return (BatakApplication) RuntimeEnvironment.getApplication();
    }

    static BaseBatakGame free(int gameMode) {
        Intent intent = new Intent(app(), BatakActivity.class).putExtra("gameMode", gameMode);
        return gameOf(Robolectric.buildActivity(BatakActivity.class, intent).setup().get());
    }

    /** Opens the level screen on the first campaign game that matches and presses its info dialog's continue. */
    static BaseBatakGame level(Predicate<Game> which) {
        app().initializeGames();
        int index = 0;
        while (!which.test(app().games.get(index))) {
            index++;
        }
        ProfileInfoSharedPreferences.setLevelCount(app(), index);
        ProfileInfoSharedPreferences.setIsInfoPageShown(app(), true);
        BatakLevelActivity activity = Robolectric.buildActivity(BatakLevelActivity.class,
                new Intent(app(), BatakLevelActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowDialog.getLatestDialog().findViewById(R.id.continueBtn).performClick();
        return gameOf(activity);
    }

    private static BaseBatakGame gameOf(BaseGameActivity activity) {
        return (BaseBatakGame) ((ViewGroup) activity.findViewById(R.id.gameContainerLL)).getChildAt(0);
    }
}
