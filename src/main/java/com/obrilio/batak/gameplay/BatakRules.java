/*
 * Decides card legality and trick winners as static helpers over lists of IskambilModel, whose
 * type and number are compared as plain ints. tryCanUseThisCard and tryCanUseThisCardForAutoDrop
 * run the same decision tree on the table, the touched card and the player's hand. Only the first
 * warns through showToastIfOwnPlayer when it refuses a card. whoWinsTheHand picks the winning turn
 * of the cards on the table, and its overload that takes players also marks them through
 * Player.setPlayerCardCountVisible. No state is kept between calls.
 */
package com.obrilio.batak.gameplay;

import android.content.Context;

import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.Utils;

import java.util.ArrayList;

public class BatakRules {

    /**
     * Returns the highest number among cards of cardType, or 0 when none match or the list is
     * empty. Callers compare against it, so any number above 0 beats an empty result.
     */
    public static int getMaxNumber(int cardType, ArrayList<IskambilModel> dropCardList) {

        int max = 0;
        for (int i = 0; i < dropCardList.size(); i++) {
            IskambilModel iskambilModel = dropCardList.get(i);
            if (iskambilModel.type == cardType) {
                if (iskambilModel.number > max) {
                    max = iskambilModel.number;
                }
            }
        }

        return max;
    }

    /**
     * True as soon as one card of cardType has a number strictly above droppedNumber; an equal
     * number does not count, and an empty list gives false.
     */
    private static boolean hasBigNumberInHand(int droppedNumber, int cardType,
                                              ArrayList<IskambilModel> cardList) {

        boolean hasBigger = false;
        for (int i = 0; i < cardList.size(); i++) {
            IskambilModel iskambilModel = cardList.get(i);
            if (cardType == iskambilModel.type) {
                if (droppedNumber < iskambilModel.number) {
                    hasBigger = true;
                    break;
                }
            }
        }

        return hasBigger;
    }

    /**
     * Mirror of hasBigNumberInHand: true when one card of cardType has a number strictly below
     * droppedNumber.
     */
    private static boolean hasSmallNumberInHand(int droppedNumber, int cardType,
                                                ArrayList<IskambilModel> cardList) {

        boolean hasSmaller = false;
        for (int i = 0; i < cardList.size(); i++) {
            IskambilModel iskambilModel = cardList.get(i);
            if (cardType == iskambilModel.type) {
                if (droppedNumber > iskambilModel.number) {
                    hasSmaller = true;
                    break;
                }
            }
        }

        return hasSmaller;
    }

    /**
     * Checks type only and counts cards flagged isDroppedCard too; hasThisTypeCardInArray is the
     * variant that skips them.
     */
    private static boolean hasThisCardType(int cardType, ArrayList<IskambilModel> cardList) {

        boolean hasType = false;
        for (int i = 0; i < cardList.size(); i++) {
            IskambilModel iskambilModel = cardList.get(i);
            if (cardType == iskambilModel.type) {
                hasType = true;
                break;
            }
        }

        return hasType;
    }

    /**
     * Like hasThisCardType, but it ignores cards whose isDroppedCard is set. It is used with the
     * other players' cards when deciding whether trump may be led.
     */
    public static boolean hasThisTypeCardInArray(int cardType, ArrayList<IskambilModel> cardList) {

        boolean hasCardType = false;
        for (int i = 0; i < cardList.size(); i++) {
            IskambilModel iskambilModel = cardList.get(i);
            if (cardType == iskambilModel.type && !iskambilModel.isDroppedCard) {
                hasCardType = true;
                break;
            }
        }

        return hasCardType;
    }

