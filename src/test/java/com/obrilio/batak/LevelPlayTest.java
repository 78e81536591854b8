/*
 * Drives the level campaign from the menu: seeds progress in the database, opens the level screen
 * up to a game's card and plays it with TablePlayer. It then checks the score page, the try counts
 * kept locally and under LevelUsers, the next game's card and the menu after the result returns.
 * Each test uses its own method name as ANDROID_ID and as its LevelUsers key, so records of
 * different tests stay apart. openLevel fills menu, started and level, which later steps read.
 */
package com.obrilio.batak;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LevelPlayTest {
    @Rule
    public TestName name = new TestName();
    private GameMenuActivity menu;
    private Intent started;
    private BatakLevelActivity level;

    @Before
    public void device() {
        // Runs before each test and before any launch, so the guest key is already set when the
        // menu reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, name.getMethodName());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens the level campaign from the menu, with the given number of games finished, up to the next game's card. */
    private Dialog openLevel(int finished) {
        // With finished games, the record is written before launch, so the campaign opens at the
        // game after them with no tries. With 0, nothing is written and the player is new.
        if (finished > 0)
            FirebaseDatabase.getInstance().getReference().child("LevelUsers/" + name.getMethodName()).setValue(Map.of("level", finished, "lastGameTry", 0));
        menu = AppRunner.launch();
        menu.findViewById(R.id.levelGamebutton).performClick();
        AppRunner.idle(1000);
        // Kept so the level screen's result can later be handed to the menu for this request.
        started = shadowOf(menu).peekNextStartedActivityForResult().intent;
        level = AppRunner.next(menu, BatakLevelActivity.class).get();
        AppRunner.idle(1500);
        return ShadowDialog.getLatestDialog();
    }

    private TablePlayer openFirstLevel() {
        Dialog card = openLevel(0);
        // A new player is first sent to InfoActivity by the level screen.
        assertEquals(InfoActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", text(card, R.id.levelTV));
        assertEquals("Tekli Batak", text(card, R.id.gameModeTV));
        assertEquals("9 El", text(card, R.id.handCountTV));
        assertEquals("Oyun içinde en az 1 kere ihaleye girip kazanmalısınız.", text(card, R.id.secondMissionTV));
        card.findViewById(R.id.continueBtn).performClick();
        return new TablePlayer(level);
    }

    private Dialog scorePage(TablePlayer player) {
        Dialog ranking = player.play();
        assertEquals("Puan Sayfasına Git", text(ranking, R.id.continueBtn));
        ranking.findViewById(R.id.continueBtn).performClick();
        AppRunner.idle(500);
        return ShadowDialog.getLatestDialog();
    }

    private Object record(String field) {
        return AppRunner.database("LevelUsers/" + name.getMethodName() + "/" + field);
    }

    @Test
    public void failedLevelOffersARetryThatCountsTheTry() {
        TablePlayer player = openFirstLevel();
        // The false here and the true in the next test pick a deal that loses or wins the level,
        // as the checks after them show.
        TablePlayer.deal(player.game(), 0, false);
        player.nextBid = -1;
        Dialog page = scorePage(player);
        assertEquals(1, player.game().getHandCount());
        assertEquals("Tekrar Dene", text(page, R.id.continueBtn));
        assertEquals("(1. Denemenizde başarısız oldunuz)", text(page, R.id.tryCountTV));
        assertFalse(page.findViewById(R.id.scoreLL).isShown());
        assertEquals(0, ProfileInfoSharedPreferences.getLevelCount(level));
        assertEquals(1, ProfileInfoSharedPreferences.getTryCount(level));
        // Database numbers come back as Long, hence 0L and 1L.
        assertEquals(0L, record("level"));
        assertEquals(1L, record("lastGameTry"));
        // The retry button restarts the same table at the bidding, still at hand count 1, and
        // counts the second try both locally and in the record.
        page.findViewById(R.id.continueBtn).performClick();
        player.await(BidSelectionLayout.class);
        assertEquals(1, player.game().getHandCount());
        assertEquals(2, ProfileInfoSharedPreferences.getTryCount(level));
        assertEquals(2L, record("lastGameTry"));
    }

    @Test
    public void wonFirstLevelCountsAndSonrakiOyunOpensLevelTwo() {
        TablePlayer player = openFirstLevel();
        TablePlayer.deal(player.game(), 0, true);
        Dialog page = scorePage(player);
        assertEquals("Sonraki Oyun", text(page, R.id.continueBtn));
        assertEquals("(1. Denemenizde bitirdiniz)", text(page, R.id.tryCountTV));
        assertEquals("32", text(page, R.id.gameScoreTV));
        assertEquals(text(page, R.id.totalScoreTV), "" + ((BatakApplication) level.getApplication()).getScores().score);
        assertEquals(1, ProfileInfoSharedPreferences.getLevelCount(level));
        assertEquals(0, ProfileInfoSharedPreferences.getTryCount(level));
        assertEquals(1L, record("level"));
        assertEquals(0L, record("lastGameTry"));
        String overall = text(page, R.id.overallTV);
        // The record holds overall as a fraction, shown truncated out of 100: 0.425 would read
        // 42/100.
        assertEquals(overall, (int) ((Double) record("overall") * 100) + "/100");
        assertNotNull(AppRunner.database("Games/Game1/try1"));

        page.findViewById(R.id.continueBtn).performClick();
        AppRunner.idle(1500);
        Dialog card = ShadowDialog.getLatestDialog();
        // After one finished game, the next card is Eşli Batak over 7 hands.
        assertEquals("Esli Batak", text(card, R.id.gameModeTV));
        assertEquals("7 El", text(card, R.id.handCountTV));
        assertEquals("%1", text(card, R.id.percentTV));
        card.findViewById(R.id.quitBtn).performClick();
        AppRunner.idle(500);
        assertTrue(level.isFinishing());
        // The menu then shows one finished game and the same overall as the score page.
        shadowOf(menu).receiveResult(started, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
        AppRunner.idle(500);
        assertEquals("1", ((TextView) menu.findViewById(R.id.finisGameCountTV)).getText().toString());
        assertEquals(overall, ((TextView) menu.findViewById(R.id.overallTV)).getText().toString());
    }

    @Test
    public void esliLevelOpenHandsLieOnScreenClearOfTheSeatBoxes() {
        // Each round reopens the campaign at the second game with a new menu and deals with seat
        // 0, 1 or 3 as bidder. The own seat bids 13 only when it is the bidder, and play stops at
        // the open hand, returning no ranking.
        for (int bidder : new int[] {0, 1, 3}) {
            openLevel(1).findViewById(R.id.continueBtn).performClick();
            TablePlayer player = new TablePlayer(level);
            TablePlayer.deal(player.game(), bidder, true);
            player.nextBid = bidder == 0 ? 13 : null;
            player.stopAtOpenHand = true;
            assertNull(player.play());
            player.checkOpenHandIsClear();
        }
    }

    @Test
    public void levelGommeli358ExchangesThatGiveBackACardJustReceivedEndInTheBidding() throws Exception {
        // After 25 finished games, the next one is the Gömmeli 358 game these exchange checks
        // need.
        openLevel(25).findViewById(R.id.continueBtn).performClick();
        TablePlayer player = new TablePlayer(level);
        TablePlayer.stackExchanges(player.game());
        player.checkExchangesReachTheBidding();
    }

    @Test
    public void levelGommeli358ExchangesThatEndOnStepsWithNoCardToTakeShowEachCardOnce() throws Exception {
        openLevel(25).findViewById(R.id.continueBtn).performClick();
        TablePlayer player = new TablePlayer(level);
        TablePlayer.stackExchangesWithNoHeartToGive(player.game());
        player.checkExchangesReachThePlay();
    }
}
