/*
 * Plays whole games against the computer in each mode, from the menu's play button and game
 * chooser to the final ranking dialog. It checks the ranking, the recorded win or loss, the saved
 * won dates and the menu's counters after the table's result is handed back. Two tests check
 * Gömmeli 358 card exchanges, and one checks that the Gömmeli bidder buries exactly four cards.
 * sitDown fills the fields that checkResult and shows read, so it must run first in each test;
 * TablePlayer does the playing.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.ChangeCardLayout;
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Scores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class FreePlayTest {
    /**
     * These fields are shared between sitDown, checkResult and shows; started keeps the request
     * intent so the table's result can be delivered to the menu for that same request.
     */
    private GameMenuActivity menu;
    private Intent started;
    private BatakActivity table;
    private ActivityController<BatakActivity> tableScreen;

    /** From the menu's play button and the mode's button in the game chooser, with the hands-per-game setting given. */
    private TablePlayer sitDown(int modeButton, String hands) {
        // Stored with commit before the menu launches so the table reads the hand count when it is
        // created. The tests expect index 0 to end a game after one hand and index 1 to allow
        // three.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("finish_game_point_setting", hands).commit();
        menu = AppRunner.launch();
        menu.findViewById(R.id.playWithCompiterbutton).performClick();
        AppRunner.idle(200);
        ShadowDialog.getLatestDialog().findViewById(modeButton).performClick();
        // peek leaves the started activity in place, so next below can still take it.
        started = shadowOf(menu).peekNextStartedActivityForResult().intent;
        tableScreen = AppRunner.next(menu, BatakActivity.class);
        table = tableScreen.get();
        return new TablePlayer(table);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Checks the final ranking against the game, the points and the win or loss recorded, then quits to the menu. */
    private void checkResult(Dialog ranking, int places, int hands) {
        BaseBatakGame game = new TablePlayer(table).game();
        assertEquals(hands, game.getHandCount());
        assertFalse(ranking.findViewById(R.id.tryCountLL).isShown());
        assertTrue(table.findViewById(R.id.trumpImg).isShown());
        // With one hand, the four seats' trick counts add up to the hand's tricks: 13 for
        // four-seat modes and 16 for Gömmeli, whose hands hold 16 cards. In Eşli, teams with 8 and
        // 5 tricks show 8+8+5+5 = 26.
        if (hands == 1) {
            int tricks = 0;
            for (int id : new int[] {R.id.ownPointTV, R.id.firstCompetitorPointTV, R.id.secondCompetitorPointTV, R.id.thirdCompetitorPointTV})
                tricks += Integer.parseInt(text(table, id));
            // Eşli shows each team's tricks at both partners.
            assertEquals(places == 3 ? 16 : places == 2 ? 26 : 13, tricks);
        }
        assertEquals("" + game.getOwnTotalPoint(), text(ranking, R.id.ownTotalPointTV));
        assertEquals("" + game.getFirstCompTotalPoint(), text(ranking, R.id.firstCompetitorTotalPointTV));
        // better counts opponents with a strictly higher total, comparing only the first places -
        // 1 entries: one for Eşli, two for Gömmeli, three otherwise. Example: own 120 against 150
        // and 90 in Gömmeli gives better 1, so second place.
        int own = game.getOwnTotalPoint(), better = 0;
        int[] others = {game.getFirstCompTotalPoint(), game.getSecondCompTotalPoint(), game.getThirdCompTotalPoint()};
        for (int i = 0; i < places - 1; i++)
            if (others[i] > own) better++;
        boolean won;
        // In Eşli a tie counts as a win.
        if (places == 2) {
            won = own >= others[0];
            assertEquals(menu.getString(won ? R.string.winMessage : R.string.loseMessage), text(ranking, R.id.titleTV));
        } else {
            // Any place but last is a win: in a four-seat game, better 2 means third place and a
            // win, while better 3 means fourth place and a loss.
            won = better + 1 < places;
            assertEquals((better + 1) + ". Sırada Bitirdiniz.", text(ranking, R.id.titleTV));
        }
        Scores scores = ((BatakApplication) RuntimeEnvironment.getApplication()).getScores();
        // Only one game is played, so the counters are exactly 0 or 1, and a positive score comes
        // only with a win.
        assertEquals(won ? 1 : 0, scores.win);
        assertEquals(won ? 0 : 1, scores.lose);
        assertEquals(won, scores.score > 0);
        // The earned line is read only while its row shows, so a loss must hide the row for the
        // empty string to match.
        String earned = ranking.findViewById(R.id.scoreLL).isShown() ? text(ranking, R.id.totalScoreTV) : "";
        assertEquals(won ? "Toplam " + scores.score + " puan kazandınız!" : "", earned);

        ranking.findViewById(R.id.quitBtn).performClick();
        AppRunner.idle(500);
        assertTrue(table.isFinishing());
        // The file is read only after the table has gone through pause, stop and destroy, so
        // anything written while closing is included.
        tableScreen.pause().stop().destroy();
        Vector saved = AppData.getFileContents(AppData.FILE_APPDATA, table);
        // Today's day of the year is saved only for a win with nobody ahead; a second place in a
        // four-seat game wins but adds no date.
        assertEquals(won && better == 0, ((AppData) saved.get(0)).wonDates
                .contains(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        // The menu gets the result against the intent kept in sitDown, as Android would deliver it
        // on finish, and then updates its won, lost and score counters.
        shadowOf(menu).receiveResult(started, shadowOf(table).getResultCode(), shadowOf(table).getResultIntent());
        AppRunner.idle(1000);
        assertEquals(won ? "1" : "0", text(menu, R.id.wonCountTV));
        assertEquals(won ? "0" : "1", text(menu, R.id.lostCountTV));
        assertEquals("" + scores.score, text(menu, R.id.scoreTV));
    }

    @Test
    public void tekliBatakPlaysAWholeGame() {
        TablePlayer player = sitDown(R.id.playBatakBtn, SettingsActivity.gameHandCountsArray[0]);
        checkResult(player.play(), 4, 1);
    }

    @Test
    public void esliBatakPlaysAWholeGame() {
        TablePlayer player = sitDown(R.id.playEsliBatakBtn, SettingsActivity.gameHandCountsArray[0]);
        checkResult(player.play(), 2, 1);
    }

    @Test
    public void kozMacaPlaysAWholeGame() {
        TablePlayer player = sitDown(R.id.playSimpleBatakBtn, SettingsActivity.gameHandCountsArray[0]);
        checkResult(player.play(), 4, 1);
    }

    @Test
    public void gommeliBatakPlaysAWholeGame() {
        TablePlayer player = sitDown(R.id.playGommeliBatakBtn, SettingsActivity.gameHandCountsArray[0]);
        checkResult(player.play(), 3, 1);
    }

    @Test
    public void gommeli358PlaysAWholeGame() {
        TablePlayer player = sitDown(R.id.playGommeli358BatakBtn, SettingsActivity.gameHandCountsArray[1]);
        checkResult(player.play(), 3, 3);
        assertEquals(2, player.handsContinued);
    }

    @Test
    public void gommeli358ExchangesThatGiveBackACardJustReceivedEndInTheBidding() throws Exception {
        TablePlayer player = sitDown(R.id.playGommeli358BatakBtn, SettingsActivity.gameHandCountsArray[0]);
        TablePlayer.stackExchanges(player.game());
        player.checkExchangesReachTheBidding();
    }

    @Test
    public void gommeli358ExchangesThatEndOnStepsWithNoCardToTakeShowEachCardOnce() throws Exception {
        TablePlayer player = sitDown(R.id.playGommeli358BatakBtn, SettingsActivity.gameHandCountsArray[0]);
        TablePlayer.stackExchangesWithNoHeartToGive(player.game());
        player.checkExchangesReachThePlay();
    }

    @Test
    public void cizEndsTheGameAfterThatHandWithPlusOrMinusThousand() {
        TablePlayer player = sitDown(R.id.playBatakBtn, SettingsActivity.gameHandCountsArray[1]);
        // With -1, the own seat (seat 0) ends up the bidder, as checked below, and the game stops
        // after this hand although the setting allows three.
        player.nextBid = -1;
        Dialog ranking = player.play();
        assertEquals(0, player.game().getWhoBid());
        int tricks = Integer.parseInt(text(table, R.id.ownPointTV));
        // Own total is 1000 for at least 11 tricks and -1000 otherwise: 11 tricks give 1000, 10
        // give -1000.
        assertEquals(tricks >= 11 ? "1000" : "-1000", text(ranking, R.id.ownTotalPointTV));
        checkResult(ranking, 4, 1);
    }

    @Test
    public void gommeliBidderBuriesExactlyFourCards() {
        TablePlayer player = sitDown(R.id.playGommeliBatakBtn, SettingsActivity.gameHandCountsArray[0]);
        player.await(BidSelectionLayout.class).findViewById(R.id.sixteenBtn).performClick();
        player.await(TrumpSelectLayout.class).findViewById(R.id.spadeBtn).performClick();
        View change = player.await(ChangeCardLayout.class).findViewById(R.id.changeCardBtn);
        BaseBatakGame game = player.game();
        List<BaseIskambilView> hand = TablePlayer.own(game);
        assertEquals(16, hand.size());
        // Only four cards can be picked, so the fifth click leaves card 4 unpicked. Dropping card
        // 0 then leaves three, so the change button warns and opens no dialog.
        for (int i = 0; i < 5; i++)
            hand.get(i).performClick();
        assertEquals(4, TablePlayer.picked(game));
        assertEquals(BaseIskambilView.WILL_SELECTION_CARD, hand.get(4).getCardType());
        hand.get(0).performClick();
        assertEquals(BaseIskambilView.WILL_SELECTION_CARD, hand.get(0).getCardType());
        change.performClick();
        AppRunner.idle(1000);
        assertTrue(shows(menu.getString(R.string.selecteCardWarning)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Picking card 4 makes cards 1 to 4 the four buried ones.
        hand.get(4).performClick();
        List<String> buried = new ArrayList<>();
        for (int i = 1; i < 5; i++)
            buried.add(card(hand.get(i).getIskambilModel()));
        change.performClick();
        AppRunner.idle(1000);
        Dialog buriedCards = ShadowDialog.getLatestDialog();
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[] {R.id.firstCardImg, R.id.secondCardImg, R.id.thirdCardImg, R.id.fourthCardImg})
            shown.add(shadowOf(((ImageView) buriedCards.findViewById(id)).getDrawable()).getCreatedFromResId());
        buriedCards.findViewById(R.id.continueBtn).performClick();
        AppRunner.idle(1000);
        List<Integer> images = new ArrayList<>();
        // The hand stays at 16 cards, holds none of the buried ones and holds every image the
        // dialog showed, so the dialog shows the cards taken in.
        for (BaseIskambilView v : TablePlayer.own(game)) {
            assertFalse(buried.contains(card(v.getIskambilModel())));
            images.add(v.getIskambilModel().image);
        }
        assertEquals(16, images.size());
        assertTrue(images.containsAll(shown));
    }

    /**
     * Models are compared by number and type joined as a string, not by object identity.
     */
    private static String card(IskambilModel m) {
        return m.number + "/" + m.type;
    }

    /**
     * Searches every TextView in the table's window; contentEquals matches whatever CharSequence
     * the view holds.
     */
    private boolean shows(String message) {
        for (TextView t : AppRunner.find(table.getWindow().getDecorView(), TextView.class))
            if (message.contentEquals(t.getText()))
                return true;
        return false;
    }
}
