/*
 * Turns a hand of IskambilModel cards into a bid. It counts cards per type, takes the type with
 * the most cards, and scores that hand with weighted counts of numbers 11 to 14, both inside that
 * type and among the other cards. The public hopeHowManyHandYouCanWin overloads share private
 * helpers that only read the given list and build new lists or counts from it. Two overloads
 * return 0 to pass, 13 as a ceiling, or one more than currentBid. The list-only overload scores
 * type 2 and returns a rounded count. No state is kept between calls.
 */
package com.obrilio.batak.gameplay;

import com.obrilio.batak.model.IskambilModel;

import java.util.ArrayList;
import java.util.Random;

public class BidSelectionAI {

    /**
     * Size of the per-type counts array, so every card type must be in 0..3 or the increment in
     * cardCountsInOneCardType throws an index error.
     */
    private final static int TOTAL_CARD_TYPE = 4;

    /**
     * Tallies cards per type by using the type as an array index, e.g. types [0,2,2,3] give
     * {1,0,2,1}; an empty list gives all zeros.
     */
    public static int[] cardCountsInOneCardType(ArrayList<IskambilModel> cards) {

        int[] cardCountsInOneCardType = new int[TOTAL_CARD_TYPE];

        for (int i = 0; i < cards.size(); i++) {
            IskambilModel iskambilModel = cards.get(i);
            int type = iskambilModel.type;
            cardCountsInOneCardType[type] += 1;
        }

        return cardCountsInOneCardType;
    }

    // get all cards of the selected card type
    private static ArrayList<IskambilModel> getCardTypeFromCards(int selectedCardType, ArrayList<IskambilModel> cards) {

        ArrayList<IskambilModel> selectedCards = new ArrayList<>();

        for (int i = 0; i < cards.size(); i++) {

            IskambilModel iskambilModel = cards.get(i);
            int type = iskambilModel.type;

            if (type == selectedCardType) {
                selectedCards.add(iskambilModel);
            }
        }

        return selectedCards;
    }

    // remove all cards from selected card type
    private static ArrayList<IskambilModel> removeSelectedCardTypeFromCards(int selectedCardType, ArrayList<IskambilModel> cards) {

        ArrayList<IskambilModel> selectedCards = new ArrayList<>();

        for (int i = 0; i < cards.size(); i++) {

            IskambilModel iskambilModel = cards.get(i);
            int type = iskambilModel.type;

            if (type != selectedCardType) {
                selectedCards.add(iskambilModel);
            }
        }

        return selectedCards;
    }

    // get card count in same card number. Example: all 14 cards
    private static int getCountInSameCardNumber(int selectedCardNumber, ArrayList<IskambilModel> cards) {

        int count = 0;

        for (int i = 0; i < cards.size(); i++) {
            int number = cards.get(i).number;

            if (selectedCardNumber == number) {
                count++;
            }
        }

        return count;
    }

    /**
     * Starts from 0, so an empty or all-zero array yields 0, which the callers then treat as a
     * hand too short to bid.
     */
    private static int getMax(int[] typeCounts) {

        int max = 0;
        for (int i = 0; i < typeCounts.length; i++) {
            if (typeCounts[i] > max) {
                max = typeCounts[i];
            }
        }

        return max;
    }

    // random number in [min, max)
    private static int getRandomInt(int min, int max) {

        // A new Random is made on each call; max must exceed min because nextInt rejects a bound
        // that is not positive.
        Random rand = new Random();

        int randomNumber = rand.nextInt(max - min) + min;

        return randomNumber;
    }

    /**
     * The strict comparison keeps the first type on ties, e.g. {3,5,5,0} gives 1; all zeros gives
     * type 0.
     */
    public static int getTypeWhichIsMaxCount(int[] typeCounts) {

        int maxTypeCount = 0;
        int type = 0;
        for (int i = 0; i < typeCounts.length; i++) {
            if (typeCounts[i] > maxTypeCount) {
                maxTypeCount = typeCounts[i];
                type = i;
            }
        }

        return type;
    }

