/*
 * Tests the bidding and card-play AI straight on game objects, without tapping the screen. A free
 * game is built for each mode and dealt many times, and a Chooser plugs in that mode's card
 * selection for every seat. playDeals plays out each hand trick by trick and checks each chosen
 * card with BatakRules' auto-drop rule. The bidding test checks the trump and bid helpers on
 * random hands and on fixed hands.
 */
package com.obrilio.batak.base;

import android.content.Context;

import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static com.obrilio.batak.gameplay.BatakRulesTest.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AiTest {

    /**
     * Returns an index into the seat's own card list, not a card.
     */
    interface Chooser {
        int pick(Context context, int seat, int trump, ArrayList<IskambilModel> table, ArrayList<Player> players,
                 ArrayList<IskambilModel> pool, int whoBid, boolean kozKesilmeli);
    }

    /** Deals with the game and lets the AI play every seat, each card checked against the rules the player's taps go by. */
    private static void playDeals(BaseBatakGame game, Chooser chooser) {
        Context context = game.getContext();
        // Forty deals, so every bidder seat and both values of kozKesilmeli come up several times.
        for (int deal = 0; deal < 40; deal++) {
            game.startNewHand();
            ArrayList<Player> players = game.getPlayers();
            int seats = players.size();
            // The bidder rotates with the deal; with 4 seats, deal 5 gives seat 1.
            int whoBid = deal % seats;
            // kozKesilmeli switches every `seats` deals; with 4 seats, deals 0–3 are true and
            // deals 4–7 false.
            boolean kozKesilmeli = deal / seats % 2 == 0;
            // Trump is the suit the bidder holds most of.
            int trump = BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(players.get(whoBid).getCards()));
            int leader = whoBid;
            // The trick count comes from seat 0's hand size, so every seat must hold as many cards
            // as seat 0.
            for (int trick = players.get(0).getCards().size(); trick > 0; trick--) {
                ArrayList<IskambilModel> table = new ArrayList<>();
                for (int k = 0; k < seats; k++) {
                    int seat = (leader + k) % seats;
                    Player player = players.get(seat);
                    IskambilModel card = player.getCards().get(chooser.pick(context, seat, trump, table, players,
                            game.getAllDroppedCards(), whoBid, kozKesilmeli));
                    assertTrue("deal " + deal + " trick " + trick + " seat " + seat,
                            BatakRules.tryCanUseThisCardForAutoDrop(context, 0, trump, table, card, player.getCards(),
                                    game.getAllDroppedCards(), game.getGameMode(), whoBid, kozKesilmeli));
                    // The card leaves the player's records before the next seat picks, so later
                    // picks and rule checks see the smaller hand.
                    player.removeCardCount(card);
                    player.removeSelectedOwnCard(card);
                    table.add(card);
                }
                // The trick's winner leads the next trick.
                leader = BatakRules.whoWinsTheHand(trump, table, players);
            }
        }
    }

    @Test
    public void theAiNamesItsLongestSuitAsTrumpAndBidsOneAboveTheCurrentBidOrPasses() {
        // Only SINGLE_MODE is used for the bidding checks, on 30 fresh deals.
        BaseBatakGame game = Games.free(BaseBatakGame.SINGLE_MODE);
        for (int deal = 0; deal < 30; deal++) {
            game.startNewHand();
            for (Player player : game.getPlayers()) {
                int[] counts = new int[4];
                for (IskambilModel card : player.getCards()) {
                    counts[card.type]++;
                }
                int trump = BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(player.getCards()));
                // Compares counts, not suits, so a tie for the longest suit passes whichever tied
                // suit is named.
                assertEquals(Arrays.stream(counts).max().getAsInt(), counts[trump]);
                int bid = BidSelectionAI.hopeHowManyHandYouCanWin(4, player.getCards(), 0);
                // At a current bid of 4 and an argument of 0, each dealt hand must either pass (0)
                // or bid one above (5).
                assertTrue(bid == 0 || bid == 5);
            }
        }
        ArrayList<IskambilModel> fiveSpadesAceKingAndAnAce = cards("SA SK S5 S4 S3 HA H2 D2 D3 D4 C2 C3 C4");
        // The same hand bids 5 over 4 but passes when the bid already stands at 5.
        assertEquals(5, BidSelectionAI.hopeHowManyHandYouCanWin(4, fiveSpadesAceKingAndAnAce, 0));
        assertEquals(0, BidSelectionAI.hopeHowManyHandYouCanWin(5, fiveSpadesAceKingAndAnAce, 0));
        // Six clubs with no card above the jack, plus three aces, is not enough to bid over 4.
        assertEquals(0, BidSelectionAI.hopeHowManyHandYouCanWin(4, cards("CJ C9 C8 C7 C6 C5 HA DA SA H2 D2 S2 H3"), 0));
        assertEquals(1, BidSelectionAI.hopeHowManyHandYouCanWin(cards("HA HK HQ HJ H9 H8 H7 H6 S2 D2 D3 C2 C3")));
    }

    @Test
    public void theSinglePlayerAiOnlyPlaysLegalCards() {
        playDeals(Games.free(BaseBatakGame.SINGLE_MODE), (context, seat, trump, table, players, pool, whoBid, koz) ->
                CardSelectionAI.selectBestOne(context, seat, trump, table, players.get(seat).getCards(), pool,
                        BaseBatakGame.SINGLE_MODE, whoBid, players, koz));
    }

    @Test
    public void theThreePlayerAiOnlyPlaysLegalCards() {
        playDeals(Games.free(BaseBatakGame.GOMMELI_MODE), (context, seat, trump, table, players, pool, whoBid, koz) ->
                CardSelectionAI.selectBestOne(context, seat, trump, table, players.get(seat).getCards(), pool,
                        BaseBatakGame.GOMMELI_MODE, whoBid, players, koz));
    }

    @Test
    public void thePartnershipAiOnlyPlaysLegalCards() {
        playDeals(Games.free(BaseBatakGame.ESLI_MODE), (context, seat, trump, table, players, pool, whoBid, koz) -> {
            // The partner sits across the table; for example whoBid 3 gives seat 1.
            int bidderPartner = (whoBid + 2) % 4;
            ArrayList<IskambilModel> myCards = players.get(seat).getCards();
            // The bidding side gets its partner's cards; both defenders get the cards of the
            // bidder's partner.
            if (seat == whoBid || seat == bidderPartner) {
                return CardSelectionAI.selectBestOneForEsli(context, seat, trump, table, myCards,
                        players.get(seat == whoBid ? bidderPartner : whoBid).getCards(), pool, BaseBatakGame.ESLI_MODE,
                        whoBid, players, koz);
            }
            return CardSelectionAI.selectBestOneForEsliAgainist(context, seat, trump, table, myCards,
                    players.get(bidderPartner).getCards(), pool, BaseBatakGame.ESLI_MODE, whoBid, players, koz);
        });
    }
}
