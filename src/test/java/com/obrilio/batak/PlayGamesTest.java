/*
 * Drives Play Games sign-in, achievements, leaderboards and sign-out from the menu, with the Play
 * Games clients and Firebase run under Robolectric. Each test starts as a guest with a local rank
 * server fed a one-entry users file. It seeds the player's earlier Play Games record with played,
 * then signs in through signIn, which answers the menu's RC_SIGN_IN request with a prepared
 * account. profile reads the six header fields as one string, so one assertion covers name, score,
 * wins, losses, rank and military level. tearDown signs the account out and stops the server, so
 * neither carries over into the next test.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.firebase.database.FirebaseDatabase;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import rankserver.RankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PlayGamesTest {
    /**
     * Guest id registered in setUp; it is also the userId of the only entry in the users file.
     */
    static final String UID = "guest-games";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RankServer server;

    @Before
    public void setUp() throws IOException {
        AppRunner.guest(UID);
        // The users file holds a single entry, the guest with 300 points; every header asserted in
        // this class shows rank 1.
        Path users = folder.newFile().toPath();
        Files.writeString(users, "[{\"userId\": \"" + UID + "\", \"score\": 300}]");
        // The port is fixed, so tearDown must stop the server before the next test starts one on
        // the same port.
        server = RankServer.start(8765, users);
    }

    @After
    public void tearDown() {
        // signIn stores the account as the signed-in one; signing out here keeps the next test
        // from starting already signed in.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), options()).signOut();
        server.stop();
    }

    private static GoogleSignInOptions options() {
        // Built fresh on each call; signIn stores the account under these options and tearDown
        // signs out with them, so both uses get the same games options.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
    }

    private static GoogleSignInAccount account(String id) {
        // The id is passed in two places, and the granted scopes are exactly those of options(),
        // the options signIn stores the account under.
        return GoogleSignInAccount.zaa(id, null, null, "Ali Veli", null, null, null, 4102444800L, id, new HashSet<>(Arrays.asList(options().getScopeArray())));
    }

    // What the player's Play Games record already holds from earlier games.
    private static void played(Activity activity, GoogleSignInAccount account, long score, int won, int lost) {
        // Seeds the leaderboard and the won and lost events before sign-in, so the values the menu
        // shows afterwards can come only from Play Games.
        Games.getLeaderboardsClient(activity, account).submitScoreImmediate(activity.getString(R.string.score_leaderboard), score);
        Games.getEventsClient(activity, account).increment(activity.getString(R.string.won_event), won);
        Games.getEventsClient(activity, account).increment(activity.getString(R.string.lost_event), lost);
    }

    private static void signIn(GameMenuActivity menu, GoogleSignInAccount account, View button) {
        // The click must start an activity for result with RC_SIGN_IN; the assertion catches a
        // button that starts sign-in in some other way.
        button.performClick();
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(BaseActivity.RC_SIGN_IN, request.requestCode);
        // As the library's sign-in activity does with the account Google's screen returns: it keeps
        // it as the signed-in account (zbn is its store) and hands it back as the result.
        zbn.zbc(menu).zbe(options(), account);
        // Delivers RESULT_OK with the account under the "googleSignInAccount" extra through
        // AppRunner.result, as if the sign-in screen had finished.
        AppRunner.result(menu, request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    private static View signInButton(GameMenuActivity menu) {
        // signinBtn is a container, and the view that receives the click is its first child.
        return ((ViewGroup) menu.findViewById(R.id.signinBtn)).getChildAt(0);
    }

    private static String profile(GameMenuActivity menu) {
        String text = "";
        // Order is name, score, won, lost, rank, level; each value gets a trailing space and the
        // last one is trimmed, giving for example "... 450 4 3 1 Subay".
        for (int id : new int[] {R.id.profileNameTV, R.id.scoreTV, R.id.wonCountTV, R.id.lostCountTV, R.id.rankingTV, R.id.levelTV}) {
            text += ((TextView) menu.findViewById(id)).getText() + " ";
        }
        return text.trim();
    }

    @Test
    public void signInLoadsThePlayersNameScoreRankAndCountsFromPlayGames() {
        GameMenuActivity menu = AppRunner.launch();
        // Before the click the guest is not logged in and the sign-in button is visible.
        assertFalse(ProfileInfoSharedPreferences.isLogin(menu));
        assertTrue(menu.findViewById(R.id.signinBtn).isShown());
        GoogleSignInAccount account = account("p-1");
        played(menu, account, 450, 4, 3);
        signIn(menu, account, signInButton(menu));
        assertTrue(ProfileInfoSharedPreferences.isLogin(menu));
        assertEquals("p-1", ProfileInfoSharedPreferences.getPlayerId(menu));
        // The header holds the account's display name and the seeded 450 points, 4 wins and 3
        // losses, with rank 1 and level Subay.
        assertEquals("Ali Veli 450 4 3 1 Subay", profile(menu));
        // Once signed in, both the sign-in button and the name-edit pencil are hidden.
        assertFalse(menu.findViewById(R.id.signinBtn).isShown());
        assertFalse(menu.findViewById(R.id.editNameImg).isShown());
    }

    private static Map<String, Achievement> achievements(Activity activity, GoogleSignInAccount account) {
        Map<String, Achievement> achievements = new HashMap<>();
        // load(true) forces a fresh load, and getResult() only works on a task that has already
        // completed.
        for (Achievement achievement : Games.getAchievementsClient(activity, account).load(true).getResult().get()) {
            achievements.put(achievement.getAchievementId(), achievement);
        }
        return achievements;
    }

    @Test
    public void achievementsFollowGamesAndPointsAndPlayGamesScreensOpenForASignedInPlayer() {
        GameMenuActivity menu = AppRunner.launch();
        GoogleSignInAccount account = account("p-2");
        // Seeds 100 points, 8 wins and 4 losses, and signs in through the achievements button
        // instead of the sign-in button.
        played(menu, account, 100, 8, 4);
        signIn(menu, account, menu.findViewById(R.id.achivementsbutton));
        Map<String, Achievement> achievements = achievements(menu, account);
        // With that record, bonus_10 is unlocked, bonus_100 and batak_benim_isim are only
        // revealed, and tekli_batak_benim_isim stays hidden.
        assertEquals(Achievement.STATE_UNLOCKED, achievements.get(menu.getString(R.string.bonus_10)).getState());
        assertEquals(Achievement.STATE_REVEALED, achievements.get(menu.getString(R.string.bonus_100)).getState());
        assertEquals(Achievement.STATE_REVEALED, achievements.get(menu.getString(R.string.batak_benim_isim)).getState());
        assertEquals(Achievement.STATE_HIDDEN, achievements.get(menu.getString(R.string.tekli_batak_benim_isim)).getState());
        // The leaderboard reads 105, not the 100 that played submitted, so the score changed
        // during sign-in.
        assertEquals(105, Games.getLeaderboardsClient(menu, account).loadCurrentPlayerLeaderboardScore(menu.getString(R.string.score_leaderboard),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).getResult().get().getRawScore());
        // After incrementAchievement with 40, the achievement reports one current step; the idle
        // lets the client call finish before the reload.
        menu.incrementAchievement(menu.getString(R.string.batak_benim_isim), 40);
        AppRunner.idle(100);
        assertEquals(1, achievements(menu, account).get(menu.getString(R.string.batak_benim_isim)).getCurrentSteps());

        menu.findViewById(R.id.achivementsbutton).performClick();
        AppRunner.idle(100);
        ShadowActivity.IntentForResult screen = shadowOf(menu).getNextStartedActivityForResult();
        // Code and action are joined into one string, so a failure shows both.
        assertEquals(BaseActivity.RC_ACHIEVEMENT + " com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.requestCode + " " + screen.intent.getAction());
        menu.findViewById(R.id.leaderBoardsbutton).performClick();
        // The leaderboard button opens a dialog first, and the Batak leaderboard button inside it
        // starts the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.showBatakLeaderboardsBtn).performClick();
        AppRunner.idle(100);
        screen = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(BaseActivity.RC_LEADERBOARD + " com.google.android.gms.games.VIEW_LEADERBOARDS", screen.requestCode + " " + screen.intent.getAction());
    }

    @Test
    public void signingOutInSettingsReturnsToTheGuestsProfile() {
        // Guest record in Firebase with 300 points, 5 wins, 2 losses and a name; the header must
        // show it again after sign-out.
        FirebaseDatabase.getInstance().getReference().child("Users/" + UID).setValue(Map.of("score", 300L, "win", 5L, "lose", 2L, "name", "Deniz"));
        GameMenuActivity menu = AppRunner.launch();
        GoogleSignInAccount account = account("p-3");
        played(menu, account, 450, 4, 3);
        signIn(menu, account, signInButton(menu));
        // While signed in, the header shows the Play Games record in place of the guest's Firebase
        // values.
        assertEquals("Ali Veli 450 4 3 1 Subay", profile(menu));

        // Settings opens from the options menu as a request for result with code SETTINGS.
        shadowOf(menu).clickMenuItem(R.id.action_setting);
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(BaseActivity.SETTINGS, request.requestCode);
        // Built with the menu's own request intent, so settings runs as the menu launched it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        ListView list = settings.getListView();
        // Finds the sign-out preference by its title, not by its position in the list.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && settings.getString(R.string.settings_sign_out).contentEquals(((Preference) item).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        // Clicking sign-out finishes settings; its result code and intent are then delivered back
        // to the menu.
        assertTrue(settings.isFinishing());
        AppRunner.result(menu, request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // 500 ms lets the sign-out and the guest reload settle before the checks.
        AppRunner.idle(500);
        assertFalse(ProfileInfoSharedPreferences.isLogin(menu));
        assertNull(GoogleSignIn.getLastSignedInAccount(menu));
        assertEquals("", ProfileInfoSharedPreferences.getPlayerId(menu));
        // The guest header comes back from Firebase at level Astsubay for 300 points, and the
        // sign-in button and pencil are shown again.
        assertEquals("Deniz 300 5 2 1 Astsubay", profile(menu));
        assertTrue(menu.findViewById(R.id.signinBtn).isShown());
        assertTrue(menu.findViewById(R.id.editNameImg).isShown());
    }
}
