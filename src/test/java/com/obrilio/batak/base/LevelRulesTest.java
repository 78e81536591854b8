/*
 * Checks how the level games judge missions after a hand and at game end: made-bid counts,
 * finishing place, point lead, the try bonus and overall rating, a partner's bid in team play and
 * a Koz Maca player's own bid. Each test takes a level game from Games.level by a condition on its
 * level settings. It writes the hand's or the game's outcome straight into the game's fields with
 * hand or lastHand. It then calls checkHandOver or checkGameOver and reads the mission counters,
 * the success flag and the counts stored in the profile preferences.
 */
package com.obrilio.batak.base;

import com.obrilio.batak.batak.BatakLevelGame;
import com.obrilio.batak.eslibatak.EsliBatakLevelGame;
import com.obrilio.batak.kozmaca.KozMacaLevelGame;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LevelRulesTest {

    /** Ends a hand: the bidder took bidderTricks, everyone else one trick. */
    private static void hand(BaseBatakGame game, int whoBid, int bid, int bidderTricks) {
        game.whoBid = whoBid;
        game.bid = bid;
        for (Player player : game.getPlayers()) {
            // Everyone takes a trick first, so no player ends the hand trickless, which in Batak
            // scoring costs that player the bid.
            player.setCompPoint(1);
        }
        game.getPlayers().get(whoBid).setCompPoint(bidderTricks);
        // 52 dropped cards is a whole deck played, which lets checkHandOver treat the hand as
        // finished.
        game.droppedCardsCount = 52;
    }

    /** The last hand is over with these totals (own first). */
    private static void lastHand(BaseBatakGame game, int... totals) {
        // Setting the hand count to the game's total makes this the last hand, so checkGameOver
        // ends the game, as the place test asserts by its true return.
        game.handCount = game.totalhandCount;
        game.ownTotalPoint = totals[0];
        game.firstCompTotalPoint = totals[1];
        game.secondCompTotalPoint = totals[2];
        game.thirdCompTotalPoint = totals[3];
    }

    /**
     * Number of finished levels kept in the profile preferences; the tests compare it before and
     * after a game ends.
     */
    private static int levelCount() {
        return ProfileInfoSharedPreferences.getLevelCount(Games.app());
    }

    @Test
    public void bidMissionsCountOnlyTheHandsTheUserBidAndMade() {
        BatakLevelGame game = (BatakLevelGame) Games.level(g -> g.gameMode == 0 && g.bid >= 5
                && g.needBidCount == 1 && g.totalBidCount == 2 && g.order == -1);
        int target = game.getGame().bid;
        // A fresh game starts with zero counts; the order counter reads -1 here, like the chosen
        // level's order setting.
        assertEquals("bid, total, order, difference", "0 0 -1 0",
                game.getMissionBid() + " " + game.getMissionTotalBid() + " " + game.getMissionOrder() + " " + game.getMissionPointDifference());
        // None of these three hands counts: an opponent (seat 1) made his bid, the user went one
        // short of the target, and the user made a bid one below the level's target.
        hand(game, 1, target, 13);
        game.checkHandOver();
        hand(game, 0, target, target - 1);
        game.checkHandOver();
        hand(game, 0, target - 1, target - 1);
        game.checkHandOver();
        assertEquals(0, game.getMissionBid());
        assertEquals(0, game.getMissionTotalBid());
        // Only a hand the user bid at the target and made raises both counters.
        hand(game, 0, target, target);
        game.checkHandOver();
        assertEquals(1, game.getMissionBid());
        assertEquals(1, game.getMissionTotalBid());
        // One counted bid is still not success for this level, whose total bid count is 2.
        assertFalse(game.isGameSuccess());
    }

    @Test
    public void theFinishingPlaceIsMetByThatPlaceOrBetterAndATieDoesNotPushTheUserDown() {
        BatakLevelGame game = (BatakLevelGame) Games.level(g -> g.gameMode == 0 && g.order == 2
                && g.bid == -1 && g.totalBidCount == 0 && g.pointDifference == 0);
        int finished = levelCount();
        // Own 10 against 20, 30 and 5 puts the user third, short of second place; the failed game
        // leaves the level count alone and records one try.
        lastHand(game, 10, 20, 30, 5);
        assertTrue(game.checkGameOver());
        assertEquals(0, game.getMissionOrder());
        assertFalse(game.isGameSuccess());
        assertEquals(finished, levelCount());
        assertEquals(1, ProfileInfoSharedPreferences.getTryCount(Games.app()));

        // Own 20 ties the first opponent's 20 behind 30; the tie counts as second place, so the
        // level is passed, the finished count grows by one and the try count resets to 0.
        lastHand(game, 20, 20, 30, 5);
        game.checkGameOver();
        assertEquals(1, game.getMissionOrder());
        assertTrue(game.isGameSuccess());
        assertEquals(finished + 1, levelCount());
        assertEquals(0, ProfileInfoSharedPreferences.getTryCount(Games.app()));
    }

    @Test
    public void thePointDifferenceNeedsFirstPlaceAndThatLeadOverEveryOpponent() {
        BatakLevelGame game = (BatakLevelGame) Games.level(g -> g.gameMode == 0 && g.pointDifference > 0
                && g.bid == -1 && g.totalBidCount == 0 && g.order == -1);
        int lead = game.getGame().pointDifference;
        // 60 to 50 leaves the user second, so no lead counts.
        lastHand(game, 50, 60, 0, 0);
        game.checkGameOver();
        assertEquals(0, game.getMissionPointDifference());
        // With a required lead of, say, 20, the second opponent here has 31 and the user leads by
        // 19, one short; in the next case he has 30, the lead is exactly 20 and the mission is
        // met.
        lastHand(game, 50, 0, 51 - lead, 0);
        game.checkGameOver();
        assertEquals(0, game.getMissionPointDifference());
        lastHand(game, 50, 0, 50 - lead, 0);
        game.checkGameOver();
        assertEquals(1, game.getMissionPointDifference());
        assertTrue(game.isGameSuccess());
    }

    @Test
    public void theTryBonusAndOverallFallWithEachTryAsTheStarsAllow() {
        // Bonus factor for tries 1 to 6: with 2 stars it drops to 0 from the third try; with 5
        // stars it steps down 2.5, 1.8, 0.8, 0.5, 0.3 and reaches 0 at the sixth.
        float[][] bonusByStar = {{2.5f, 1.8f, 0, 0, 0, 0}, {2.5f, 1.8f, 0.8f, 0.5f, 0.3f, 0}};
        // Overall rating: with 2 stars it falls by 1/7 per try from the third (6/7 at try 3, 3/7
        // at try 6); with 5 stars it stays 1 until try 6 gives 0.9.
        double[][] overallByStar = {{1, 1, 6 / 7.0, 5 / 7.0, 4 / 7.0, 3 / 7.0}, {1, 1, 1, 1, 1, 0.9}};
        for (int s = 0; s < 2; s++) {
            int star = s == 0 ? 2 : 5;
            BatakLevelGame game = (BatakLevelGame) Games.level(g -> g.gameMode == 0 && g.star == star
                    && g.order == -1 && g.pointDifference > 0);
            int target = game.getGame().bid;
            for (int won = 0; won < 5; won++) {
                // Five made bids at the level's target and a 500 to 0 finish give the same game
                // for every try below; only the try count changes between the checkGameOver calls.
                hand(game, 0, target, target);
                game.checkHandOver();
            }
            lastHand(game, 500, 0, 0, 0);
            for (int tries = 1; tries <= 6; tries++) {
                ProfileInfoSharedPreferences.setTryCount(Games.app(), tries);
                game.checkGameOver();
                // The try score is the game score times the factor, truncated to an int; for
                // example 101 points on the second try give (int) 181.8 = 181.
                assertEquals(star + " stars, try " + tries, (int) (game.getGame().score * bonusByStar[s][tries - 1]),
                        game.getTryScore());
                assertEquals(star + " stars, try " + tries, overallByStar[s][tries - 1], game.getOverall(), 1e-9);
            }
        }
    }

    @Test
    public void aPartnersMadeBidCountsForTheTeam() {
        EsliBatakLevelGame game = (EsliBatakLevelGame) Games.level(g -> g.gameMode == 1 && g.bid > -1
                && g.totalBidCount == 0 && g.order == -1 && g.pointDifference == 0);
        int target = game.getGame().bid;
        // Seat 1 is an opponent, so its made bid does not count; seat 2, the user's partner, makes
        // the same bid and completes the mission.
        hand(game, 1, target, target);
        game.checkHandOver();
        assertEquals(0, game.getMissionBid());
        hand(game, 2, target, target);
        game.checkHandOver();
        assertEquals(1, game.getMissionBid());
        assertTrue(game.isGameSuccess());
    }

    @Test
    public void aKozMacaHandCountsWhenTheUserMadeHisOwnBid() {
        KozMacaLevelGame game = (KozMacaLevelGame) Games.level(g -> g.gameMode == 2 && g.bid >= 1
                && g.totalBidCount == 0 && g.order == -1 && g.pointDifference == 0);
        int target = game.getGame().bid;
        Player me = game.getPlayers().get(0);
        // In Koz Maca the user's own bid is set on the player rather than through whoBid; bidding
        // and making one below the target does not count.
        me.setBid(target - 1);
        me.setCompPoint(target - 1);
        game.droppedCardsCount = 52;
        game.checkHandOver();
        assertEquals(0, game.getMissionBid());
        // The same game is checked again, now with the user bidding and making exactly the target,
        // which counts once.
        me.setBid(target);
        me.setCompPoint(target);
        game.checkHandOver();
        assertEquals(1, game.getMissionBid());
        assertTrue(game.isGameSuccess());
    }
}