    public static int hopeHowManyHandYouCanWin(int currentBid, ArrayList<IskambilModel> iskambilModels, int biddingMode) {

        int[] typeCounts = cardCountsInOneCardType(iskambilModels);

        int max = getMax(typeCounts);

        // A hand whose longest type has fewer than four cards always passes.
        if (max < 4) return 0;

        int typeWhichIsMaxCount = getTypeWhichIsMaxCount(typeCounts);

        ArrayList<IskambilModel> oneTypeCards = getCardTypeFromCards(typeWhichIsMaxCount, iskambilModels);

        ArrayList<IskambilModel> someRivalCards = removeSelectedCardTypeFromCards(typeWhichIsMaxCount, iskambilModels);

        float jack = getCountInSameCardNumber(11, oneTypeCards);
        float queen = getCountInSameCardNumber(12, oneTypeCards);
        float king = getCountInSameCardNumber(13, oneTypeCards);
        float asCount = getCountInSameCardNumber(14, oneTypeCards);

        // Unlike the turn-based overload, a jack alone in the chosen type is not enough to keep
        // bidding.
        if ((asCount + king + queen) == 0) {
            return 0;
        }

        int asOnAnotherCard = getCountInSameCardNumber(14, someRivalCards);
        int kingOnAnotherCard = getCountInSameCardNumber(13, someRivalCards);
        int queenOnAnotherCard = getCountInSameCardNumber(12, someRivalCards);
        int jackOnAnotherCard = getCountInSameCardNumber(11, someRivalCards);

        float total;

        // the 0.75 penalty makes the AI avoid bidding in general
        if (biddingMode == 0) {
            // Worked example: max 5, an ace and a king in the type (1 + 0.75 = 1.75), one ace
            // elsewhere gives 5 - 0.75 + 1 - 0.75 = 4.5; mode 1 adds 2 instead and gives 7.25.
            total = max - (2.5f - (jack * 0.25f + queen * 0.5f + king * 0.75f + asCount)) + asOnAnotherCard
                    + kingOnAnotherCard * 0.6f + queenOnAnotherCard * 0.3f - 0.75f;
        } else if (biddingMode == 1) {
            total = max - (2.5f - (jack * 0.25f + queen * 0.5f + king * 0.75f + asCount)) + asOnAnotherCard
                    + kingOnAnotherCard * 0.6f + queenOnAnotherCard * 0.3f + 2f;
        } else {
            // Any mode other than 0 or 1 uses a 2.8 baseline and larger jack and queen weights,
            // also counts jacks outside the type, and scales the sum by 1.15 before subtracting
            // 0.75.
            total = (max - (2.8f - (jack * 0.4f + queen * 0.6f + king * 0.8f + asCount)) + asOnAnotherCard
                    + kingOnAnotherCard * 0.8f + queenOnAnotherCard * 0.6f + jackOnAnotherCard * 0.4f)
                    * 1.15f - 0.75f;
        }

        // The return raises the current bid by only one, not up to total. With total 4.5, a
        // currentBid of 4 gives 5, while a currentBid of 5 passes.
        if (total <= currentBid) {
            return 0;
        }
        else {

            // A total of 13 or more jumps straight to 13 rather than raising by one.
            if (total >= 13) {
                return 13;
            } else {
                return (currentBid + 1);
            }
        }
    }

