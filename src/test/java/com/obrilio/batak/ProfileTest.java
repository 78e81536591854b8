/*
 * Checks the guest's profile header on the menu. It covers values loaded from Firebase and from
 * the local rank server, editing the name and avatar, first-run tooltips, the military rank for
 * each score, the overall and badge figures, and score sync with the database. Each test starts as
 * a guest with the rank server fed three users. Most tests change stored preferences or the
 * Application's scores and then call setProfileInfos to redraw the header. Pending work is waited
 * for with AppRunner.idle or idleUntil, and database writes are read back with AppRunner.database.
 */
package com.obrilio.batak;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.Scores;
import com.obrilio.batak.utils.OvalTransform;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import rankserver.RankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ProfileTest {
    static final String UID = "guest-profile";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RankServer server;

    @Before
    public void setUp() throws IOException {
        AppRunner.guest(UID);
        Path users = folder.newFile().toPath();
        // Three users scoring 900, 450 for the guest, and 20, so the guest sits second and the
        // dashboard expects rank 2.
        Files.writeString(users, "[{\"userId\": \"a\", \"name\": \"Emre\", \"score\": 900},"
                + "{\"userId\": \"" + UID + "\", \"score\": 450}, {\"userId\": \"b\", \"name\": \"Ayşe\", \"score\": 20}]");
        server = RankServer.start(8765, users);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String text(GameMenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /** At 50 games, whose event was logged at an earlier start. */
    @Test
    public void dashboardShowsTheGuestsRecordRankAndProgress() {
        // The preference and both database nodes are set before launch, so the menu reads them on
        // its first load.
        ProfileInfoSharedPreferences.setIsPlayed50Games(RuntimeEnvironment.getApplication(), true);
        FirebaseDatabase.getInstance().getReference().child("Users/" + UID).setValue(Map.of("score", 450L, "win", 30L, "lose", 20L, "name", "Deniz", "avatarIndex", 7L));
        FirebaseDatabase.getInstance().getReference().child("LevelUsers/" + UID).setValue(Map.of("level", 75L, "overall", 45.0));
        GameMenuActivity menu = AppRunner.launch();
        // Waits until the rank reads 2, then checks the other fields.
        AppRunner.idleUntil(() -> text(menu, R.id.rankingTV).equals("2"));
        assertEquals("Deniz", text(menu, R.id.profileNameTV));
        // The avatarIndex of 7 from the database is copied into the local preference.
        assertEquals(7, ProfileInfoSharedPreferences.getAvatarIndex(menu));
        assertEquals("450", text(menu, R.id.scoreTV));
        assertEquals("30", text(menu, R.id.wonCountTV));
        assertEquals("20", text(menu, R.id.lostCountTV));
        assertEquals("2", text(menu, R.id.rankingTV));
        assertEquals("Subay", text(menu, R.id.levelTV));
        assertEquals("%10", text(menu, R.id.percentTV));
        // The expected width is 50/499 of level_bar_width, truncated to an int; at 450 points that
        // is about 10 % of the bar, matching the "%10" text.
        int bar = (int) (50f / 499 * menu.getResources().getDimension(R.dimen.level_bar_width));
        assertEquals(bar, menu.findViewById(R.id.percentLL).getLayoutParams().width);
        View levelRow = menu.findViewById(R.id.levelLL);
        assertTrue(levelRow.isShown());
        // The header keeps its 140 dp and shows the level row and the percent whole.
        assertEquals(1, ((TextView) menu.findViewById(R.id.percentTV)).getLineCount());
        // Measures the row at its laid-out width with unbounded height; a measured height above
        // the actual height would mean content is clipped.
        levelRow.measure(View.MeasureSpec.makeMeasureSpec(levelRow.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(levelRow.getMeasuredHeight() <= levelRow.getHeight());
        // 75 finished levels come from LevelUsers, and overall 45.0 over 75 levels is 0.6, shown
        // as 60/100.
        assertEquals("75", text(menu, R.id.finisGameCountTV));
        assertEquals("60/100", text(menu, R.id.overallTV));
        assertEquals("1", text(menu, R.id.badgeTV));
        assertTrue(menu.findViewById(R.id.badgeImg).isShown());
    }

    /**
     * Opens the name dialog from the pencil, types into the EditText that is the first child of
     * the dialog's custom area, confirms, and idles 200 ms for the writes.
     */
    private static void enterName(GameMenuActivity menu, String name) {
        menu.findViewById(R.id.editNameImg).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
    }

    @Test
    public void guestNameIsStoredLocallyAndInTheDatabaseAndShown() {
        GameMenuActivity menu = AppRunner.launch();
        enterName(menu, "Deniz");
        assertEquals("Deniz", ProfileInfoSharedPreferences.getProfileLocalName(menu));
        // The name is written both to the local preference and under Users/<uid>/name.
        assertEquals("Deniz", AppRunner.database("Users/" + UID + "/name"));
        assertEquals("Deniz", text(menu, R.id.profileNameTV));
    }

    @Test
    public void nameIsCutToElevenCharactersAndAnEmptyNameBringsBackThePrompt() {
        GameMenuActivity menu = AppRunner.launch();
        // The input is 15 characters; only the first 11 are kept, dropping the space and the last
        // word.
        enterName(menu, "Abdurrahman Can");
        assertEquals("Abdurrahman", ProfileInfoSharedPreferences.getProfileLocalName(menu));
        assertEquals("Abdurrahman", AppRunner.database("Users/" + UID + "/name"));
        // An empty name is written as an empty string rather than skipped, and after
        // setProfileInfos the header shows the prompt again.
        enterName(menu, "");
        assertEquals("", AppRunner.database("Users/" + UID + "/name"));
        menu.setProfileInfos();
        assertEquals("İsim Giriniz", text(menu, R.id.profileNameTV));
    }

    @Test
    public void guestAvatarIsStoredWrittenAndShown() {
        GameMenuActivity menu = AppRunner.launch();
        menu.findViewById(R.id.profileImg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The eighth avatar maps to index 7, which is stored locally and in the database as a
        // Long, the type Firebase returns for whole numbers.
        dialog.findViewById(R.id.eighthAvatarImg).performClick();
        dialog.findViewById(R.id.continueBtn).performClick();
        AppRunner.idle(500);
        assertFalse(dialog.isShowing());
        assertEquals(7, ProfileInfoSharedPreferences.getAvatarIndex(menu));
        assertEquals(7L, AppRunner.database("Users/" + UID + "/avatarIndex"));
        // The expected bitmap is avatarIds[7] decoded and passed through OvalTransform; sameAs
        // compares pixels.
        Bitmap avatar = new OvalTransform().transform(BitmapFactory.decodeResource(menu.getResources(), BaseActivity.avatarIds[7]));
        ImageView shown = menu.findViewById(R.id.profileImg);
        // Polls until the image view holds a BitmapDrawable with those pixels.
        AppRunner.idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(avatar));
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(avatar));
    }

    private static long tooltipsShown(String text) {
        // Tooltips live in their own windows, so this searches every root view the window manager
        // holds for a text1 view showing the given text.
        return WindowManagerGlobal.getInstance().getWindowViews().stream().map(v -> v.findViewById(android.R.id.text1))
                .filter(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).count();
    }

    @Test
    public void tooltipsPointAGuestWhoDeclinedSignInAtNameAndAvatarOnce() {
        // A declined sign-in is stored before launch, so the tooltips start on the first load.
        ProfileInfoSharedPreferences.setRejectSignIn(RuntimeEnvironment.getApplication(), true);
        GameMenuActivity menu = AppRunner.launch();
        AppRunner.idle(600);
        // After 600 ms only message 6 is shown; five seconds later message 5 has replaced it. A
        // redraw followed by seven more seconds brings back neither, so each appears once per
        // launch.
        assertEquals(1, tooltipsShown(menu.getString(R.string.tutorialMessage6)));
        AppRunner.idle(5000);
        assertEquals(1, tooltipsShown(menu.getString(R.string.tutorialMessage5)));
        assertEquals(0, tooltipsShown(menu.getString(R.string.tutorialMessage6)));
        menu.setProfileInfos();
        AppRunner.idle(7000);
        assertEquals(0, tooltipsShown(menu.getString(R.string.tutorialMessage6)) + tooltipsShown(menu.getString(R.string.tutorialMessage5)));
    }

    private static String levelAt(GameMenuActivity menu, long score) {
        // Writes the score into the Application's Scores, redraws, and returns the level and
        // percent texts joined by a space.
        Scores scores = ((BatakApplication) menu.getApplication()).getScores();
        scores.score = score;
        ((BatakApplication) menu.getApplication()).setScores(scores);
        menu.setProfileInfos();
        return text(menu, R.id.levelTV) + " " + text(menu, R.id.percentTV);
    }

    @Test
    public void militaryRankFollowsTheScoreThresholds() {
        GameMenuActivity menu = AppRunner.launch();
        // Negative scores show Er %0 like zero. 79 tops Er at %100 and 80 starts Astsubay at %0.
        // 2270 is halfway through Binbaşı. From Tuğgeneral up, two decimals are shown, and Mareşal
        // stays at %100.00 both at 1000069 and at 5000000.
        assertEquals("Er %0", levelAt(menu, -5));
        assertEquals("Er %0", levelAt(menu, 0));
        assertEquals("Er %100", levelAt(menu, 79));
        assertEquals("Astsubay %0", levelAt(menu, 80));
        assertEquals("Binbaşı %50.0", levelAt(menu, 2270));
        assertEquals("Tuğgeneral %0.00", levelAt(menu, 6570));
        assertEquals("Korgeneral %0.00", levelAt(menu, 50070));
        assertEquals("Orgeneral %0.00", levelAt(menu, 100070));
        assertEquals("Mareşal %100.00", levelAt(menu, 1000069));
        assertEquals("Mareşal %100.00", levelAt(menu, 5000000));
    }

    @Test
    public void overallIsTheAveragePerFinishedLevelAndTheBadgeTheChaptersPassed() {
        GameMenuActivity menu = AppRunner.launch();
        // Overall 6.0 over 8 levels is 0.75, shown as 75/100, and with 8 levels no badge is shown.
        ProfileInfoSharedPreferences.setOverall(menu, 6.0);
        ProfileInfoSharedPreferences.setLevelCount(menu, 8);
        menu.setProfileInfos();
        assertEquals("75/100", text(menu, R.id.overallTV));
        assertFalse(menu.findViewById(R.id.badgeTV).isShown());
        // 58 finished levels show badge 1 and 1230 show 20.
        ProfileInfoSharedPreferences.setLevelCount(menu, 58);
        menu.setProfileInfos();
        assertEquals("1", text(menu, R.id.badgeTV));
        ProfileInfoSharedPreferences.setLevelCount(menu, 1230);
        menu.setProfileInfos();
        assertEquals("20", text(menu, R.id.badgeTV));
        // Zero levels give 0/100 rather than dividing by zero, and the level row is hidden.
        ProfileInfoSharedPreferences.setLevelCount(menu, 0);
        menu.setProfileInfos();
        assertEquals("0/100", text(menu, R.id.overallTV));
        assertFalse(menu.findViewById(R.id.levelLL).isShown());
    }

    @Test
    public void guestSyncKeepsTheHigherScoreOfDeviceAndDatabase() {
        FirebaseDatabase.getInstance().getReference().child("Users/" + UID).setValue(Map.of("score", 300L, "win", 5L, "lose", 2L));
        GameMenuActivity menu = AppRunner.launch();
        assertEquals("300", text(menu, R.id.scoreTV));
        // 300 plus 5 is written as 305.
        menu.addPlayerPoint(5);
        AppRunner.idle(200);
        assertEquals(305L, AppRunner.database("Users/" + UID + "/score"));
        // The database is raised to 900 behind the app's back; the next point leaves 900 in place
        // because it beats the device's own total.
        FirebaseDatabase.getInstance().getReference().child("Users/" + UID + "/score").setValue(900L);
        menu.addPlayerPoint(5);
        AppRunner.idle(200);
        assertEquals(900L, AppRunner.database("Users/" + UID + "/score"));
        // A finished Batak game result refreshes the header, which then shows the database's 900.
        menu.onActivityResult(BaseActivity.BATAK_GAME, android.app.Activity.RESULT_OK, null);
        AppRunner.idle(200);
        assertEquals("900", text(menu, R.id.scoreTV));
    }
}