    /**
     * Counts trump cards numbered 12, 13 or 14 and is true only for exactly three. A list yielding
     * four such cards, e.g. one with a repeated 14, gives false.
     */
    private static boolean hasThreeBigTrumpCard(int trumpCardType, ArrayList<IskambilModel> cardList) {

        int counter = 0;

        for (int i = 0; i < cardList.size(); i++) {
            IskambilModel iskambilModel = cardList.get(i);

            if (iskambilModel.type == trumpCardType) {

                if (iskambilModel.number == 14 || iskambilModel.number == 13 || iskambilModel.number == 12) {
                    counter = counter + 1;
                }
            }
        }

        if (counter == 3) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * An empty list returns true, since no card breaks the rule; any single card of another type
     * makes it false.
     */
    private static boolean isAllCardTrumpCard(int cardType, ArrayList<IskambilModel> cardList) {

        boolean isTrump = true;
        for (int i = 0; i < cardList.size(); i++) {
            IskambilModel iskambilModel = cardList.get(i);
            if (cardType != iskambilModel.type) {
                isTrump = false;
                break;
            }
        }

        return isTrump;
    }

    /**
     * Toasts and vibrates only in these cases: game modes 0, 2 or 3 with turn 0, game mode 1
     * with whoBid 0 and turn 0 or 2, or game mode 1 with whoBid neither 0 nor 2 and
     * turn 0. All other combinations stay silent.
     */
    private static void showToastIfOwnPlayer(Context context, String message, int gameMode, int turn,
                                             int whoBid) {
        if ((gameMode == BaseBatakGame.SINGLE_MODE || gameMode == BaseBatakGame.KOZ_MACA
                || gameMode == BaseBatakGame.GOMMELI_MODE) && turn == 0) {
            BaseActivity.showToast(context, message, BaseActivity.ALERT);

            if (PreferencesUtils.getPreferredVibration(context)) {
                Utils.vibrate(context);
            }
        } else if (gameMode == BaseBatakGame.ESLI_MODE && whoBid == 0
                && (turn == 0 || turn == 2)) {
            BaseActivity.showToast(context, message, BaseActivity.ALERT);

            if (PreferencesUtils.getPreferredVibration(context)) {
                Utils.vibrate(context);
            }
        } else if (gameMode == BaseBatakGame.ESLI_MODE && whoBid != 2
                && whoBid != 0 && turn == 0) {
            BaseActivity.showToast(context, message, BaseActivity.ALERT);

            if (PreferencesUtils.getPreferredVibration(context)) {
                Utils.vibrate(context);
            }
        }
    }

    /**
     * Returns true when touchedCard, which must be non-null, may be played. A null or empty
     * tableCards means the player leads; otherwise the first table card sets the led type. The
     * player must match the led type if possible, and must beat the highest led card when able on
     * a trump lead or an untrumped lead. A player void in the led type must play trump if held,
     * and must overtrump a trump already down when able. Each refusal first calls
     * showToastIfOwnPlayer. Example: with S led and a 10 on top, touching S 7 while holding S 12
     * returns false.
     */
    public static boolean tryCanUseThisCard(Context context, int turn, int trumpCardType,
                                            ArrayList<IskambilModel> tableCards, IskambilModel touchedCard, ArrayList<IskambilModel> cardListOfPlayer,
                                            ArrayList<IskambilModel> cardListOfOtherPlayers, int gameMode, int whoBid, boolean kozKesilmeli) {

        if (tableCards != null && tableCards.size() != 0) {

            int cardTypePlacedOnTable = tableCards.get(0).type;

            int maxNumber = getMaxNumber(cardTypePlacedOnTable, tableCards);

            // maxNumber counts only cards of the led type, so a trump on the table does not raise
            // it.
            if (touchedCard.type == cardTypePlacedOnTable) { // tabloaktaki
                // kart
                // türü

                if (cardTypePlacedOnTable == trumpCardType) { // tabloak
                    // koz ise;
                    // tabloak koz
                    // kart
                    if (touchedCard.number > maxNumber) {
                        return true;
                    }

                    else if (hasBigNumberInHand(maxNumber, touchedCard.type, cardListOfPlayer)) {
                        showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage), gameMode,
                                turn, whoBid);
                        return false;

                    }

                    else {
                        return true;
                    }
                } else { // tabloak koz değil;

                    // Once a trump lies on a non-trump lead, any card of the led type is accepted
                    // without having to beat maxNumber.
                    if (hasThisCardType(trumpCardType, tableCards)) {
                        return true;
                    }

                    if (touchedCard.number > maxNumber) {
                        return true;
                    }

                    else if (hasBigNumberInHand(maxNumber, touchedCard.type, cardListOfPlayer)) {
                        showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage), gameMode,
                                turn, whoBid);
                        return false;

                    }
                    return true;
                }
            } else { // tabloaktaki kart türü ile elimizdeki kart türü aynı
                // değil
                if (hasThisCardType(cardTypePlacedOnTable, cardListOfPlayer)) {
                    showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage), gameMode,
                            turn, whoBid);
                    return false;
                } else { // elimizde olmayanlar
                    // The player is void in the led type here, and on a trump lead any card may be
                    // discarded.
                    if (cardTypePlacedOnTable == trumpCardType) {
                        return true;
                    } else {
                        if (touchedCard.type == trumpCardType) {

                            // A first trump on a non-trump lead is always accepted. With a trump
                            // already down, maxNumber is recomputed over trump cards, so the
                            // player must overtrump when the hand allows.
                            if (!hasThisCardType(trumpCardType, tableCards)) {
                                return true;
                            }

                            maxNumber = getMaxNumber(trumpCardType, tableCards);
                            if (touchedCard.number > maxNumber) {
                                return true;
                            }

                            else if (hasBigNumberInHand(maxNumber, trumpCardType, cardListOfPlayer)) {
                                showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage),
                                        gameMode, turn, whoBid);
                                return false;

                            }
                            return true;

                        } else { // koz olmayan diğer kartlar
                            // A player void in the led type who still holds trump is refused a
                            // non-trump discard.
                            if (hasThisCardType(trumpCardType, cardListOfPlayer)) {
                                showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage),
                                        gameMode, turn, whoBid);
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }


        } else {

            // kart birinci gidiyorsa
            if (kozKesilmeli) {
                // With kozKesilmeli set, a trump lead is accepted only if the whole hand is trump,
                // or if some card in cardListOfOtherPlayers is trump and not flagged
                // isDroppedCard. Non-trump leads are always accepted, and without kozKesilmeli any
                // card may lead.
                if (touchedCard.type == trumpCardType) {
                    if (isAllCardTrumpCard(trumpCardType, cardListOfPlayer)
                            || hasThisTypeCardInArray(trumpCardType, cardListOfOtherPlayers)) {
                        return true;
                    } else {
                        showToastIfOwnPlayer(context, context.getString(R.string.canNotDropTrumpMessage),
                                gameMode, turn, whoBid);
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }


        }

    }

    /**
     * Runs the same decision tree as tryCanUseThisCard, branch for branch, but returns with no
     * toast or vibration, and context is never read. A rule change in one method must be made in
     * the other to keep the two matching.
     */
    public static boolean tryCanUseThisCardForAutoDrop(Context context, int turn, int trumpCardType,
                                                       ArrayList<IskambilModel> tableCards, IskambilModel touchedCard, ArrayList<IskambilModel> cardListOfPlayer,
                                                       ArrayList<IskambilModel> cardListOfOtherPlayers, int gameMode, int whoBid, boolean kozKesilmeli) {

        if (tableCards != null && tableCards.size() != 0) {

            int cardTypePlacedOnTable = tableCards.get(0).type;

            int maxNumber = getMaxNumber(cardTypePlacedOnTable, tableCards);

            if (touchedCard.type == cardTypePlacedOnTable) { // tabloaktaki
                // kart
                // türü

                if (cardTypePlacedOnTable == trumpCardType) { // tabloak
                    // koz ise;
                    // tabloak koz
                    // kart
                    if (touchedCard.number > maxNumber) {
                        return true;
                    }

                    else if (hasBigNumberInHand(maxNumber, touchedCard.type, cardListOfPlayer)) {
                        return false;

                    }

                    else {
                        return true;
                    }
                } else { // tabloak koz değil;

                    if (hasThisCardType(trumpCardType, tableCards)) {
                        return true;
                    }

                    if (touchedCard.number > maxNumber) {
                        return true;
                    }

                    else if (hasBigNumberInHand(maxNumber, touchedCard.type, cardListOfPlayer)) {
                        return false;

                    }
                    return true;
                }
            } else { // tabloaktaki kart türü ile elimizdeki kart türü aynı
                // değil
                if (hasThisCardType(cardTypePlacedOnTable, cardListOfPlayer)) {
                    return false;
                } else { // elimizde olmayanlar
                    if (cardTypePlacedOnTable == trumpCardType) {
                        return true;
                    } else {
                        if (touchedCard.type == trumpCardType) {

                            if (!hasThisCardType(trumpCardType, tableCards)) {
                                return true;
                            }

                            maxNumber = getMaxNumber(trumpCardType, tableCards);
                            if (touchedCard.number > maxNumber) {
                                return true;
                            }

                            else if (hasBigNumberInHand(maxNumber, trumpCardType, cardListOfPlayer)) {
                                return false;

                            }
                            return true;

                        } else { // koz olmayan diğer kartlar
                            if (hasThisCardType(trumpCardType, cardListOfPlayer)) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {

            // kart birinci gidiyorsa
            if (kozKesilmeli) {
                if (touchedCard.type == trumpCardType) {
                    if (isAllCardTrumpCard(trumpCardType, cardListOfPlayer)
                            || hasThisTypeCardInArray(trumpCardType, cardListOfOtherPlayers)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Returns the turn of the winning card: the highest trump if any trump was played, otherwise
     * the highest card of the type led first. droppedCards must be non-empty, because get(0) is
     * read first. On equal numbers the earlier card keeps the win, since only a strictly greater
     * number replaces it. Example: with trump H, the cards S10 by turn 1, H5 by turn 2 and S14 by
     * turn 3 give turn 2; without H5 they give turn 3.
     */
    public static int whoWinsTheHand(int trumpCardType, ArrayList<IskambilModel> droppedCards) {

        int cardTypeDroppedFirstInTableTrarget = droppedCards.get(0).type;

        int topCardTurnOfTrumpCard = -1;
        int topCardTurnOfCardType = -1;

        int topNumberOfTrumpCard = 0;
        int topNumberOfCardType = 0;

        for (int i = 0; i < droppedCards.size(); i++) {

            IskambilModel tableCard = droppedCards.get(i);

            if (tableCard.type == trumpCardType) {

                if (tableCard.number > topNumberOfTrumpCard) {
                    topNumberOfTrumpCard = tableCard.number;
                    topCardTurnOfTrumpCard = tableCard.turn;
                }
            }
        }

        // A value of -1 means no trump card was found, so the led type decides.
        if (topCardTurnOfTrumpCard != -1) {
            return topCardTurnOfTrumpCard;
        } else {
            for (int i = 0; i < droppedCards.size(); i++) {

                IskambilModel tableCard = droppedCards.get(i);

                if (tableCard.type == cardTypeDroppedFirstInTableTrarget) {
                    if (tableCard.number > topNumberOfCardType) {
                        topNumberOfCardType = tableCard.number;
                        topCardTurnOfCardType = tableCard.turn;
                    }
                }

            }

            return topCardTurnOfCardType;
        }

    }

    /**
     * Picks the same winner as the two-argument overload and also marks players, indexed by each
     * card's turn, for a non-trump lead. Players who played trump get
     * setPlayerCardCountVisible(ledType, true). When nobody played trump, players whose card is
     * off the led type get false. A trump lead marks nobody, and neither do off-type non-trump
     * cards in a trick that holds a trump. players needs an entry for every turn value on the
     * table.
     */
    public static int whoWinsTheHand(int trumpCardType, ArrayList<IskambilModel> droppedCards,
                                     ArrayList<Player> players) {

        int cardTypeDroppedFirstInTableTrarget = droppedCards.get(0).type;

        int topCardTurnOfTrumpCard = -1;
        int topCardTurnOfCardType = -1;

        int topNumberOfTrumpCard = 0;
        int topNumberOfCardType = 0;

        for (int i = 0; i < droppedCards.size(); i++) {

            IskambilModel tableCard = droppedCards.get(i);

            if (tableCard.type == trumpCardType) {

                // Trump cards played on a trump lead mark nobody.
                if (cardTypeDroppedFirstInTableTrarget != trumpCardType) {
                    Player droppedCardPlayer = players.get(tableCard.turn);
                    setPlayerDropTrumpCardForThisCard(cardTypeDroppedFirstInTableTrarget, droppedCardPlayer, true);
                }

                if (tableCard.number > topNumberOfTrumpCard) {
                    topNumberOfTrumpCard = tableCard.number;
                    topCardTurnOfTrumpCard = tableCard.turn;
                }
            }
        }

        if (topCardTurnOfTrumpCard != -1) {
            return topCardTurnOfTrumpCard;
        } else {
            for (int i = 0; i < droppedCards.size(); i++) {

                IskambilModel tableCard = droppedCards.get(i);

                if (tableCard.type == cardTypeDroppedFirstInTableTrarget) {
                    if (tableCard.number > topNumberOfCardType) {
                        topNumberOfCardType = tableCard.number;
                        topCardTurnOfCardType = tableCard.turn;
                    }
                } else {
                    // This branch is reached only when no trump was played, so this card is an
                    // off-type non-trump card, and its player is marked with false.
                    Player droppedCardPlayer = players.get(tableCard.turn);
                    setPlayerDropTrumpCardForThisCard(cardTypeDroppedFirstInTableTrarget, droppedCardPlayer, false);
                }

            }

            return topCardTurnOfCardType;
        }

    }

    /**
     * Forwards the led type and the flag unchanged to Player.setPlayerCardCountVisible.
     */
    private static void setPlayerDropTrumpCardForThisCard(int cardTypeInTheHand, Player player,
                                                          boolean isDroppedTrumpCardForThisType) {
        player.setPlayerCardCountVisible(cardTypeInTheHand, isDroppedTrumpCardForThisType);
    }
}