    /**
     * Scores the hand like biddingMode 1, but with no jack counted outside the type. Here any
     * jack, queen, king or ace in the longest type keeps the hand in play.
     */
    public static int hopeHowManyHandYouCanWin(int turn, boolean partnerHaveAnnounce, int currentBid, ArrayList<IskambilModel> iskambilModels) {

        int[] typeCounts = cardCountsInOneCardType(iskambilModels);

        int max = getMax(typeCounts);

        if (max < 4) return 0;

        int typeWhichIsMaxCount = getTypeWhichIsMaxCount(typeCounts);

        ArrayList<IskambilModel> oneTypeCards = getCardTypeFromCards(typeWhichIsMaxCount, iskambilModels);

        ArrayList<IskambilModel> someRivalCards = removeSelectedCardTypeFromCards(typeWhichIsMaxCount, iskambilModels);

        float jack = getCountInSameCardNumber(11, oneTypeCards);
        float queen = getCountInSameCardNumber(12, oneTypeCards);
        float king = getCountInSameCardNumber(13, oneTypeCards);
        float asCount = getCountInSameCardNumber(14, oneTypeCards);

        if ((asCount + king + queen + jack) == 0) {
            return 0;
        }

        // todo diger kartlara da deger atanabilir
        float total = max - (2.5f - (jack * 0.25f + queen * 0.5f + king * 0.75f + asCount))
                + getCountInSameCardNumber(14, someRivalCards)
                + getCountInSameCardNumber(13, someRivalCards) * 0.6f
                + getCountInSameCardNumber(12, someRivalCards) * 0.3f + 2f;

        // Yields 0, 1 or 2. It is drawn before the pass check, so one draw happens on every call
        // that gets past the early returns.
        int randomInt = getRandomInt(0, 3);

        if (total <= currentBid) {
            return 0;
        }
        else {

            // when the partner has announced, usually pass
            if (total >= 13) {
                // For seat 2 with a partner who announced, this passes whenever randomInt is
                // 1 or 2, about two times in three.
                if (turn == 2 && partnerHaveAnnounce && randomInt != 0) {
                    return 0;
                }
                return 13;
            } else {
                // The same random pass for seat 2 applies below 13, so a partner's announcement
                // can stop a plain one-step raise too.
                if (turn == 2 && partnerHaveAnnounce && randomInt != 0) {
                    return 0;
                }
                return (currentBid + 1);
            }
        }
    }

    /**
     * Always scores type 2, however short it is, and has no early pass for a short hand.
     */
    public static int hopeHowManyHandYouCanWin(ArrayList<IskambilModel> iskambilModels) {

        ArrayList<IskambilModel> oneTypeCards = getCardTypeFromCards(2, iskambilModels);

        int typeCount = oneTypeCards.size();

        ArrayList<IskambilModel> someRivalCards = removeSelectedCardTypeFromCards(2, iskambilModels);

        float jack = getCountInSameCardNumber(11, oneTypeCards);
        float queen = getCountInSameCardNumber(12, oneTypeCards);
        float king = getCountInSameCardNumber(13, oneTypeCards);
        float asCount = getCountInSameCardNumber(14, oneTypeCards);

        int asOnAnotherCard = getCountInSameCardNumber(14, someRivalCards);
        int kingOnAnotherCard = getCountInSameCardNumber(13, someRivalCards);

        // Uses a 2.0 baseline with no added bonus, so a short type 2 can make the total negative.
        // For example, type 2 with no cards and nothing elsewhere gives 0 - 2.0 = -2.
        float total = typeCount - (2.0f - (0.25f * jack + 0.5f * queen + 0.75f * king + asCount)) + asOnAnotherCard
                + kingOnAnotherCard * 0.6f + getCountInSameCardNumber(12, someRivalCards) * 0.3f;

        // Negative totals fall back to counting top cards. A total of exactly 0 skips both blocks,
        // and Math.round returns 0.
        if (total < 0) {
            if (asCount == 1 && king == 1 && queen == 1 && jack == 1) {
                return 4;
            }
            if (asCount == 1 && king == 1 && queen == 1) {
                return 3;
            }
            if (asCount == 1 && king == 1) {
                return 2;
            }
            if (asCount == 1) {
                return 1;
            }
            // Returns the number of aces held outside type 2, so two such aces give 2.
            if (asOnAnotherCard > 0) {
                return asOnAnotherCard;
            }
            if (kingOnAnotherCard > 0) {
                return 1;
            }
            return 0;
        }

        // A total strictly between 0 and 1 never returns less than 1.
        if (total > 0 && total < 1) {
            if (asCount == 1 && king == 1 && queen == 1 && jack == 1) {
                return 4;
            }
            if (asCount == 1 && king == 1 && queen == 1) {
                return 3;
            }
            if (asCount == 1 && king == 1) {
                return 2;
            }
            return 1;
        }

        // Math.round on a float rounds half up to an int, e.g. 2.5 gives 3 and 2.4 gives 2.
        return Math.round(total);
    }
}
