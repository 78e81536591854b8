/*
 * Checks what a player scores for one hand in Batak, in Koz Maca and in the 358 mode, on games
 * from Games.free. The first two use Player's own calculations, and 358 uses the running totals
 * that checkHandOver keeps.
 */
package com.obrilio.batak.base;

import android.os.Looper;

import com.obrilio.batak.gommeli.Gommeli358BatakGame;
import com.obrilio.batak.model.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScoringTest {

    /**
     * Sets the tricks taken and returns the Batak hand points, which depend on the game's current
     * bidder and bid.
     */
    private static int score(Player player, int tricks) {
        player.setCompPoint(tricks);
        return player.calculateCompPoint();
    }

    @Test
    public void aBatakHandScoresTricksOrMinusTheBidForTheShortBidderAndTheTricklessPlayer() {
        BaseBatakGame game = Games.free(BaseBatakGame.SINGLE_MODE);
        game.whoBid = 1;
        game.bid = 7;
        ArrayList<Player> players = game.getPlayers();
        // Bidder seat 1 bid 7: 8 tricks score 8 and 6 tricks score -7; a non-bidder scores his
        // tricks, but one with none loses the bid.
        assertEquals(8, score(players.get(1), 8));
        assertEquals(-7, score(players.get(1), 6));
        assertEquals(3, score(players.get(2), 3));
        assertEquals(-7, score(players.get(3), 0));
    }

    @Test
    public void aKozMacaHandScoresTenTimesTheBidPlusOvertricksOrLosesIt() {
        Player player = Games.free(BaseBatakGame.KOZ_MACA).getPlayers().get(0);
        // Rows are bid, tricks, score: a made bid scores ten times the bid plus one per overtrick
        // (bid 4, taken 6: 42); a made zero bid scores 50; going short or 3 over loses ten times
        // the bid.
        int[][] bidTricksScore = {{0, 0, 50}, {0, 1, -50}, {4, 3, -40}, {4, 4, 40}, {4, 6, 42}, {4, 7, -40}};
        for (int[] c : bidTricksScore) {
            player.setBid(c[0]);
            player.setCompPoint(c[1]);
            assertEquals(c[0] + " bid, " + c[1] + " taken", c[2], player.calculateCompPointForKozMaca());
        }
    }

    @Test
    public void a358HandScoresEachPlayersTricksAgainstTheBidHisSeatWasGiven() {
        Gommeli358BatakGame game = (Gommeli358BatakGame) Games.free(BaseBatakGame.GOMMELI_358_MODE);
        // Runs 600 ms of main-looper work so the seats' bids are set before the assertions read
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ArrayList<Player> players = game.getPlayers();
        assertEquals(8, players.get(game.whoBid).getBid());
        assertEquals(16, players.get(0).getBid() + players.get(1).getBid() + players.get(2).getBid());
        int[] tricks = {7, 6, 3};
        for (int i = 0; i < 3; i++) {
            players.get(i).setCompPoint(tricks[i]);
        }
        game.droppedCardsCount = 52;
        game.checkHandOver();
        // Each total is tricks minus that seat's bid; for example 7 tricks on a bid of 8 give -1.
        assertEquals(tricks[0] - players.get(0).getBid(), game.getOwnTotalPoint());
        assertEquals(tricks[1] - players.get(1).getBid(), game.getFirstCompTotalPoint());
        assertEquals(tricks[2] - players.get(2).getBid(), game.getSecondCompTotalPoint());
    }
}
