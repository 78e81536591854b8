/*
 * Starts a RankServer on port 8765 that serves the players written to a temporary JSON file. It
 * then launches the menu as a guest and waits until rank lists are cached in
 * ProfileInfoSharedPreferences. The tests check the score and level leaderboard dialogs, their
 * rows, the profile cards opened from them, and that lists are refetched only after their stored
 * update times. Rewriting the file between steps changes what the server returns; the server is
 * started before and stopped after each test.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Locale;

import rankserver.RankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LeaderboardsTest {
    /**
     * Used both as the device's ANDROID_ID and as the guest's userId in the file, which ties the
     * guest to its own row.
     */
    static final String UID = "guest-boards";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RankServer server;
    private Path users;

    // Fourteen players: u1 leads by score and finished levels, u14 by overall; the guest is 13th by score.
    private void writeUsers(String extra) throws IOException {
        // extra goes before the guest's object, so a non-empty extra must end with a comma.
        StringBuilder json = new StringBuilder("[" + extra + "{\"userId\": \"" + UID + "\", \"name\": \"Deniz\", \"score\": 2500, \"avatarIndex\": 7}");
        // Player ui gets score 1000·(15-i), wins 20-i, level 20·(15-i) and overall 3.5·i. So u1
        // has 14000, 19 wins and level 280, u14 has overall 49.0, and the guest's 2500 falls
        // between u12's 3000 and u13's 2000.
        for (int i = 1; i <= 14; i++) {
            // Locale.ROOT keeps a dot in %.1f, so the JSON stays valid whatever the default
            // locale.
            json.append(String.format(Locale.ROOT, ", {\"userId\": \"u%d\", \"name\": \"Oyuncu%d\", \"score\": %d, \"win\": %d, \"lose\": 3,"
                    + " \"level\": %d, \"overall\": %.1f, \"avatarIndex\": 1, \"image\": \"1\"}", i, i, 1000 * (15 - i), 20 - i, 20 * (15 - i), 3.5 * i));
        }
        // writeString replaces the whole file, so each call starts the list afresh.
        Files.writeString(users, json + "]");
    }

    @Before
    public void setUp() throws IOException {
        AppRunner.guest(UID);
        users = folder.newFile().toPath();
        writeUsers("");
        server = RankServer.start(8765, users);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static GameMenuActivity launchWithRankLists() {
        GameMenuActivity menu = AppRunner.launch();
        // Waits, for at most 100 rounds, until both the score and overall lists are non-empty,
        // since the answers arrive from another thread.
        AppRunner.idleUntil(() -> ProfileInfoSharedPreferences.getLeaderboardsData(menu).size() > 0
                && ProfileInfoSharedPreferences.getOverallLeaderboardsData(menu).size() > 0);
        return menu;
    }

    private static Dialog choose(GameMenuActivity menu, int button) {
        menu.findViewById(R.id.leaderBoardsbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppRunner.idle(300);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreLeaderboardListsTheServersRanksMarksOwnRowAndOpensACard() {
        GameMenuActivity menu = launchWithRankLists();
        assertEquals("13", text(menu.getWindow().getDecorView(), R.id.rankingTV));
        ListView list = choose(menu, R.id.showBatakLeaderboardsBtn).findViewById(R.id.leaderboardsLV);
        assertEquals(23, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        // A score of 14000 shows as 14.000 in the list but as 14000 on the card below.
        assertEquals("#1 Oyuncu1 14.000", text(top, R.id.rankingTV) + " " + text(top, R.id.profileNameTV) + " " + text(top, R.id.scoreTV));
        assertEquals("#3 Oyuncu3", text(list.getAdapter().getView(10, null, list), R.id.rankingTV) + " " + text(list.getAdapter().getView(10, null, list), R.id.profileNameTV));
        View own = list.getAdapter().getView(20, null, list);
        // The guest's row shows Siz instead of the name Deniz, with 2500 grouped as 2.500 and the
        // name in redDarkColor.
        assertEquals("#13 Siz 2.500", text(own, R.id.rankingTV) + " " + text(own, R.id.profileNameTV) + " " + text(own, R.id.scoreTV));
        assertEquals(menu.getColor(R.color.redDarkColor), ((TextView) own.findViewById(R.id.profileNameTV)).getCurrentTextColor());
        top.performClick();
        View card = ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMain);
        // u1's card shows a 14000 score, 19 wins, 3 losses, rank 1 and a level title.
        assertEquals("Oyuncu1 14000 19 3 1 Tuğgeneral", text(card, R.id.profileNameTV) + " " + text(card, R.id.scoreTV) + " " + text(card, R.id.wonCountTV)
                + " " + text(card, R.id.lostCountTV) + " " + text(card, R.id.rankingTV) + " " + text(card, R.id.levelTV));
    }

    @Test
    public void aCardOfAScoreAboveTheTopRankShowsItsBarFull() throws IOException {
        // u0's 1200000 tops the list, so row 0 opens its card.
        writeUsers("{\"userId\": \"u0\", \"name\": \"Oyuncu0\", \"score\": 1200000},");
        GameMenuActivity menu = launchWithRankLists();
        ListView list = choose(menu, R.id.showBatakLeaderboardsBtn).findViewById(R.id.leaderboardsLV);
        list.getAdapter().getView(0, null, list).performClick();
        View card = ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMain);
        assertEquals("Oyuncu0 %100.00", text(card, R.id.profileNameTV) + " " + text(card, R.id.percentTV));
        // The bar is 74 dp wide at 100 %; xhdpi's density of 2 makes that 148 px.
        assertEquals((int) (74 * menu.getResources().getDisplayMetrics().density), card.findViewById(R.id.percentLL).getLayoutParams().width);
    }

    @Test
    public void levelLeaderboardsListFinishedLevelsAndOverallAndOpenACardWithTheChapterBadge() {
        GameMenuActivity menu = launchWithRankLists();
        Dialog dialog = choose(menu, R.id.showIlerlemeliBatakLeaderboardsBtn);
        ViewPager pager = dialog.findViewById(R.id.pager);
        assertEquals("Bitirilen Oyun Sıralaması", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Overall Sıralaması", pager.getAdapter().getPageTitle(1).toString());
        ListView levels = (ListView) pager.getChildAt(1);
        ListView overall = (ListView) pager.getChildAt(2);
        View overallTop = overall.getAdapter().getView(0, null, overall);
        // u14's overall of 3.5·14 = 49 tops the overall list, shown with two decimals.
        assertEquals("#1 Oyuncu14 49.00", text(overallTop, R.id.rankingTV) + " " + text(overallTop, R.id.profileNameTV) + " " + text(overallTop, R.id.scoreTV));
        View levelTop = levels.getAdapter().getView(0, null, levels);
        // u1's level of 280, that is 20·14, tops the finished-games list.
        assertEquals("#1 Oyuncu1 280 4", text(levelTop, R.id.rankingTV) + " " + text(levelTop, R.id.profileNameTV) + " " + text(levelTop, R.id.scoreTV) + " " + text(levelTop, R.id.badgeTV));
        levelTop.performClick();
        View card = ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMain);
        assertEquals("Oyuncu1 1 280 1.25 (Bitirilen Oyun) 4", text(card, R.id.profileNameTV) + " " + text(card, R.id.rankTV) + " " + text(card, R.id.levelCountTV)
                + " " + text(card, R.id.overallTV) + " " + text(card, R.id.rankingInfoTV) + " " + text(card, R.id.badgeTV));
        assertTrue(card.findViewById(R.id.badgeImg).isShown());
    }

    private static String leaders(GameMenuActivity menu) {
        return first(ProfileInfoSharedPreferences.getLeaderboardsData(menu)) + " " + first(ProfileInfoSharedPreferences.getLevelLeaderboardsData(menu))
                + " " + first(ProfileInfoSharedPreferences.getOverallLeaderboardsData(menu));
    }

    private static String first(ArrayList<User> users) {
        return users.get(0).name;
    }

    @Test
    public void rankListsAreAskedForAtMostHourly() throws IOException {
        GameMenuActivity menu = launchWithRankLists();
        assertEquals("Oyuncu1 Oyuncu1 Oyuncu14", leaders(menu));
        // Yeni leads all three lists: 99000 over 14000, level 900 over 280 and overall 99 over 49.
        // The trailing comma joins it to the guest's object.
        writeUsers("{\"userId\": \"new\", \"name\": \"Yeni\", \"score\": 99000, \"level\": 900, \"overall\": 99.0}, ");
        // A return from a game right after launch must not ask the server again, so the cached
        // leaders stay the same.
        menu.onActivityResult(BaseActivity.BATAK_GAME, Activity.RESULT_OK, null);
        AppRunner.idle(1000);
        assertEquals("Oyuncu1 Oyuncu1 Oyuncu14", leaders(menu));
        // With all three stored update times set just before now, the next return from a game asks
        // the server again, as the wait for Yeni shows.
        ProfileInfoSharedPreferences.setRankUpdateHour(menu, System.currentTimeMillis() - 1);
        ProfileInfoSharedPreferences.setLevelRankUpdateHour(menu, System.currentTimeMillis() - 1);
        ProfileInfoSharedPreferences.setOverallRankUpdateHour(menu, System.currentTimeMillis() - 1);
        menu.onActivityResult(BaseActivity.BATAK_GAME, Activity.RESULT_OK, null);
        AppRunner.idleUntil(() -> leaders(menu).equals("Yeni Yeni Yeni"));
        assertEquals("Yeni Yeni Yeni", leaders(menu));
    }
}
