package com.obrilio.batak.gameplay;

import android.content.Context;
import android.util.Log;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.model.CardCount;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class CardSelectionAI {
    public static final int TOTAL_CARD_IN_ONE_PLAYER = 13;

    public static ArrayList<Integer> findSuitableCardsForMe(Context context, int mySelfIndex, int trumpCard, ArrayList<IskambilModel> table,
            ArrayList<IskambilModel> myCards, ArrayList<IskambilModel> cardPool, int gameMode, int bidWinnerIndex, boolean kozKesilmeli) {
        ArrayList<Integer> weights = new ArrayList<>();
        for (int i = 0; i < myCards.size(); i++) {
            // 0 is passed as the seat index here, not mySelfIndex. Weights line up with myCards by
            // index: 1 marks a playable card, -26 an unplayable one.
            if (BatakRules.tryCanUseThisCardForAutoDrop(context, 0, trumpCard, table, myCards.get(i), myCards, cardPool, gameMode, bidWinnerIndex,
                    kozKesilmeli)) {
                weights.add(1);
            } else {
                weights.add(-26);
            }
        }
        return weights;
    }

    /**
     * The result keeps the order of myCards and is empty when none match.
     */
    public static ArrayList<IskambilModel> getAllCardsInThisType(int cardType, ArrayList<IskambilModel> myCards) {
        ArrayList<IskambilModel> cards = new ArrayList<>();
        for (int i = 0; i < myCards.size(); i++) {
            if (cardType == myCards.get(i).type) {
                cards.add(myCards.get(i));
            }
        }
        return cards;
    }

    /**
     * Cards of this type with a strictly lower number are counted; equal numbers are not.
     */
    public static int getSmallNumberCountInAllCards(int number, int type, ArrayList<IskambilModel> myCards) {
        int count = 0;
        for (int i = 0; i < myCards.size(); i++) {
            if (type == myCards.get(i).type && number > myCards.get(i).number) {
                count++;
            }
        }
        return count;
    }

    /**
     * Cards of this type with a strictly higher number are counted; equal numbers are not.
     */
    public static int getBigNumberCountInAllCards(int number, int type, ArrayList<IskambilModel> myCards) {
        int count = 0;
        for (int i = 0; i < myCards.size(); i++) {
            if (type == myCards.get(i).type && number < myCards.get(i).number) {
                count++;
            }
        }
        return count;
    }

    public static ArrayList<IskambilModel> getCompetitorDroppedCardsForGommeliBatak(int trumpCard, ArrayList<IskambilModel> cards) {
        // This sorts the caller's list in place, so callers see the new order afterwards.
        Collections.sort(cards, new BaseBatakGame.SortSmallToBigNumberComparator());
        ArrayList<IskambilModel> droppedCards = new ArrayList<>();
        int trumpIndex = 0;
        // drop the four smallest non-trump cards, filling up with the smallest trumps if needed
        for (int i = 0; i < cards.size() && droppedCards.size() != 4; i++) {
            if (cards.get(i).type != trumpCard) {
                droppedCards.add(cards.get(i));
            }
        }
        // This pass walks the same sorted list from the start again, so trumps fill the remaining
        // slots lowest first. With fewer than 4 cards in total, fewer than 4 come back.
        if (droppedCards.size() < 4) {
            for (; trumpIndex < cards.size() && droppedCards.size() != 4; trumpIndex++) {
                if (cards.get(trumpIndex).type == trumpCard) {
                    droppedCards.add(cards.get(trumpIndex));
                }
            }
        }
        return droppedCards;
    }

    public static ArrayList<IskambilModel> getCompetitorNewCardsForGommeliDroppedCards(ArrayList<IskambilModel> droppedCards,
            ArrayList<IskambilModel> myCards, ArrayList<IskambilModel> newCards) {
        // This sorts the caller's newCards list in place.
        Collections.sort(newCards, new BaseBatakGame.SortBigToSmallNumberComparator());
        // Only the first card in myCards with the same number and type is removed. A dropped card
        // that isn't in myCards is passed over silently.
        for (int i = 0; i < droppedCards.size(); i++) {
            IskambilModel dropped = droppedCards.get(i);
            for (int j = 0; j < myCards.size(); j++) {
                IskambilModel card = myCards.get(j);
                if (card.number == dropped.number && card.type == dropped.type) {
                    myCards.remove(j);
                    break;
                }
            }
        }
        // New cards are added only after the removals, so a new card equal to a dropped one is not
        // removed again. myCards is changed in place and returned as the same list, with newCards
        // appended at the end in the order the sort just gave them.
        myCards.addAll(newCards);
        return myCards;
    }

    public static boolean hasBigCardInAllCards(ArrayList<IskambilModel> myCards, ArrayList<IskambilModel> cardPool) {
        boolean hasBig = false;
        for (int i = 0; i < myCards.size(); i++) {
            IskambilModel c = myCards.get(i);
            // This is true as soon as any card in myCards is the highest left of its type,
            // counting only cardPool. An empty myCards gives false.
            if (14 - (c.number + getBigNumberCountInAllCards(c.number, c.type, cardPool)) == 0) {
                hasBig = true;
                return hasBig;
            }
        }
        return hasBig;
    }

    public static boolean hasBigCardInAllCards(ArrayList<IskambilModel> myCards, ArrayList<IskambilModel> cardPool1, ArrayList<IskambilModel> cardPool2) {
        boolean hasBig = false;
        for (int i = 0; i < myCards.size(); i++) {
            IskambilModel c = myCards.get(i);
            // This is the same test, but higher cards are counted in both pools. A card is top
            // only if every higher one of its type appears in one of them.
            if (14 - (c.number + getBigNumberCountInAllCards(c.number, c.type, cardPool1) + getBigNumberCountInAllCards(c.number, c.type, cardPool2)) == 0) {
                hasBig = true;
                break;
            }
        }
        return hasBig;
    }

    private static boolean isAnyPlayerCanDropTrumpCardForThisCard(ArrayList<Player> players, int playerIndex, int type, int trumps) {
        // A trump lead can't be trumped, so the answer is always false for the trump type.
        if (trumps == type) {
            return false;
        }
        boolean any = false;
        for (int i = 0; i < players.size(); i++) {
            if (i != playerIndex) {
                Player p = players.get(i);
                if (p.getCardsCounts().containsKey(type)) {
                    CardCount value = p.getCardsCounts().get(type);
                    // A player counts only when the recorded count for this type is 0 and
                    // canDropTrumpCard is set. Players with no entry for the type are skipped.
                    if (value.count == 0 && value.canDropTrumpCard) {
                        any = true;
                    }
                }
            }
        }
        return any;
    }

    // Every playable card gets a weight, unplayable ones get -26; the index of the highest weight is returned.
    public static int selectBestOne(Context context, int mySelfIndex, int trumpCard, ArrayList<IskambilModel> table, ArrayList<IskambilModel> myCards,
            ArrayList<IskambilModel> cardPool, int gameMode, int bidWinnerIndex, ArrayList<Player> players, boolean kozKesilmeli) {

        // The returned index points into myCards. When no card is playable, it is 0.
        ArrayList<Integer> weights = new ArrayList<>();
        int randomChoice;
        int tablePlayerNumber;
        if (table != null && table.size() > 0) {
            tablePlayerNumber = table.size();
            if (tablePlayerNumber == 1) {
                // getRandomInt(0, 2) yields 0 or 1, and (0, 3) yields 0, 1 or 2. So randomChoice
                // != 0 holds about half the time with one card down, and two thirds of the time
                // with two cards down in a four-player game.
                randomChoice = getRandomInt(0, 2);
            } else if (tablePlayerNumber == 2 && players.size() == 4) {
                randomChoice = getRandomInt(0, 3);
            } else {
                randomChoice = 0;
            }
        } else {
            tablePlayerNumber = 0;
            randomChoice = 0;
        }
        for (int i = 0; i < myCards.size(); i++) {
            IskambilModel c = myCards.get(i);
            if (BatakRules.tryCanUseThisCard(context, mySelfIndex, trumpCard, table, c, myCards, cardPool, gameMode, bidWinnerIndex, kozKesilmeli)) {
                ArrayList<IskambilModel> allCardsInMySameType = getAllCardsInThisType(c.type, myCards);
                // A card is the top remaining one when every higher number of its type is already
                // in cardPool. An ace (14) with nothing above: 14 - (14 + 0) = 0, true. A king
                // (13) with the ace in the pool: 14 - (13 + 1) = 0, true. A queen (12) with only
                // the ace there: 14 - 13 = 1, false. This assumes 14 is the top number and
                // cardPool holds no duplicates.
                boolean isBiggestCard = 14 - (c.number + getBigNumberCountInAllCards(c.number, c.type, cardPool)) == 0;
                // Numbers 11 to 14 are the top four; every "14 -" formula here treats 14 as the
                // highest number.
                boolean isBigCard = c.number == 14 || c.number == 11 || c.number == 12 || c.number == 13;
                int bigNumberCountInAllCards = getBigNumberCountInAllCards(c.number, c.type, myCards);
                boolean hasBigCardInAllCards = hasBigCardInAllCards(allCardsInMySameType, cardPool);
                boolean anyTrumpDropperPlayer = isAnyPlayerCanDropTrumpCardForThisCard(players, mySelfIndex, c.type, trumpCard);
                if (table == null || table.size() == 0) { //if I'm the first one who playing
                    if (trumpCard == c.type) {
                        if (mySelfIndex == bidWinnerIndex) {
                            if (isBiggestCard) {
                                weights.add(14);
                            } else {
                                if (c.number > 7 && c.number < 12) {
                                    // 10 - (number - 11) favours the lower middle trumps: 8 gives
                                    // 13, 9 gives 12, 10 gives 11, 11 gives 10.
                                    weights.add(10 - (c.number - 11));
                                } else if (isBigCard) {
                                    weights.add(-1);
                                } else {
                                    weights.add(0);
                                }
                            }
                        } else {
                            if (isBiggestCard) {
                                weights.add(1);
                            } else {
                                if (c.number > 6 && c.number < 11) {
                                    weights.add(2);
                                } else if (isBigCard) {
                                    weights.add(-6);
                                } else {
                                    weights.add(-2);
                                }
                            }
                        }

                    } else {
                        if (hasBigCardInAllCards) {
                            if (anyTrumpDropperPlayer) {
                                // The 5-point penalty applies when another player can trump this
                                // type. A 14 gives -5 and an 11 gives -2.
                                weights.add(14 - c.number - 5);
                            } else {
                                // This is 1 plus the count of my cards of this type that are not
                                // above c. For example, holding 5 of the type with c second
                                // highest gives 1 + 5 - 1 = 5, so lower cards of a long type score
                                // higher.
                                weights.add(1 + (allCardsInMySameType.size() - bigNumberCountInAllCards));
                            }
                        } else {
                            // play if middle number card
                            if (c.number > 6 && c.number < 12) {
                                // 13 - (12 - number) equals number + 1, so higher middle cards
                                // win: 7 gives 8, 11 gives 12.
                                weights.add(13 - (12 - c.number));
                            } else if (isBigCard) {
                                if (anyTrumpDropperPlayer) {
                                    weights.add(14 - c.number - 5);
                                } else {
                                    weights.add(14 - c.number);
                                }
                            } else {
                                // Small cards (6 or less) get 3 + number: 2 gives 5, 6 gives 9.
                                weights.add(3 + c.number);
                            }
                        }
                    }
                } else {
                    boolean isAnyTrumpDropperForTableType = isAnyPlayerCanDropTrumpCardForThisCard(players, mySelfIndex, table.get(0).type, trumpCard);
                    if (table.get(0).type == c.type) {
                        // a trump was already played on a non-trump lead: prefer the lowest card
                        if (table.get(0).type != trumpCard && BatakRules.hasThisTypeCardInArray(trumpCard, table)) {
                            weights.add(14 - c.number);
                        } else {
                            if (table.size() != players.size() - 1) {
                                int maxNumberInTable = BatakRules.getMaxNumber(c.type, table);
                                if (isBiggestCard) {
                                    if (maxNumberInTable < c.number) {
                                        if (anyTrumpDropperPlayer) {
                                            weights.add(14 - c.number - 5);
                                        } else if (c.number == 14 && allCardsInMySameType.size() < 4 && allCardsInMySameType.size() > 1
                                                && !thisCardTypePlayedBefore(c.type, cardPool)
                                                && (randomChoice != 0 || tablePlayerNumber == 1 && table.get(0).number < 6)) {
                                            // Weight 0 holds back a winning 14 so a lower card is
                                            // played instead. The extra condition reads as
                                            // randomChoice != 0, or (one card on the table and it
                                            // is below 6), because && binds tighter than ||.
                                            weights.add(0);
                                        } else {
                                            weights.add(13);
                                        }
                                    } else {
                                        // The top card here doesn't beat the table, so the weight
                                        // is how far it falls short.
                                        weights.add(maxNumberInTable - c.number);
                                    }
                                } else {
                                    if (maxNumberInTable < c.number) {
                                        if (c.number > 6 && c.number < 12) {
                                            weights.add(13 - (12 - c.number));
                                        } else {
                                            if (isBigCard) {
                                                if (anyTrumpDropperPlayer) {
                                                    weights.add(14 - c.number - 5);
                                                } else if (allCardsInMySameType.size() < 4 && allCardsInMySameType.size() > 1 && !thisCardTypePlayedBefore(c.type,
                                                        cardPool) && randomChoice != 0) {
                                                    // 26 outranks every other weight this method
                                                    // produces. When randomChoice is non-zero, this big
                                                    // but not top card is all but certain to be played.
                                                    weights.add(26);
                                                } else {
                                                    weights.add(14 - c.number);
                                                }
                                            } else {
                                                weights.add(3 + c.number);
                                            }
                                        }
                                    } else {
                                        weights.add(14 - c.number);
                                    }
                                }
                            } else {
                                // last player of the round
                                weights.add(14 - c.number);
                            }
                        }
                    } else {
                        if (c.type == trumpCard) {
                            if (table.size() != players.size() - 1) {
                                if (isAnyTrumpDropperForTableType) {
                                    if (isBiggestCard) {
                                        // When someone after me can still trump the lead, weight =
                                        // number favours high trumps. Only the big but not top
                                        // trumps (12–14) drop to 1 in the branch below.
                                        weights.add(c.number);
                                    } else {
                                        if (c.number > 7 && c.number <= 11) {
                                            weights.add(c.number);
                                        } else {
                                            if (isBigCard) {
                                                weights.add(1);
                                            } else {
                                                weights.add(c.number);
                                            }
                                        }
                                    }
                                } else {
                                    // When no one else can trump the lead type, the lowest trump
                                    // is enough, so 14 - number favours it.
                                    weights.add(14 - c.number);
                                }
                            } else {
                                weights.add(14 - c.number);
                            }
                        } else {
                            // A card that neither follows the lead nor trumps can't win, so the
                            // lowest is discarded first.
                            weights.add(14 - c.number);
                        }
                    }
                }
            } else {
                weights.add(-26);
            }
        }
        return getMaxNumberIndex(weights);
    }

    /**
     * Partnership variant. A non-negative table size and four players are assumed.
     */
    public static int selectBestOneForEsli(Context context, int mySelfIndex, int trumpCard, ArrayList<IskambilModel> table, ArrayList<IskambilModel> myCards,
            ArrayList<IskambilModel> cardPool2, ArrayList<IskambilModel> cardPool, int gameMode, int bidWinnerIndex, ArrayList<Player> players,
            boolean kozKesilmeli) {

        ArrayList<Integer> weights = new ArrayList<>();
        // This assumes four seats with partners opposite each other. For example, bidWinnerIndex 3
        // gives partner index 1.
        int partnerPlayerIndex = (bidWinnerIndex + 2) % 4;
        for (int i = 0; i < myCards.size(); i++) {
            IskambilModel c = myCards.get(i);
            if (BatakRules.tryCanUseThisCard(context, mySelfIndex, trumpCard, table, c, myCards, cardPool, gameMode, bidWinnerIndex, kozKesilmeli)) {
                ArrayList<IskambilModel> allCardsInMySameType = getAllCardsInThisType(c.type, myCards);
                ArrayList<IskambilModel> allPartnerPlayedCardsInMySameType = getAllCardsInThisType(c.type, cardPool2);
                ArrayList<IskambilModel> allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump = getAllCardsInThisType(trumpCard, cardPool2);
                boolean isBiggestCard = 14 - (c.number + getBigNumberCountInAllCards(c.number, c.type, cardPool)) == 0;
                boolean isBigCard = c.number == 14 || c.number == 11 || c.number == 12 || c.number == 13;
                int bigNumberCountInAllCards = getBigNumberCountInAllCards(c.number, c.type, myCards);
                boolean hasBigCardInAllCards = hasBigCardInAllCards(allCardsInMySameType, cardPool);
                boolean hasBigCardInSameTypePartnerCards = hasBigCardInAllCards(allPartnerPlayedCardsInMySameType, allCardsInMySameType, cardPool);
                boolean anyTrumpDropperPlayer = isAnyPlayerCanDropTrumpCardForThisCard(players, mySelfIndex, c.type, trumpCard);
                int allCardsInMySameTypeInCardPool = getAllCardsInThisType(c.type, cardPool).size();
                ArrayList<IskambilModel> playedTrumpCards = getAllCardsInThisType(trumpCard, cardPool);
                ArrayList<IskambilModel> myTrumpCards = getAllCardsInThisType(trumpCard, myCards);
                // penalty for leading trumps: 8 when all 13 trumps are accounted for, otherwise depends on how few trumps I hold
                int trumpPenalty;
                // All 13 trumps are accounted for across cardPool, my hand and cardPool2, for
                // example 9 + 3 + 1 = 13, giving a penalty of 8. This check comes first, so
                // holding a single trump then costs 8, not 12.
                if (13 - (playedTrumpCards.size() + myTrumpCards.size() + allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size()) == 0) {
                    trumpPenalty = 8;
                } else if (myTrumpCards.size() == 1) {
                    trumpPenalty = 12;
                } else if (myTrumpCards.size() == 2) {
                    trumpPenalty = 5;
                } else {
                    trumpPenalty = 0;
                }
                if (table == null || table.size() == 0) { //if I'm the first one who playing
                    if (trumpCard == c.type) {
                        if (mySelfIndex == bidWinnerIndex || mySelfIndex == partnerPlayerIndex) {
                            if (isBiggestCard) {
                                weights.add(14 - trumpPenalty);
                            } else {
                                if (c.number > 7 && c.number < 12) {
                                    if (hasBigCardInSameTypePartnerCards) {
                                        Log.d("YAPAY ZEKA", "hasBigCardInSameTypePartnerCards ");
                                        // For example, a 9 with trumpPenalty 5 gives 16 + 2 - 5 =
                                        // 13, against 10 + 2 - 5 = 7 in the plain branch.
                                        weights.add(16 - (c.number - 11) - trumpPenalty);
                                    } else {
                                        weights.add(10 - (c.number - 11) - trumpPenalty);
                                    }
                                } else if (isBigCard) {
                                    weights.add(-5);
                                } else {
                                    if (hasBigCardInSameTypePartnerCards) {
                                        Log.d("YAPAY ZEKA", "hasBigCardInSameTypePartnerCards ");
                                        weights.add(c.number - trumpPenalty);
                                    } else {
                                        weights.add(-trumpPenalty);
                                    }
                                }
                            }
                        } else {
                            if (isBiggestCard) {
                                weights.add(1);
                            } else {
                                if (c.number > 7 && c.number < 12) {
                                    // This is the same rule as the non-trump count below, plus one
                                    // point for middle cards 8–11.
                                    weights.add(1 + (allCardsInMySameType.size() - bigNumberCountInAllCards + 1));
                                } else if (isBigCard) {
                                    weights.add(-5);
                                } else {
                                    weights.add(1 + (allCardsInMySameType.size() - bigNumberCountInAllCards));
                                }
                            }
                        }
                    } else {
                        if (hasBigCardInAllCards) {
                            if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0
                                    || anyTrumpDropperPlayer) {
                                if (isBiggestCard) {
                                    weights.add(-3);
                                } else if (c.number > 6 && c.number < 11) {
                                    if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0) {
                                        // 28 - |number - 7| favours cards near 7. The count of
                                        // this type already in cardPool lowers it: a 7 with 3 in
                                        // the pool gives 25, a 10 gives 22. The branch applies
                                        // when cardPool2 has no card of this type but does have a
                                        // trump.
                                        weights.add(28 - Math.abs(c.number - 7) - allCardsInMySameTypeInCardPool);
                                    } else {
                                        weights.add(13 - (11 - c.number) - allCardsInMySameTypeInCardPool);
                                    }
                                } else if (isBigCard) {
                                    weights.add(14 - c.number - 5);
                                } else {
                                    if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0) {
                                        weights.add(24 - Math.abs((c.number) - 7) - allCardsInMySameTypeInCardPool);
                                    } else {
                                        weights.add(3 + c.number - allCardsInMySameTypeInCardPool);
                                    }
                                }
                            } else {
                                if (isBigCard) {
                                    weights.add(-5);
                                } else {
                                    weights.add( 1 +(allCardsInMySameType.size() - bigNumberCountInAllCards));
                                }
                            }
                        } else {
                            // play if middle number card
                            if (c.number > 6 && c.number < 11) {
                                if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0
                                        || hasBigCardInSameTypePartnerCards) {
                                    weights.add(28 - Math.abs((c.number) - 7) - allCardsInMySameTypeInCardPool);
                                } else {
                                    weights.add(13 - (11 - c.number) - allCardsInMySameTypeInCardPool);
                                }
                            } else if (isBigCard) {
                                if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0
                                        || anyTrumpDropperPlayer) {
                                    weights.add(14 - c.number - 5 - allCardsInMySameTypeInCardPool);
                                } else {
                                    weights.add(14 - c.number - allCardsInMySameTypeInCardPool);
                                }
                            } else {
                                if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0
                                        || hasBigCardInSameTypePartnerCards) {
                                    weights.add(24 - Math.abs((c.number) - 7) - allCardsInMySameTypeInCardPool);
                                } else {
                                    weights.add(3 + c.number - allCardsInMySameTypeInCardPool);
                                }
                            }
                        }
                    }
                } else {
                    boolean isAnyTrumpDropperForTableType = isAnyPlayerCanDropTrumpCardForThisCard(players, mySelfIndex, table.get(0).type, trumpCard);
                    if (table.get(0).type == c.type) {
                        // a trump was already played on a non-trump lead: prefer the lowest card
                        if (table.get(0).type != trumpCard && BatakRules.hasThisTypeCardInArray(trumpCard, table)) {
                            weights.add(14 - c.number);
                        } else {
                            // Unlike selectBestOne, the last-player test here is fixed at 3 table
                            // cards, which matches four players.
                            if (table.size() != 3) {
                                int maxNumberInTable = BatakRules.getMaxNumber(c.type, table);
                                if (isBiggestCard) {
                                    if (maxNumberInTable < c.number) {
                                        // This reads as (cardPool2 has no card of this type, has a
                                        // trump, and one card is on the table), or someone can
                                        // trump this type.
                                        if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0
                                                && table.size() == 1 || anyTrumpDropperPlayer) {
                                            weights.add(14 - c.number - 5);
                                        } else {
                                            weights.add(13);
                                        }
                                    } else {
                                        weights.add(maxNumberInTable - c.number);
                                    }
                                } else {
                                    if (maxNumberInTable < c.number) {
                                        if (c.number > 6 && c.number < 11) {
                                            weights.add(13 - (11 - c.number));
                                        } else {
                                            if (isBigCard) {
                                                weights.add(14 - c.number);
                                            } else {
                                                weights.add(3 + c.number);
                                            }
                                        }
                                    } else {
                                        weights.add(14 - c.number);
                                    }
                                }
                            } else {
                                weights.add(14 - c.number);
                            }
                        }
                    } else {
                        if (c.type == trumpCard) {
                            if (table.size() != players.size() - 1) {
                                if (isAnyTrumpDropperForTableType) {
                                    if (isBiggestCard) {
                                        weights.add(c.number);
                                    } else {
                                        if (c.number > 7 && c.number <= 11) {
                                            weights.add(c.number);
                                        } else {
                                            if (isBigCard) {
                                                weights.add(1);
                                            } else {
                                                weights.add(c.number);
                                            }
                                        }
                                    }
                                } else {
                                    weights.add(14 - c.number);
                                }
                            } else {
                                weights.add(14 - c.number);
                            }
                        } else {
                            weights.add(14 - c.number);
                        }
                    }
                }
            } else {
                weights.add(-26);
            }
        }
        return getMaxNumberIndex(weights);
    }

    /**
     * Same weighting scheme as selectBestOne. The cardPool2 counts only alter the lead branches
     * and the branch where the top card beats the table.
     */
    public static int selectBestOneForEsliAgainist(Context context, int mySelfIndex, int trumpCard, ArrayList<IskambilModel> table, ArrayList<IskambilModel> myCards,
            ArrayList<IskambilModel> cardPool2, ArrayList<IskambilModel> cardPool, int gameMode, int bidWinnerIndex, ArrayList<Player> players,
            boolean kozKesilmeli) {

        ArrayList<Integer> weights = new ArrayList<>();
        for (int i = 0; i < myCards.size(); i++) {
            IskambilModel c = myCards.get(i);
            if (BatakRules.tryCanUseThisCard(context, mySelfIndex, trumpCard, table, c, myCards, cardPool, gameMode, bidWinnerIndex, kozKesilmeli)) {
                ArrayList<IskambilModel> allCardsInMySameType = getAllCardsInThisType(c.type, myCards);
                ArrayList<IskambilModel> allPartnerPlayedCardsInMySameType = getAllCardsInThisType(c.type, cardPool2);
                ArrayList<IskambilModel> allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump = getAllCardsInThisType(trumpCard, cardPool2);
                boolean isBiggestCard = 14 - (c.number + getBigNumberCountInAllCards(c.number, c.type, cardPool)) == 0;
                boolean isBigCard = c.number == 14 || c.number == 11 || c.number == 12 || c.number == 13;
                int bigNumberCountInAllCards = getBigNumberCountInAllCards(c.number, c.type, myCards);
                boolean hasBigCardInAllCards = hasBigCardInAllCards(allCardsInMySameType, cardPool);
                boolean hasBigCardInSameTypePartnerCards = hasBigCardInAllCards(allPartnerPlayedCardsInMySameType, cardPool);
                boolean anyTrumpDropperPlayer = isAnyPlayerCanDropTrumpCardForThisCard(players, mySelfIndex, c.type, trumpCard);
                if (table == null || table.size() == 0) { //if I'm the first one who playing
                    if (trumpCard == c.type) {
                        if (mySelfIndex == bidWinnerIndex) {
                            if (isBiggestCard) {
                                weights.add(c.number);
                            } else {
                                if (c.number > 7 && c.number < 12) {
                                    // The weight grows with hand size. With 10 cards, an 8 gives
                                    // 10 + 3 = 13 and an 11 gives 10.
                                    weights.add((myCards.size() - (c.number - 11)));
                                } else if (isBigCard) {
                                    weights.add(-5);
                                } else {
                                    weights.add(0);
                                }
                            }
                        } else {
                            if (isBiggestCard) {
                                weights.add(1);
                            } else {
                                if (c.number > 7 && c.number < 12) {
                                    weights.add(1 + (allCardsInMySameType.size() - bigNumberCountInAllCards + 1));
                                } else if (isBigCard) {
                                    weights.add(-1);
                                } else {
                                    weights.add(1 + (allCardsInMySameType.size() - bigNumberCountInAllCards));
                                }
                            }
                        }
                    } else {
                        if (hasBigCardInAllCards) {
                            if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0
                                    || anyTrumpDropperPlayer) {
                                weights.add(14 - c.number - 5);
                            } else {
                                weights.add(1 + (allCardsInMySameType.size() - bigNumberCountInAllCards));
                            }
                        } else {
                            // play if middle number card
                            if (c.number > 6 && c.number < 12) {
                                weights.add(13 - (12 - c.number));
                            } else if (isBigCard) {
                                if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0
                                        || anyTrumpDropperPlayer) {
                                    weights.add(14 - c.number - 5);
                                } else {
                                    weights.add(14 - c.number);
                                }
                            } else {
                                weights.add(3 + c.number);
                            }
                        }
                    }
                } else {
                    boolean isAnyTrumpDropperForTableType = isAnyPlayerCanDropTrumpCardForThisCard(players, mySelfIndex, table.get(0).type, trumpCard);
                    if (table.get(0).type == c.type) {
                        // a trump was already played on a non-trump lead: prefer the lowest card
                        if (table.get(0).type != trumpCard && BatakRules.hasThisTypeCardInArray(trumpCard, table)) {
                            weights.add(14 - c.number);
                        } else {
                            if (table.size() != 3) {
                                int maxNumberInTable = BatakRules.getMaxNumber(c.type, table);
                                if (isBiggestCard) {
                                    if (maxNumberInTable < c.number) {
                                        if (allPartnerPlayedCardsInMySameType.size() == 0 && allTrumpCardsInPartnerPlayedTypeEvenIfCurrentCardIsTrump.size() != 0
                                                || anyTrumpDropperPlayer) {
                                            weights.add(14 - c.number - 5);
                                        } else {
                                            weights.add(13);
                                        }
                                    } else {
                                        weights.add(maxNumberInTable - c.number);
                                    }
                                } else {
                                    if (maxNumberInTable < c.number) {
                                        if (c.number > 6 && c.number < 12) {
                                            weights.add(13 - (12 - c.number));
                                        } else {
                                            if (isBigCard) {
                                                if (anyTrumpDropperPlayer) {
                                                    weights.add(14 - c.number - 5);
                                                } else {
                                                    weights.add(14 - c.number);
                                                }
                                            } else {
                                                weights.add(3 + c.number);
                                            }
                                        }
                                    } else {
                                        weights.add(14 - c.number);
                                    }
                                }
                            } else {
                                weights.add(14 - c.number);
                            }
                        }
                    } else {
                        if (c.type == trumpCard) {
                            if (table.size() != players.size() - 1) {
                                if (isAnyTrumpDropperForTableType) {
                                    if (isBiggestCard) {
                                        weights.add(c.number);
                                    } else {
                                        if (c.number > 7 && c.number <= 11) {
                                            weights.add(c.number);
                                        } else {
                                            if (isBigCard) {
                                                weights.add(1);
                                            } else {
                                                weights.add(c.number);
                                            }
                                        }
                                    }
                                } else {
                                    weights.add(14 - c.number);
                                }
                            } else {
                                weights.add(14 - c.number);
                            }
                        } else {
                            weights.add(14 - c.number);
                        }
                    }
                }
            } else {
                weights.add(-26);
            }
        }
        return getMaxNumberIndex(weights);
    }

    public static int getMaxNumberIndex(ArrayList<Integer> numbers) {
        int maxNumberIndex = 0;
        // Starting at -26 with a strict ">" means a -26 (unplayable) weight can never be chosen
        // over index 0. If every card scores -26 or lower, index 0 comes back. On ties the first
        // index wins. The playable weights in the shown branches stay above -26 while pool counts
        // stay within one suit, so one playable card always beats every unplayable one.
        int maxIndex = -26;
        for (int i = 0; i < numbers.size(); i++) {
            if (numbers.get(i) > maxIndex) {
                maxIndex = numbers.get(i);
                maxNumberIndex = i;
            }
        }

        return maxNumberIndex;
    }

    // true when more than three cards of this type were already played
    public static boolean thisCardTypePlayedBefore(int cardType, ArrayList<IskambilModel> cardPool) {
        int cardTypeCount = 0;
        for (int i = 0; i < cardPool.size(); i++) {
            if (cardPool.get(i).type == cardType) {
                cardTypeCount++;
            }
        }
        return cardTypeCount > 3;
    }

    private static int getRandomInt(int min, int max) {
        Random rand = new Random();
        // The result lies in [min, max - 1], so max must be greater than min or nextInt throws. A
        // new Random is created on every call.
        return rand.nextInt(max - min) + min;
    }
}
