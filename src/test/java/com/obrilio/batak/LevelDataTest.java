package com.obrilio.batak;

import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.Chapter;
import com.obrilio.batak.model.Game;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LevelDataTest {

    private static BatakApplication loaded() {
        BatakApplication app = (BatakApplication) RuntimeEnvironment.getApplication();
        app.initializeChapters();
        app.initializeGames();
        return app;
    }

    @Test
    public void theCampaignLoadsAs1230GamesInTwentyChaptersEachWithAMission() {
        BatakApplication app = loaded();
        assertEquals(1230, app.games.size());
        assertEquals(20, app.chapters.size());
        int start = 0;
        for (int c = 0; c < app.chapters.size(); c++) {
            Chapter chapter = app.chapters.get(c);
            assertEquals(start + chapter.gameCount, chapter.lastGameIndex);
            for (int i = start; i < chapter.lastGameIndex; i++) {
                Game game = app.games.get(i);
                String at = "game " + i;
                assertEquals(at, i, game.index);
                assertEquals(at, c + 1, game.level);
                assertTrue(at, game.star >= 1 && game.star <= 5);
                assertTrue(at, game.gameMode >= 0 && game.gameMode <= 4 && game.handCount > 0);
                assertTrue(at, game.bid > -1 || game.totalBidCount > 0 || game.order > -1 || game.pointDifference > 0);
            }
            start = chapter.lastGameIndex;
        }
    }

    @Test
    public void loadingDoublesScoresRemapsPointDifferencesAndLowersKozMacaBids() {
        BatakApplication app = (BatakApplication) RuntimeEnvironment.getApplication();
        Game[] stored = new GsonBuilder().create().fromJson(BaseActivity.loadJSONFromAsset(app, R.raw.games), Game[].class);
        loaded();
        Map<Integer, Integer> remap = Map.of(10, 5, 15, 10, 20, 15, 30, 20, 50, 35);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < stored.length; i++) {
            Game before = stored[i];
            Game after = app.games.get(i);
            String at = "game " + i;
            assertEquals(at, 2 * before.score, after.score);
            assertEquals(at, (int) remap.getOrDefault(before.pointDifference, before.pointDifference), after.pointDifference);
            assertEquals(at, before.gameMode == 2 && before.bid != 0 ? before.bid - 2 : before.bid, after.bid);
            seen.add(before.pointDifference);
        }
        assertTrue(seen.containsAll(remap.keySet()));
    }

    @Test
    public void theBadgeCountsTheChaptersTheFinishedGamesComplete() {
        BatakApplication app = loaded();
        int secondChapterEnd = app.chapters.get(1).lastGameIndex;
        ProfileInfoSharedPreferences.setLevelCount(app, secondChapterEnd);
        AppRunner.guest("badge");
        GameMenuActivity menu = AppRunner.launch();
        assertEquals(2, menu.calculateBadge());
        TextView badge = menu.findViewById(R.id.badgeTV);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals(0, GameMenuActivity.calculateBadge(menu, 0));
        assertEquals(0, GameMenuActivity.calculateBadge(menu, app.chapters.get(0).lastGameIndex - 1));
        assertEquals(1, GameMenuActivity.calculateBadge(menu, app.chapters.get(0).lastGameIndex));
        assertEquals(20, GameMenuActivity.calculateBadge(menu, 1230));
    }
}
