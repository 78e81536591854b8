/*
 * Checks BatakRules' play legality and trick winner, with spades as trump: follow suit, overtake,
 * trump and overtrump when void, and no trump lead before trump is broken when the kozKesilmeli
 * flag is on. Cards are written as short strings and parsed by cards. canPlay asks both the tap
 * check and the auto-drop check and fails the test if they disagree.
 */
package com.obrilio.batak.gameplay;

import android.content.Context;

import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class BatakRulesTest {
    private static final int TRUMP = IskambilModel.SPADE;

    /** "H10 SA C3": suit letter C, D, S or H and number 2..14 or J, Q, K, A; each card's turn is its position. */
    public static ArrayList<IskambilModel> cards(String text) {
        ArrayList<IskambilModel> list = new ArrayList<>();
        for (String s : text.split(" ")) {
            if (s.isEmpty()) {
                continue;
            }
            IskambilModel card = new IskambilModel();
            // The suit is the letter's index in "CDSH", and J, Q, K, A become 11 to 14, so "SA"
            // gives type 2, number 14 and "H10" gives type 3, number 10.
            card.type = "CDSH".indexOf(s.charAt(0));
            String n = s.substring(1);
            card.number = "JQKA".contains(n) ? 11 + "JQKA".indexOf(n) : Integer.parseInt(n);
            card.turn = list.size();
            list.add(card);
        }
        return list;
    }

    /** Asks both rule checks, as a tap and as the auto-drop shading do, and requires them to agree. */
    private static boolean canPlay(String card, String table, String hand, String played, boolean kozKesilmeli) {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<IskambilModel> handCards = cards(hand);
        // The touched card is the hand card at the index of its text, so the string must match a
        // hand entry exactly.
        IskambilModel touched = handCards.get(Arrays.asList(hand.split(" ")).indexOf(card));
        boolean rule = BatakRules.tryCanUseThisCard(context, 1, TRUMP, cards(table), touched, handCards,
                cards(played), 0, 0, kozKesilmeli);
        assertEquals(rule, BatakRules.tryCanUseThisCardForAutoDrop(context, 1, TRUMP, cards(table), touched, handCards,
                cards(played), 0, 0, kozKesilmeli));
        return rule;
    }

    private static boolean canPlay(String card, String table, String hand) {
        return canPlay(card, table, hand, "", false);
    }

    @Test
    public void aPlayerHoldingTheLedSuitMustFollowIt() {
        assertTrue(canPlay("H12", "H10", "H12 C3 S4"));
        assertFalse(canPlay("C3", "H10", "H12 C3 S4"));
        assertFalse(canPlay("S4", "H10", "H12 C3 S4"));
    }

    @Test
    public void aFollowerMustOvertakeTheHighestCardWhenHeCan() {
        // Against H10 H4, holding H12 forces the overtake, so H5 is refused; when H9 is the best
        // heart nothing beats H10, and H5 is allowed.
        assertFalse(canPlay("H5", "H10 H4", "H12 H5 C3"));
        assertTrue(canPlay("H5", "H10 H4", "H9 H5 C3"));
        assertFalse(canPlay("S5", "S10", "S12 S5"));
        assertTrue(canPlay("S12", "S10", "S12 S5"));
        // Once the trick is trumped with S2, no heart can win it, so a low heart is allowed.
        assertTrue(canPlay("H5", "H10 S2", "H12 H5"));
    }

    @Test
    public void aPlayerVoidInTheLedSuitMustTrumpAndOvertrumpWhenHeCan() {
        assertTrue(canPlay("S5", "H10", "S5 C3"));
        assertFalse(canPlay("C3", "H10", "S5 C3"));
        // Void in hearts over a trick already trumped with S9: S12 must overtrump, but when S5 is
        // the only trump held, the lower trump is still allowed.
        assertFalse(canPlay("S5", "H10 S9", "S12 S5 C3"));
        assertTrue(canPlay("S12", "H10 S9", "S12 S5 C3"));
        assertTrue(canPlay("S5", "H10 S9", "S5 C3"));
        assertTrue(canPlay("C3", "H10", "C3 D4"));
        assertTrue(canPlay("H3", "S10", "H3 C4"));
    }

    @Test
    public void withKozKesilmeliTrumpIsNotLedBeforeItIsBroken() {
        // Leading with kozKesilmeli on: while only hearts have been played, S12 is refused when a
        // heart is held; a played S9, or a hand of only trumps, allows it.
        assertFalse(canPlay("S12", "", "S12 H3", "H4 H9", true));
        assertTrue(canPlay("H3", "", "S12 H3", "H4 H9", true));
        assertTrue(canPlay("S12", "", "S12 H3", "H4 S9", true));
        assertTrue(canPlay("S12", "", "S12 S3", "", true));
        assertTrue(canPlay("S12", "", "S12 H3", "", false));
        ArrayList<IskambilModel> buried = cards("S9");
        buried.get(0).isDroppedCard = true;
        // A played trump marked isDroppedCard does not count as breaking trump for the auto-drop
        // check.
        assertFalse(BatakRules.tryCanUseThisCardForAutoDrop(RuntimeEnvironment.getApplication(), 1, TRUMP,
                new ArrayList<>(), cards("S12").get(0), cards("S12 H3"), buried, 0, 0, true));
    }

    @Test
    public void theHighestTrumpOrElseTheHighestCardOfTheLedSuitTakesTheTrick() {
        ArrayList<IskambilModel> trick = cards("H10 HA S2 H3");
        // Seats that played H10, HA, S2 and H3; seat 0's S2 is the only trump and takes the trick.
        int[] seats = {2, 3, 0, 1};
        for (int i = 0; i < 4; i++) {
            trick.get(i).turn = seats[i];
        }
        ArrayList<Player> players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            players.add(new Player(RuntimeEnvironment.getApplication(), null, i));
        }
        assertEquals(0, BatakRules.whoWinsTheHand(TRUMP, trick, players));
        assertTrue(players.get(0).getCardsCounts().get(IskambilModel.HEART).canDropTrumpCard);

        // With S2 turned into the ace of diamonds and H3 into the queen of hearts, no trump is on
        // the table, so seat 3's HA, the highest of the led suit, wins over the off-suit ace.
        trick.get(2).type = IskambilModel.DIAMOND;
        trick.get(2).number = 14;
        trick.get(3).number = 12;
        assertEquals(3, BatakRules.whoWinsTheHand(TRUMP, trick));
    }
}
