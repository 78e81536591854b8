/*
 * Parses the raw games JSON with Gson to get the stored values, then lets the application build
 * its chapters and games. It checks for 1230 games in 20 chapters and, game by game in the same
 * order, a doubled score, remapped point differences and mode-2 bids lowered by 2.
 */
package com.obrilio.batak;

import com.google.gson.GsonBuilder;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LevelDataTest {

    @Test
    public void theCampaignLoads1230GamesIn20ChaptersWithItsLoadTransforms() {
        BatakApplication app = (BatakApplication) RuntimeEnvironment.getApplication();
        Game[] stored = new GsonBuilder().create().fromJson(BaseActivity.loadJSONFromAsset(app, R.raw.games), Game[].class);
        app.initializeChapters();
        app.initializeGames();
        assertEquals(1230, app.games.size());
        assertEquals(20, app.chapters.size());
        // Only these five differences change, so 15 becomes 10 while any other value, such as 25,
        // stays as it is.
        Map<Integer, Integer> remap = Map.of(10, 5, 15, 10, 20, 15, 30, 20, 50, 35);
        for (int i = 0; i < stored.length; i++) {
            Game before = stored[i];
            Game after = app.games.get(i);
            String at = "game " + i;
            assertEquals(at, 2 * before.score, after.score);
            assertEquals(at, (int) remap.getOrDefault(before.pointDifference, before.pointDifference), after.pointDifference);
            // A mode-2 bid of 11 becomes 9, and a bid of 0 stays 0.
            assertEquals(at, before.gameMode == 2 && before.bid != 0 ? before.bid - 2 : before.bid, after.bid);
        }
    }
}
