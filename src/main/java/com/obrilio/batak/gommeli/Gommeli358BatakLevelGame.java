/*
 * Runs one level of a three-seat 3-5-8 batak game on a view, with the own seat at turn 0 and two
 * computer seats at turns 1 and 2. Each hand puts four hidden cards aside, deals 16 cards to each
 * seat and hands out the fixed bids 8, 5 and 3. It then settles the counters left by the previous
 * hand through card exchanges, and the bidder picks trump and swaps four cards with the hidden
 * ones. The previousPoint counters drive the exchanges, and calculateBids runs once all three
 * reach zero. Play then loops through startNewMove and postDropCard until checkHandOver, and
 * checkGameOver scores the level's missions.
 */
package com.obrilio.batak.gommeli;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.BatakLevelActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.ChangeCardLayout;
import com.obrilio.batak.components.OwnGommeli358IskambilView;
import com.obrilio.batak.components.RankingDialog;
import com.obrilio.batak.components.RateMePopup;
import com.obrilio.batak.components.ReverseCardDialog;
import com.obrilio.batak.components.ScoreInfoDialog;
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;

public class Gommeli358BatakLevelGame extends BaseBatakGame {

    /**
     * The same Context as the view's. It is cast to BatakLevelActivity or BaseActivity for every
     * UI call, so the view only works inside a BatakLevelActivity.
     */
    Context context;
    /**
     * Bids in the order they are handed out: whoBid gets the first, then each previous turn gets
     * the next. With whoBid 0, seat 0 gets 8, seat 2 gets 5 and seat 1 gets 3.
     */
    public static final int[] BIDS = {8, 5, 3};
    public static final int MIN_CIZ_BID = 12;
    /**
     * Turns run from 0 to 2, and nextTurn and getPreviousTurn wrap modulo this count.
     * competitors.get(turn - 1) maps turns 1 and 2 onto the competitor list.
     */
    public static final int TOTAL_PLAYER_COUNT = 3;
    public static final int OWN_TURN = 0;
    public static final int FIRST_COMP_TURN = 1;
    public static final int SECOND_COMP_TURN = 2;
    /**
     * postDropCard closes a trick when this many cards lie on the table.
     */
    public static final int TOTAL_DROPPED_CARD_PER_HAND = 3;
    /**
     * 52 cards minus the 4 hidden ones leave 48, which are dealt as 16 per seat.
     */
    public static final int TOTAL_CARD_PER_HAND = 16;
    /**
     * Number of hidden cards dealt aside. It is also the number of cards the own bidder must pick
     * for the swap, and the starting droppedCardsCount, so a hand ends at 4 + 48 = 52.
     */
    public static final int TOTAL_INVISIBLE_CARD_COUNT = 4;
    /**
     * How many own cards must be picked before a change listener acts: 1 during exchanges and 4
     * during the bidder's swap.
     */
    private int selectableCardCount;
    /**
     * Per-seat counters taken from the previous hand's calculateCompPointFor358. A positive seat
     * hands over a card and takes a bigger one of the same type from a negative seat. Each
     * exchange moves both counters one step toward zero, and bidding starts only when all three
     * are zero. The counters are cleared every fourth hand and on a repeat.
     */
    private int previousPointForOwn = 0;
    private int previousPointForFirstComp = 0;
    private int previousPointForSecondComp = 0;
    /**
     * The last bid setBid stored for each seat. startNewHand and the change listeners use these
     * bids to order the exchanges, with the higher bidder settling first.
     */
    private int previousBidForOwn = 0;
    private int previousBidForFirstComp = 0;
    private int previousBidForSecondComp = 0;
    private Player me;
    /**
     * Index 0 holds turn 1 and index 1 holds turn 2.
     */
    private ArrayList<Player> competitors = new ArrayList<>();
    /**
     * The four cards dealt aside. They go into the own hand in the swap, or into a competitor
     * bidder's hand through CardSelectionAI.
     */
    private ArrayList<IskambilModel> invisibleCards = new ArrayList<>();
    /**
     * Cards currently picked: one own card during an exchange, four during the own bidder's swap,
     * or the AI's picks for a competitor bidder. setDroppedCardsBeforeGameStart turns whatever
     * list it holds into dropped cards.
     */
    private ArrayList<IskambilModel> selectedDroppedCards = new ArrayList<>();
    /**
     * Indexes of the selected own cards; the code here only compares the list's size against the
     * selectable count.
     */
    private ArrayList<Integer> selectedCardIndexes = new ArrayList<>();
    /**
     * Stagger counter for exchange animations. Each exchange raises it by two and starts after
     * index × 1000 ms. From -1, the first exchange starts at 0 ms and leaves 1; the next starts at
     * 2000 ms and leaves 3.
     */
    private int animationIndex = -1;
    /**
     * My-cards indexes at which received card views were inserted. Later insertions use this list
     * to offset their child positions.
     */
    private ArrayList<Integer> addingChildIndexes = new ArrayList<>();
    /**
     * Starting seat of hand 1; the starting seats of later hands are derived from it.
     */
    private int firstTurn;

    /**
     * Card size scaled by calculateImageSizes. It is used to size and place the face-down cards
     * that slide between the competitors.
     */
    int cardHeight;
    int cardWidth;
    /**
     * Handles an exchange between a positive own counter and a negative first-competitor counter.
     * passCardsForOwn opens this layout on the right side.
     */
    private ChangeCardLayout.OnChangeCardListener firstChangeLayoutListener = new ChangeCardLayout.OnChangeCardListener() {
        @Override
        public void onChanged() {
            // Acts only once exactly the selectable count of cards, 1 here, has been picked.
            if (selectedCardIndexes.size() == getSelectableCardCount()) {
                IskambilModel selectedOwnCard = selectedDroppedCards.get(0);
                // Uses the first competitor's bigger card of the same type. The swap happens only
                // if such a card exists and beats the picked card: a picked 9 against a held 12
                // swaps, while no bigger card leaves both hands unchanged.
                IskambilModel compCard = competitors.get(0).getBiggerCardInThisType
                        (selectedOwnCard.type);
                if (compCard != null && compCard.number > selectedOwnCard.number) {
                    me.removeCard(selectedOwnCard);
                    competitors.get(0).addCard(selectedOwnCard);
                    me.addCard(compCard);
                    competitors.get(0).removeCard(compCard);
                }
                // The picked view is reused. It shows the received card if a swap happened, and it
                // animates back into the hand either way.
                OwnGommeli358IskambilView iskambilView = (OwnGommeli358IskambilView) getIskambilView(selectedOwnCard);
                if (iskambilView != null) {
                    if (compCard != null && compCard.number > selectedOwnCard.number) {
                        iskambilView.setIskambilModel(compCard);
                    }
                    iskambilView.putBackAnimation();
                }
                selectedCardIndexes.clear();
                selectedDroppedCards.clear();
                // The counters move even when no swap took place, so each pick uses up one unit.
                previousPointForOwn--;
                previousPointForFirstComp++;
                ((BatakLevelActivity) context).setPreviousPoint(OWN_TURN, previousPointForOwn);
                ((BatakLevelActivity) context).setPreviousPoint(FIRST_COMP_TURN, previousPointForFirstComp);
                ((BatakLevelActivity) context).setPreviousPoint(SECOND_COMP_TURN, previousPointForSecondComp);
                // The layout closes once either side is settled. When the own counter is zero,
                // all-zero counters start bidding; otherwise the competitors settle between
                // themselves. The first competitor goes first only if its previous bid is strictly
                // higher than the second's.
                if (previousPointForFirstComp == 0 || previousPointForOwn == 0) {
                    firstChangeLayout.dismiss();
                    if (previousPointForOwn == 0) {
                        if (previousPointForFirstComp == 0 && previousPointForSecondComp == 0) {
                            calculateBids();
                        } else {
                            if (previousBidForSecondComp < previousBidForFirstComp) {
                                passCardsForFirstComp();
                                passCardsForSecondComp();
                            } else {
                                passCardsForSecondComp();
                                passCardsForFirstComp();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs the same steps against the second competitor and is opened on the left side; here the
     * second competitor's counter takes the units.
     */
    private ChangeCardLayout.OnChangeCardListener secondChangeLayoutListener = new ChangeCardLayout.OnChangeCardListener() {
        @Override
        public void onChanged() {
            if (selectedCardIndexes.size() == getSelectableCardCount()) {
                IskambilModel selectedOwnCard = selectedDroppedCards.get(0);
                IskambilModel compCard = competitors.get(1).getBiggerCardInThisType
                        (selectedOwnCard.type);
                if (compCard != null && compCard.number > selectedOwnCard.number) {
                    me.removeCard(selectedOwnCard);
                    competitors.get(1).addCard(selectedOwnCard);
                    me.addCard(compCard);
                    competitors.get(1).removeCard(compCard);
                }
                OwnGommeli358IskambilView iskambilView = (OwnGommeli358IskambilView) getIskambilView(selectedOwnCard);
                if (iskambilView != null) {
                    if (compCard != null && compCard.number > selectedOwnCard.number) {
                        iskambilView.setIskambilModel(compCard);
                    }
                    iskambilView.putBackAnimation();
                }
                selectedCardIndexes.clear();
                selectedDroppedCards.clear();
                previousPointForOwn--;
                previousPointForSecondComp++;
                ((BatakLevelActivity) context).setPreviousPoint(OWN_TURN, previousPointForOwn);
                ((BatakLevelActivity) context).setPreviousPoint(FIRST_COMP_TURN, previousPointForFirstComp);
                ((BatakLevelActivity) context).setPreviousPoint(SECOND_COMP_TURN, previousPointForSecondComp);
                // Here the second competitor reaching zero closes the layout.
                if (previousPointForSecondComp == 0 || previousPointForOwn == 0) {
                    secondChangeLayout.dismiss();
                    if (previousPointForOwn == 0) {
                        if (previousPointForFirstComp == 0 && previousPointForSecondComp == 0) {
                            calculateBids();
                        } else {
                            if (previousBidForSecondComp < previousBidForFirstComp) {
                                passCardsForFirstComp();
                                passCardsForSecondComp();
                            } else {
                                passCardsForSecondComp();
                                passCardsForFirstComp();
                            }
                        }
                    }
                }
            }
        }
    };
    private ChangeCardLayout firstChangeLayout;
    private ChangeCardLayout secondChangeLayout;
    /**
     * Guards against repeated trump taps and is cleared HANDLER_LONG_DELAY after each tap.
     */
    private boolean isTrumpCardSelected = false;
    /**
     * Runs when the own seat is the bidder and picks trump. It sets the trump and hands it to the
     * players, gives the bidder the turn, then opens the centre change layout so the own player
     * can mark four cards to swap with the hidden ones.
     */
    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {
        @Override
        public void onSelected(int trumpCardType) {
            setGameResume(true);
            if (!isTrumpCardSelected) {
                isTrumpCardSelected = true;
                setTrumpCardType(trumpCardType);
                passTrumpCardType();
                setTurn(whoBid);
                ((BatakLevelActivity) context).setTrumpImage(getTrumpCardType());
                // Four cards must be picked before onChangeCardListener accepts the swap.
                setSelectableCardCount(TOTAL_INVISIBLE_CARD_COUNT);
                setClickListenerForOwnCardViews();
                changeCardLayout = new ChangeCardLayout(activity, onChangeCardListener, Gommeli358BatakLevelGame.this, ChangeCardLayout.CENTER);
                changeCardLayout.show();
            }
            // A reset is scheduled on every tap, so taps that arrive while the flag is still set
            // are ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTrumpCardSelected = false;
                }
            }, HANDLER_LONG_DELAY);
        }
    };
    private ChangeCardLayout changeCardLayout;

    /**
     * Debounce flag for the swap button, cleared HANDLER_LONG_DELAY after each press.
     */
    private boolean isChangeCardClicked = false;

    /**
     * Turns each own card view still in the WILL_DROP_CARD state into a selectable view that
     * handles its own clicks; views in other states are left as they are.
     */
    private void setClickListenerForOwnCardViews() {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i) instanceof OwnGommeli358IskambilView) {
                OwnGommeli358IskambilView ownView = (OwnGommeli358IskambilView) this.getChildAt(i);
                if (ownView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    ownView.setCardType(BaseIskambilView.WILL_SELECTION_CARD);
                    ownView.setOnClickListener(ownView);
                }
            }
        }
    }

    /**
     * Accepts the own bidder's swap. With exactly four cards picked, it closes the layout, shows
     * the hidden cards after 200 ms, moves the picked cards out of the hand and the hidden cards
     * in, and rebuilds the own card views. With any other count it shows a warning and leaves the
     * layout open.
     */
    private ChangeCardLayout.OnChangeCardListener onChangeCardListener = new ChangeCardLayout.OnChangeCardListener() {
        @Override
        public void onChanged() {
            if (!isChangeCardClicked) {
                isChangeCardClicked = true;
                if (selectedCardIndexes.size() == TOTAL_INVISIBLE_CARD_COUNT) {
                    changeCardLayout.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ReverseCardDialog.build(activity, invisibleCards, onReverseCardDialogListener).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                    // The hand model is updated at once, while the dialog is still pending, so the
                    // rebuilt views already show the swapped hand of 16 − 4 + 4 = 16 cards.
                    for (int i = 0; i < selectedDroppedCards.size(); i++) {
                        me.removeSelectedOwnCardForGommeli(selectedDroppedCards.get(i));
                    }
                    for (int i = 0; i < invisibleCards.size(); i++) {
                        me.addCard(invisibleCards.get(i));
                    }
                    // All own views are dropped and recreated from the model rather than patched
                    // one by one.
                    removeAllGommeliCardViews();
                    me.addCardsToScreen(false);
                } else {
                    BaseActivity.showToast(context, context.getString(R.string.selecteCardWarning), BaseActivity.ALERT);
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isChangeCardClicked = false;
                }
            }, HANDLER_LONG_DELAY);
        }
    };

    // Removed views shift the children down, so the index only advances past kept views.
    private void removeAllGommeliCardViews() {
        // The count is taken before the loop because each removal shrinks getChildCount. The loop
        // runs exactly once per original child.
        int childCount = getChildCount();
        int index = 0;
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(index) instanceof OwnGommeli358IskambilView) {
                removeView(getChildAt(index));
            } else {
                index++;
            }
        }
    }

    /**
     * Called when the hidden-cards dialog closes. It gives the bidder the turn and prepares play
     * through setupHandState.
     */
    private ReverseCardDialog.OnReverseCardDialogListener onReverseCardDialogListener = new ReverseCardDialog.OnReverseCardDialogListener() {
        @Override
        public void done() {
            setTurn(whoBid);
            setupHandState();
        }
    };

    /**
     * Steps back one turn with wrap-around: 0 gives 2 and 2 gives 1. The while loop also folds
     * negative inputs, so -2 becomes -3 and then 0.
     */
    @Override
    public int getPreviousTurn(int turn) {
        turn--;
        while (turn < 0) {
            turn += TOTAL_PLAYER_COUNT;
        }
        return turn % TOTAL_PLAYER_COUNT;
    }

    @Override
    public int getGameMode() {
        return gameMode;
    }

    /**
     * Turns the picked four cards into dropped cards, tells every player the trump, resets the own
     * views' states and clicks, then starts the first move. It is called from the swap dialog's
     * done callback or directly for a competitor bidder.
     */
    @Override
    protected void setupHandState() {
        setDroppedCardsBeforeGameStart();
        passTrumpCardType();
        ((BatakLevelActivity) context).setTrumpImage(getTrumpCardType());
        resetOwnGommeli358CardTypes();
        enableOwnGommeli358Clicks();
        startNewMove();
    }

    /**
     * Takes the first four cards of the deck as hidden cards and deals the remaining 48
     * round-robin. Position i*3 goes to the own hand, and i*3+1 and i*3+2 go to the two
     * competitors. The deck list is then emptied and set to null. The result is the own hand's
     * hasAnyCardBiggerThanTen answer.
     */
    @Override
    public boolean deliverCardsToPlayers() {
        for (int i = 0; i < TOTAL_INVISIBLE_CARD_COUNT; i++) {
            invisibleCards.add(cards.get(0));
            cards.remove(0);
        }
        // The deck does not change inside this loop, so the bound is 48 / 3 = 16 rounds.
        for (int i = 0; i < cards.size() / TOTAL_PLAYER_COUNT; i++) {
            me.addCard(cards.get(i * TOTAL_PLAYER_COUNT));
            for (int j = 0; j < competitors.size(); j++) {
                competitors.get(j).addCard(cards.get((i * TOTAL_PLAYER_COUNT) + j + 1));
            }
        }
        cards.clear();
        cards = null;
        return me.hasAnyCardBiggerThanTen();
    }

    /**
     * Starts a hand: logs analytics, picks the starting seat, and after HANDLER_DELAY hands out
     * the bids and shows the own cards. 2000 ms later it starts whatever exchanges the previous
     * counters require.
     */
    @Override
    protected void startNewHand() {
        isGameResume = true;
        super.startNewHand();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("game", "game");
            // The game-started event is logged only in the first hand, which super.startNewHand has
            // already counted as 1. Analytics failures are swallowed so they never stop the hand.
            if (handCount == 1) {
                FirebaseAnalytics.getInstance(context).logEvent("play_358_batak_level_game_started", bundle);
            }
            FirebaseAnalytics.getInstance(context).logEvent("play_358_batak_level_hand_started", bundle);
        } catch (Exception e) {

        }
        if (arrowsLayout != null) {
            arrowsLayout.goneArrows();
        }
        // Hand 1 starts with the seat found by getStartingPlayerIndex. Each later hand steps back
        // one seat from firstTurn: with firstTurn 0, hand 2 gives getPreviousTurn(0) = 2, hand 3
        // gives 1 and hand 4 gives 0.
        if (handCount == 1) {
            firstTurn = turn = getStartingPlayerIndex();
        } else {
            turn = getPreviousTurn(firstTurn + 2 - handCount);
            // Hands 4, 8 and so on start with no exchanges, because the counters are cleared here.
            if (handCount % 4 == 0) {
                previousPointForOwn = 0;
                previousPointForFirstComp = 0;
                previousPointForSecondComp = 0;
            }
        }
        // Bidding and card display wait HANDLER_DELAY; the exchange decisions wait a further 2000
        // ms after the cards are on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // whoBid takes the starting seat and the 8, and the next two previous turns take 5
                // and 3. The third step back returns turn to the starting seat, since 3 steps wrap
                // fully.
                arrowsLayout.goneBidTexts();
                whoBid = turn;
                setBid(turn, BIDS[0]);
                arrowsLayout.nextArrowForGommeli(whoBid);
                turn = getPreviousTurn(turn);
                setBid(turn, BIDS[1]);
                turn = getPreviousTurn(turn);
                setBid(turn, BIDS[2]);
                turn = getPreviousTurn(turn);
                if (PreferencesUtils.getPreferredSoundEffect(context)) {
                    ((BaseActivity) context).playShuffingSound();
                }
                me.addCardsToScreen();
                ((BatakLevelActivity) context).setPreviousPoint(0, previousPointForOwn);
                ((BatakLevelActivity) context).setPreviousPoint(1, previousPointForFirstComp);
                ((BatakLevelActivity) context).setPreviousPoint(2, previousPointForSecondComp);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("GOMMELI", "previousPointForOwn " + previousPointForOwn);
                        Log.d("GOMMELI", "previousPointForFirstComp " + previousPointForFirstComp);
                        Log.d("GOMMELI", "previousPointForSecondComp " + previousPointForSecondComp);
                        Log.d("GOMMELI", "previousBidForOwn " + previousBidForOwn);
                        Log.d("GOMMELI", "previousBidForFirstComp " + previousBidForFirstComp);
                        Log.d("GOMMELI", "previousBidForSecondComp " + previousBidForSecondComp);
                        // Chooses the exchange order from the counters and the previous bids.
                        // All-zero counters go straight to bidding; otherwise the seat with the
                        // strictly highest previous bid settles first.
                        if (previousPointForOwn == 0 && previousPointForFirstComp == 0 && previousPointForSecondComp == 0) {
                            Log.d("GOMMELI", "no card passing");
                            calculateBids();
                        } else if (previousBidForOwn > previousBidForFirstComp
                                && previousBidForOwn > previousBidForSecondComp) {
                            Log.d("GOMMELI", "case1");
                            // As highest bidder, the own seat picks cards itself when its counter
                            // is positive. Otherwise the competitors settle with it, the higher of
                            // their two bids going first.
                            if (previousPointForOwn > 0) {
                                passCardsForOwn();
                            } else if (previousBidForFirstComp > previousBidForSecondComp) {
                                passCardsForFirstComp();
                                passCardsForSecondComp();
                            } else {
                                passCardsForSecondComp();
                                passCardsForFirstComp();
                            }
                        } else if (previousBidForFirstComp > previousBidForOwn
                                && previousBidForFirstComp > previousBidForSecondComp) {
                            Log.d("GOMMELI", "case2");
                            passCardsForFirstComp();
                            // The empty statement skips the second competitor's settling when the
                            // own counter is positive and the second's bid is no higher than the
                            // own bid. The own seat then settles after the queued animations.
                            if (previousPointForOwn > 0 && previousBidForSecondComp <= previousBidForOwn)
                                ;
                            else {
                                passCardsForSecondComp();
                            }
                            // The own exchanges wait animationIndex × 1000 ms so the animations
                            // queued above run first. After one exchange from -1 the index is 1,
                            // so the wait is 1000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    passCardsForOwn();
                                }
                            }, animationIndex * 1000);
                        } else if (previousBidForSecondComp > previousBidForOwn
                                && previousBidForSecondComp > previousBidForFirstComp) {
                            Log.d("GOMMELI", "case3");
                            passCardsForSecondComp();
                            // Same rule as the first-competitor case, with the roles of the two
                            // competitors swapped.
                            if (previousPointForOwn > 0 && previousBidForFirstComp <= previousBidForOwn)
                                ;
                            else {
                                passCardsForFirstComp();
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    passCardsForOwn();
                                }
                            }, animationIndex * 1000);
                        } else {
                            // Reached when no seat has a strictly highest previous bid, for
                            // example while all three bids are still 0. Nothing is passed in this
                            // case.
                            Log.d("GOMMELI", "HATA");
                        }
                    }
                }, 2000);
            }
        }, HANDLER_DELAY);
    }

    /**
     * When the own counter is positive, opens one change layout per negative competitor, so both
     * may be open at once. Each layout's listener performs one exchange per pick. A non-positive
     * own counter does nothing here.
     */
    private void passCardsForOwn() {
        if (previousPointForOwn > 0) {
            // One card per exchange, so the listeners act on every single pick.
            setSelectableCardCount(1);
            setClickListenerForOwnCardViews();
            if (previousPointForFirstComp < 0) {
                Log.d("GOMMELI", "pass for first to own");
                firstChangeLayout = new ChangeCardLayout(context, firstChangeLayoutListener, this, ChangeCardLayout.RIGHT);
                firstChangeLayout.show();
            }
            if (previousPointForSecondComp < 0) {
                Log.d("GOMMELI", "pass for second to first");
                secondChangeLayout = new ChangeCardLayout(context, secondChangeLayoutListener, this, ChangeCardLayout.LEFT);
                secondChangeLayout.show();
            }
        }
    }

    /**
     * For an own exchange step that animates no card, because the own card came in earlier in the
     * same chain or the own player has no card to give: an earlier step's view is added only when
     * its animation ends, so this step's counters, and bidding, which rebuilds the own hand from
     * the cards held, wait until the animations queued so far are done.
     */
    private void setPreviousPointsAfterQueuedAnimations(final int ownPoint, final int firstCompPoint, final int secondCompPoint) {
        // The delay covers every queued animation plus 1250 ms, which matches the wait before
        // calculateBids after an animated exchange. For example, animationIndex 3 gives 4250 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BatakLevelActivity) context).setPreviousPoint(0, ownPoint);
                ((BatakLevelActivity) context).setPreviousPoint(1, firstCompPoint);
                ((BatakLevelActivity) context).setPreviousPoint(2, secondCompPoint);
                if (ownPoint == 0 && firstCompPoint == 0 && secondCompPoint == 0)
                    calculateBids();
            }
        }, animationIndex * 1000 + 1250);
    }

    /**
     * Rebuilds the own views from the hand after the exchanges. 250 ms later it either lets the
     * own bidder choose trump, or lets the AI pick a competitor bidder's trump, discards and new
     * hand and then starts play at once.
     */
    final void calculateBids() {
        removeAllGommeliCardViews();
        me.addCardsToScreen(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (whoBid == 0) {
                    openTrumpSelectionLayout();
                } else {
                    setTrumpCardType(getCompetitorTrump());
                    // The AI's discards go into selectedDroppedCards, so setupHandState marks them
                    // as dropped just as it does for the own bidder.
                    selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType,
                            competitors.get(whoBid - 1).getCards());
                    competitors.get(whoBid - 1).setCards(CardSelectionAI.getCompetitorNewCardsForGommeliDroppedCards(selectedDroppedCards,
                            competitors.get(whoBid - 1).getCards(), invisibleCards));
                    setupHandState();
                }
            }
        }, 250);
    }

    /**
     * A competitor bidder's trump is the type it holds most of, found from the per-type counts of
     * its cards.
     */
    private int getCompetitorTrump() {
        return BidSelectionAI.getTypeWhichIsMaxCount
                (BidSelectionAI.cardCountsInOneCardType(competitors.get(whoBid - 1).getCards()));
    }

    /**
     * Settles a positive first-competitor counter one unit per loop pass: with the own seat if it
     * is negative, otherwise with a negative second competitor. The models and counters change at
     * once, while the views and shown counters follow in staggered animations.
     */
    private void passCardsForFirstComp() {
        while (previousPointForFirstComp > 0) {
            if (previousPointForOwn < 0) {
                Log.d("GOMMELI", "pass for own to first");
                // The first competitor gives its smallest card and takes the own seat's bigger
                // card of that type. With no such own card, the counters still move but no card
                // changes hands.
                IskambilModel compCard = competitors.get(0).getSmallestCard();
                IskambilModel selectedOwnCard = me.getBiggerCardInThisType
                        (compCard.type);
                previousPointForOwn++;
                previousPointForFirstComp--;
                // Snapshots of the counters after this step, so each animation's end shows the
                // values of its own step rather than the final ones.
                final int ownPoint = previousPointForOwn;
                final int firstCompPoint = previousPointForFirstComp;
                final int secondCompPoint = previousPointForSecondComp;
                if (selectedOwnCard != null) {
                    me.removeCard(selectedOwnCard);
                    competitors.get(0).addCard(selectedOwnCard);
                    me.addCard(compCard);
                    competitors.get(0).removeCard(compCard);
                    OwnGommeli358IskambilView iskambilView = (OwnGommeli358IskambilView)
                            getIskambilView(selectedOwnCard);
                    if (iskambilView != null) {
                        // The card's position in the own hand, captured before the view moves, so
                        // the received card's view can be placed from it.
                        final int index = iskambilView.getMyCardsIndex();
                        Log.d("INDEX", "" + index);
                        // The rotation and the flight share one start delay: animationIndex ×
                        // 1000, read before the second increment. The own card flies off the right
                        // edge over 900 ms.
                        Animations.animateRotation(iskambilView, 0, 250, ++animationIndex * 1000);
                        Animator anim = Animations.animateLeftTopTransition(iskambilView, getWidth() + 80,
                                getHeight() / 6, (FrameLayout.LayoutParams) iskambilView.getLayoutParams(), 900, animationIndex++ * 1000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ((BatakLevelActivity) context).setPreviousPoint(0, ownPoint);
                                ((BatakLevelActivity) context).setPreviousPoint(1, firstCompPoint);
                                ((BatakLevelActivity) context).setPreviousPoint(2, secondCompPoint);
                                // Earlier insertions at or before this index have already shifted
                                // the children, and each one adds one to the target position. For
                                // example, index 5 after an insertion at index 3 goes to child 5 +
                                // 1 + 1 = 7.
                                int addedLessIndex = 0;
                                for (int i = 0; i < addingChildIndexes.size(); i++) {
                                    if (index >= addingChildIndexes.get(i)) {
                                        addedLessIndex++;
                                    }
                                }
                                addView(new OwnGommeli358IskambilView(context, Gommeli358BatakLevelGame.this, compCard, index, index, FIRST_COMP_TURN,
                                        me, false, getGameMode(), isKozKesilemeli()), (index + addedLessIndex) + 1);
                                addingChildIndexes.add(index);
                                // Only the step that brings all three counters to zero starts
                                // bidding, 1250 ms after its animation ends.
                                if (firstCompPoint == 0 && ownPoint == 0 && secondCompPoint == 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            calculateBids();
                                        }
                                    }, 1250);
                                }
                            }
                        });
                    } else {
                        // With no view to animate, the counters are shown and bidding is started
                        // after the queued animations instead.
                        setPreviousPointsAfterQueuedAnimations(ownPoint, firstCompPoint, secondCompPoint);
                    }
                } else {
                    setPreviousPointsAfterQueuedAnimations(ownPoint, firstCompPoint, secondCompPoint);
                }
            } else if (previousPointForSecondComp < 0) {
                Log.d("GOMMELI", "pass for second to first");
                // Between competitors, the first gives its smallest card and takes the second's
                // bigger card of that type. Only a face-down card is animated: it slides from the
                // left edge to the right and back, 900 ms each way.
                IskambilModel compCard = competitors.get(0).getSmallestCard();
                IskambilModel selectedCompCard = competitors.get(1).getBiggerCardInThisType
                        (compCard.type);
                previousPointForFirstComp--;
                previousPointForSecondComp++;
                final int ownPoint = previousPointForOwn;
                final int firstCompPoint = previousPointForFirstComp;
                final int secondCompPoint = previousPointForSecondComp;
                if (selectedCompCard != null) {
                    competitors.get(1).removeCard(selectedCompCard);
                    competitors.get(0).addCard(selectedCompCard);
                    competitors.get(1).addCard(compCard);
                    competitors.get(0).removeCard(compCard);
                }
                final ImageView backCompCard = new ImageView(context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (cardWidth * 0.8F), (int) (cardHeight * 0.8F));
                // Starts just off the left edge at 80% of the card size, with its top one card
                // height above the vertical centre.
                lp.leftMargin = -100 - cardWidth;
                lp.topMargin = (getHeight() / 2) - cardHeight;
                backCompCard.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.reverse_card_bg));
                addView(backCompCard, lp);
                Animator animator = Animations.animateLeftMarginWithDelayTranslation(backCompCard, getWidth() + 100, lp, 900, ++animationIndex * 1000);
                // Raised a second time to keep the same two-step stride as the own exchanges.
                animationIndex++;
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(backCompCard);
                        ((BatakLevelActivity) context).setPreviousPoint(0, ownPoint);
                        ((BatakLevelActivity) context).setPreviousPoint(1, firstCompPoint);
                        ((BatakLevelActivity) context).setPreviousPoint(2, secondCompPoint);
                        // The first face-down card is removed, and a new one starts its return
                        // slide from the right edge with no delay.
                        final ImageView backCompCard = new ImageView(context);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (cardWidth * 0.8F), (int) (cardHeight * 0.8F));
                        lp.leftMargin = getWidth() + 100;
                        lp.topMargin = (getHeight() / 2) - cardHeight;
                        backCompCard.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.reverse_card_bg));
                        addView(backCompCard, lp);
                        Animator returnAnimator = Animations.animateLeftMarginWithDelayTranslation(backCompCard, -100 - cardWidth, lp, 900, 0);
                        returnAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                removeView(backCompCard);
                                if (firstCompPoint == 0 && ownPoint == 0 && secondCompPoint == 0) {
                                    calculateBids();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Mirrors passCardsForFirstComp for the second competitor. Own cards fly off the left edge,
     * and the face-down card slides from right to left and back.
     */
    private void passCardsForSecondComp() {
        while (previousPointForSecondComp > 0) {
            if (previousPointForOwn < 0) {
                Log.d("GOMMELI", "pass for own to second");
                IskambilModel compCard = competitors.get(1).getSmallestCard();
                IskambilModel selectedOwnCard = me.getBiggerCardInThisType
                        (compCard.type);
                previousPointForOwn++;
                previousPointForSecondComp--;
                final int ownPoint = previousPointForOwn;
                final int firstCompPoint = previousPointForFirstComp;
                final int secondCompPoint = previousPointForSecondComp;
                if (selectedOwnCard != null) {
                    me.removeCard(selectedOwnCard);
                    competitors.get(1).addCard(selectedOwnCard);
                    me.addCard(compCard);
                    competitors.get(1).removeCard(compCard);
                    OwnGommeli358IskambilView iskambilView = (OwnGommeli358IskambilView)
                            getIskambilView(selectedOwnCard);
                    if (iskambilView != null) {
                        final int index = iskambilView.getMyCardsIndex();
                        Log.d("INDEX", "" + index);
                        Animations.animateRotation(iskambilView, 0, 250, ++animationIndex * 1000);
                        Animator anim = Animations.animateLeftTopTransition(iskambilView, -80 - cardWidth,
                                getHeight() / 6, (FrameLayout.LayoutParams) iskambilView.getLayoutParams(), 900, animationIndex++ * 1000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ((BatakLevelActivity) context).setPreviousPoint(0, ownPoint);
                                ((BatakLevelActivity) context).setPreviousPoint(1, firstCompPoint);
                                ((BatakLevelActivity) context).setPreviousPoint(2, secondCompPoint);
                                int addedLessIndex = 0;
                                for (int i = 0; i < addingChildIndexes.size(); i++) {
                                    if (index >= addingChildIndexes.get(i)) {
                                        addedLessIndex++;
                                    }
                                }
                                addView(new OwnGommeli358IskambilView(context, Gommeli358BatakLevelGame.this, compCard, index, index, SECOND_COMP_TURN,
                                        me, false, getGameMode(), isKozKesilemeli()), (index + addedLessIndex) + 1);
                                addingChildIndexes.add(index);
                                if (firstCompPoint == 0 && ownPoint == 0 && secondCompPoint == 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            calculateBids();
                                        }
                                    }, 1250);
                                }
                            }
                        });
                    } else {
                        setPreviousPointsAfterQueuedAnimations(ownPoint, firstCompPoint, secondCompPoint);
                    }
                } else {
                    setPreviousPointsAfterQueuedAnimations(ownPoint, firstCompPoint, secondCompPoint);
                }
            } else if (previousPointForFirstComp < 0) {
                Log.d("GOMMELI", "pass for first to second");
                // The second competitor gives its smallest card and takes the first competitor's
                // bigger card of that type, if the first has one.
                IskambilModel compCard = competitors.get(1).getSmallestCard();
                IskambilModel selectedCompCard = competitors.get(0).getBiggerCardInThisType
                        (compCard.type);
                previousPointForSecondComp--;
                previousPointForFirstComp++;
                final int ownPoint = previousPointForOwn;
                final int firstCompPoint = previousPointForFirstComp;
                final int secondCompPoint = previousPointForSecondComp;
                if (selectedCompCard != null) {
                    competitors.get(0).removeCard(selectedCompCard);
                    competitors.get(1).addCard(selectedCompCard);
                    competitors.get(0).addCard(compCard);
                    competitors.get(1).removeCard(compCard);
                }
                final ImageView backCompCard = new ImageView(context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (cardWidth * 0.8F), (int) (cardHeight * 0.8F));
                lp.leftMargin = (getWidth() + 100);
                lp.topMargin = (getHeight() / 2) - cardHeight;
                backCompCard.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.reverse_card_bg));
                addView(backCompCard, lp);
                Animator animator = Animations.animateLeftMarginWithDelayTranslation(backCompCard, -cardWidth - 100, lp, 900, ++animationIndex * 1000);
                animationIndex++;
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(backCompCard);
                        ((BatakLevelActivity) context).setPreviousPoint(0, ownPoint);
                        ((BatakLevelActivity) context).setPreviousPoint(1, firstCompPoint);
                        ((BatakLevelActivity) context).setPreviousPoint(2, secondCompPoint);
                        final ImageView backCompCard = new ImageView(context);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (cardWidth * 0.8F), (int) (cardHeight * 0.8F));
                        lp.leftMargin = -cardWidth - 100;
                        lp.topMargin = (getHeight() / 2) - cardHeight;
                        backCompCard.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.reverse_card_bg));
                        addView(backCompCard, lp);
                        Animator returnAnimator = Animations.animateLeftMarginWithDelayTranslation(backCompCard, getWidth() + 100, lp, 900, 0);
                        returnAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                removeView(backCompCard);
                                if (firstCompPoint == 0 && ownPoint == 0 && secondCompPoint == 0) {
                                    calculateBids();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The card size is the dimension resource scaled by the user's card-size preference; for
     * example, 100 px at 0.8 gives 80 px.
     */
    private void calculateImageSizes() {
        cardHeight = (int) (context.getResources().getDimension(R.dimen.card_height) * PreferencesUtils.getPreferredCardSizeValue(context));
        cardWidth = (int) (context.getResources().getDimension(R.dimen.card_width) * PreferencesUtils.getPreferredCardSizeValue(context));
    }

    /**
     * Sizes are computed before startNewHand because the exchange animations use them. The level's
     * hand total, rule flag, game and chapter are read after startNewHand, whose bidding and
     * exchanges are deferred through handlers. Each construction counts one more try and reports
     * it with overall -1.0.
     */
    public Gommeli358BatakLevelGame(Context context) {
        super(context);
        this.context = context;
        calculateImageSizes();
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1.0);
        initializeGameMissions();
    }

    /**
     * Same steps as the one-argument constructor.
     */
    public Gommeli358BatakLevelGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        calculateImageSizes();
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1.0);
        initializeGameMissions();
    }

    /**
     * Same steps as the one-argument constructor.
     */
    public Gommeli358BatakLevelGame(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        calculateImageSizes();
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1.0);
        initializeGameMissions();
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * Players are added in turn order, so players.get(turn) is that seat's player, and competitors
     * hold turns 1 and 2 at turn - 1.
     */
    @Override
    public void initializePlayers() {
        me = new Player(context, this, OWN_TURN);
        Player firstCompetitor = new Player(context, this, FIRST_COMP_TURN);
        Player secondCompetitor = new Player(context, this, SECOND_COMP_TURN);
        competitors.add(firstCompetitor);
        competitors.add(secondCompetitor);
        players.add(me);
        players.add(firstCompetitor);
        players.add(secondCompetitor);
    }

    public Player getMe() {
        return me;
    }

    public void setMe(Player me) {
        this.me = me;
    }

    public ArrayList<Player> getCompetitors() {
        return competitors;
    }

    public void setCompetitors(ArrayList<Player> competitors) {
        this.competitors = competitors;
    }

    /**
     * Advances 0 → 1 → 2 → 0, the opposite direction to getPreviousTurn.
     */
    @Override
    public void nextTurn() {
        turn = (turn + 1) % TOTAL_PLAYER_COUNT;
    }

    /**
     * Continues from the seat that just played, not from the stored turn.
     */
    @Override
    public void nextTurn(int turn) {
        this.turn = (turn + 1) % TOTAL_PLAYER_COUNT;
    }

    public void openTrumpSelectionLayout() {
        new TrumpSelectLayout(context, this, onTrumpSelectedListener).show();
    }

    /**
     * Hands the current trump type to all three players.
     */
    @Override
    public void passTrumpCardType() {
        me.setTrumpCradType(trumpCardType);
        for (int i = 0; i < competitors.size(); i++) {
            competitors.get(i).setTrumpCradType(trumpCardType);
        }
    }

    /**
     * Handles a played card. It moves the card's view to child position dropCardsCount - 1, so the
     * dropped views fill the first children in drop order, then either closes the trick or passes
     * the turn.
     */
    @Override
    public void postDropCard(BaseIskambilView iskambil, int turn) {
        if (turn == 0) {
            setGameResume(true);
        }
        clearAllSaturation();
        iskambil.setCardType(BaseIskambilView.DROPPED_CARD);
        int indexOf = indexOfChild(iskambil);
        int dropCardsCount = getDropCardsCount();
        if (indexOf > 0) {
            removeViewAt(indexOf);
            addView(iskambil, dropCardsCount - 1);
        }
        // On the third card the winner scores, and the turn is set to -1 while the trick animates.
        // After HANDLER_DELAY + HANDLER_LONG_DELAY the winner leads the next trick.
        if (dropCardsCount == TOTAL_DROPPED_CARD_PER_HAND) {
            final int winner = BatakRules.whoWinsTheHand(trumpCardType, getDropCards(), players);
            setPoint(winner);
            animateDroppedCards(winner);
            setTurn(-1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTurn(winner);
                    startNewMove();
                }
            }, HANDLER_DELAY + HANDLER_LONG_DELAY);
        } else {
            nextTurn(turn);
            startNewMove();
        }
    }

    public void addNewSelectedCard(IskambilModel selectedOwnCard) {
        selectedDroppedCards.add(selectedOwnCard);
    }

    public void removeSelectedCard(IskambilModel model) {
        selectedDroppedCards.remove(model);
    }

    public void addNewIndex(int index) {
        selectedCardIndexes.add(index);
    }

    public void removeIndex(int index) {
        // Boxing the index selects remove(Object), so the value is removed rather than the element
        // at that position.
        selectedCardIndexes.remove(new Integer(index));
    }

    public ArrayList<Integer> getSelectedCardIndexes() {
        return selectedCardIndexes;
    }

    public void setSelectableCardCount(int selectableCardCount) {
        this.selectableCardCount = selectableCardCount;
    }

    public int getSelectableCardCount() {
        return selectableCardCount;
    }

    /**
     * Adds the bidder's four discards to allDroppedCards and flags every card in that list as
     * dropped.
     */
    private void setDroppedCardsBeforeGameStart() {
        allDroppedCards.addAll(selectedDroppedCards);
        for (int i = 0; i < allDroppedCards.size(); i++) {
            allDroppedCards.get(i).isDroppedCard = true;
        }
    }

    // Skips type-1 numbers from 2 upward (at most five) that lie among the invisible cards;
    // the player holding the resulting card starts.
    protected int getStartingPlayerIndex() {
        // Only four cards are hidden, so the number can rise at most to 6. If no seat holds the
        // resulting type-1 card, the own seat starts.
        int number = 2;
        boolean shouldBreak = false;
        for (int i = 0; i < 5; i++) {
            shouldBreak = false;
            for (int j = 0; j < invisibleCards.size(); j++) {
                if (invisibleCards.get(j).number == number
                        && invisibleCards.get(j).type == 1) {
                    shouldBreak = true;
                    number++;
                    break;
                }
            }
            if (!shouldBreak) {
                break;
            }
        }
        for (int i = 0; i < players.size(); i++) {
            ArrayList<IskambilModel> cards = players.get(i).getCards();
            for (int j = 0; j < cards.size(); j++) {
                IskambilModel model = cards.get(j);
                if (model.number == number && model.type == 1) {
                    return i;
                }
            }
        }
        return OWN_TURN;
    }

    /**
     * Ends the level when the dealt flag is set, the last hand is done, or all four missions are
     * met. It then scores the order and point-difference missions, awards points on full success
     * and shows the final ranking. It returns false while play continues.
     */
    public boolean checkGameOver() {
        if (dealt || handCount == totalhandCount || missionBid != 0 && missionTotalBid != 0
                && missionOrder != 0 && missionPointDifference != 0) {
            if (closeEvents == 0) {
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_game_finished", bundle);
            }
            isGameResume = false;
            if (dealt) {
                // With dealt set and the own seat as bidder, the own total is forced to 1000 or
                // -1000, depending on whether its points came out positive.
                if (whoBid == myTurn) {
                    if (me.calculateCompPoint() > 0) {
                        ownTotalPoint = 1000;
                    } else {
                        ownTotalPoint = -1000;
                    }
                }
            }
            // Rank 1 means no competitor is strictly ahead.
            int order = getPointOrder() + 1;
            // For example, game.order 2 accepts rank 1 or 2, while -1 disables the mission.
            if (game.order > -1 && game.order >= order) {
                missionOrder = 1;
            }
            // The point difference counts only when the own seat is first, and it is measured
            // against the nearer competitor.
            if (game.pointDifference > 0 && order == 1 && getPointDiffrence() >= game.pointDifference) {
                missionPointDifference = 1;
            }
            if (missionBid != 0 && missionTotalBid != 0
                    && missionOrder != 0 && missionPointDifference != 0) {
                tryCount = ProfileInfoSharedPreferences.getTryCount(context);
                tryScore = 0;
                overall = calculateFactor(tryCount, game.star);

                // The bonus shrinks with each try and needs more stars each time. With score 100,
                // try 1 gives 250, try 2 with star 2 gives 180, and try 6 or later gives 0.
                switch (tryCount) {
                    case 1:
                        tryScore = (int) (game.score * 2.5f);
                        break;
                    case 2:
                        if (game.star > 1) {
                            tryScore = (int) (game.score * 1.8f);
                        }
                        break;
                    case 3:
                        if (game.star > 2) {
                            tryScore = (int) (game.score * 0.8f);
                        }
                        break;
                    case 4:
                        if (game.star > 3) {
                            tryScore = (int) (game.score * 0.5f);
                        }
                        break;
                    case 5:
                        if (game.star > 4) {
                            tryScore = (int) (game.score * 0.3f);
                        }
                        break;
                }
                gameSuccess = true;
                gameScore = game.score;
                activity.addPlayerPoint(gameScore + tryScore);
                ProfileInfoSharedPreferences.setLevelCount(context, ProfileInfoSharedPreferences.getLevelCount(context) + 1);
                ProfileInfoSharedPreferences.setIsTryCountAdShownForThisLevel(context, false);
                ((BatakLevelActivity) activity).setGamesToFirebase(tryCount);
                // After a success, the try counter restarts for the next level.
                ProfileInfoSharedPreferences.setTryCount(context, 0);
                ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(overall);
            } else {
                tryCount = ProfileInfoSharedPreferences.getTryCount(context);
                gameSuccess = false;
            }
            try {
                RankingDialog.build(context, 1,
                        gameMode,
                        handCount,
                        totalhandCount,
                        ownTotalPoint, firstCompTotalPoint, secondCompTotalPoint, -1, onShowScoreTableListener).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs after the final ranking. It may show an ad, then shows the score summary with the
     * lastGameIndex of chapters entry level - 2, or 0 on level 1.
     */
    private RankingDialog.OnShowScoreTableListener onShowScoreTableListener = new RankingDialog.OnShowScoreTableListener() {
        @Override
        public void show() {
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
            // With the default of 2, ads fall on hand counts 1, 3, 5 and so on, and adsShownInGame
            // caps them at the stored per-game count.
            if ((handCount % adShowHandCount) == 1) {
                if (closeEvents == 0) {
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
                }
                if (adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if (closeEvents == 0) {
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);
                    }
                    activity.showMaxAd();
                }
            }
            int previousGameOrder;
            if (game.level == 1) {
                previousGameOrder = 0;
            } else {
                BatakApplication application = (BatakApplication) ((Activity) context).getApplication();
                previousGameOrder = application.chapters.get(game.level - 2).lastGameIndex;
            }
            try {
                ScoreInfoDialog.build(context, game, chapter, previousGameOrder, onNextGameListener, onRepeatGameListener,
                        getMissionBid(), getMissionTotalBid(), getMissionOrder(), getMissionPointDifference(),
                        gameSuccess,
                        gameScore,
                        tryScore,
                        tryCount,
                        overall).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ScoreInfoDialog.OnNextGameListener onNextGameListener = new ScoreInfoDialog.OnNextGameListener() {
        @Override
        public void onNext() {
            ((BatakLevelActivity) activity).initializeGame();
        }
    };

    /**
     * Restarts the level: the same ad check, the optional rate popup, then every total, counter
     * and mission is cleared. One more try is recorded, and hand numbering restarts from 0 before
     * startNewHand.
     */
    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
        @Override
        public void onRepeat() {
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
            if ((handCount % adShowHandCount) == 1) {
                if (closeEvents == 0) {
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
                }
                if (adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if (closeEvents == 0) {
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);
                    }
                    activity.showMaxAd();
                }
            }
            if (showRewardedRatePopup) {
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }
            previousPointForFirstComp = 0;
            previousPointForOwn = 0;
            previousPointForSecondComp = 0;
            firstTurn = OWN_TURN;
            // Starts at 1, so a stored cap of 2 allows one more ad in the repeated game.
            adsShownInGame = 1;
            ownTotalPoint = 0;
            firstCompTotalPoint = 0;
            secondCompTotalPoint = 0;
            handCount = 0;
            totalBidCount = 0;
            needBidCount = 0;
            gameSuccess = false;
            gameScore = 0;
            tryScore = 0;
            overall = 0;
            setTryCountAdShown(false);
            ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context) + 1);
            ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1.0);
            initializeGameMissions();
            startNewHand();
        }

    };

    /**
     * Runs between hands: the same ad check and optional rate popup, then the next hand. The
     * counters set by checkHandOver are kept and drive that hand's exchanges.
     */
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        @Override
        public void onNext() {
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
            if ((handCount % adShowHandCount) == 1) {
                if (closeEvents == 0) {
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
                }
                if (adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if (closeEvents == 0) {
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);
                    }
                    activity.showMaxAd();
                }
            }
            if (showRewardedRatePopup) {
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }
            startNewHand();
        }
    };

    /**
     * A hand ends when droppedCardsCount reaches 52, that is, 4 hidden cards plus 48 played. Each
     * seat's 358 points become both the next hand's exchange counter and an addition to its
     * running total.
     */
    public boolean checkHandOver() {
        if (droppedCardsCount == 52) {
            if (closeEvents == 0) {
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_hand_finished", bundle);
            }
            previousPointForOwn = me.calculateCompPointFor358();
            previousPointForFirstComp = competitors.get(0).calculateCompPointFor358();
            previousPointForSecondComp = competitors.get(1).calculateCompPointFor358();
            ownTotalPoint += me.calculateCompPointFor358();
            firstCompTotalPoint += competitors.get(0).calculateCompPointFor358();
            secondCompTotalPoint += competitors.get(1).calculateCompPointFor358();
            // An own bid counts toward totalBidCount when the own seat bid and its points came out
            // positive. It also counts toward needBidCount when game.bid is at most bid, so
            // game.bid 8 against bid 5 does not count.
            if (whoBid == myTurn) {
                if (me.calculateCompPoint() > 0) {
                    totalBidCount++;
                    if (game.bid <= bid) {
                        needBidCount++;
                    }
                }
            }
            // The mission is met once enough qualifying bids are reached. game.bid -1 disables it,
            // while game.needBidCount 0 meets it at once.
            if (game.bid > -1 && needBidCount >= game.needBidCount) {
                missionBid = 1;
            }
            if (game.totalBidCount > 0 && totalBidCount >= game.totalBidCount) {
                missionTotalBid = 1;
            }
            // A finished level shows its own final ranking, so the between-hands ranking is
            // skipped.
            if (checkGameOver() == true) {
                return true;
            }
            // The rate popup is queued for after the second hand when its positive button was
            // never pressed and the app has started more than six times.
            if (handCount == 2 && !ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context)
                    && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6) {

                showRewardedRatePopup = true;
            }

            try {
                RankingDialog.build(context, 0, gameMode, handCount, totalhandCount,
                        ownTotalPoint, firstCompTotalPoint, secondCompTotalPoint, -1,
                        onRepeatGameListener, onNextHandGameListener).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the smallest lead over either competitor, capped at 1000 by the start value. For
     * example, own 30 against 20 and 25 gives 5.
     */
    private int getPointDiffrence() {
        ArrayList<Integer> compArrayList = new ArrayList<Integer>();
        compArrayList.add(ownTotalPoint - firstCompTotalPoint);
        compArrayList.add(ownTotalPoint - secondCompTotalPoint);
        int minPoint = 1000;
        for (int i = 0; i < compArrayList.size(); i++) {
            if (compArrayList.get(i) < minPoint) {
                minPoint = compArrayList.get(i);
            }
        }
        return minPoint;
    }

    /**
     * Counts the competitors strictly ahead, so ties do not lower the rank. For example, own 20
     * against 20 and 25 gives 1.
     */
    private int getPointOrder() {
        ArrayList<Integer> compArrayList = new ArrayList<Integer>();
        int order = 0;
        compArrayList.add(firstCompTotalPoint);
        compArrayList.add(secondCompTotalPoint);
        int myPoint = ownTotalPoint;
        for (int i = 0; i < compArrayList.size(); i++) {
            if (myPoint < compArrayList.get(i)) {
                order++;
            }
        }
        return order;
    }

    /**
     * Credits a trick to a seat and shows that seat's new trick count.
     */
    public void setPoint(int turn) {
        if (turn == 0) {
            me.addPoint();
            ((BatakLevelActivity) context).setPoint(turn, me.getCompPoint());
        } else {
            competitors.get(turn - 1).addPoint();
            ((BatakLevelActivity) context).setPoint(turn, competitors.get(turn - 1).getCompPoint());
        }
    }

    /**
     * Shows a seat's bid and stores it per seat, so the next hand's exchanges can be ordered from
     * it.
     */
    public void setBid(int turn, int bid) {
        ((BatakLevelActivity) context).setBid(turn, bid);
        if (turn == 0) {
            me.setBid(bid);
            previousBidForOwn = bid;
        } else {
            competitors.get(turn - 1).setBid(bid);
            if (turn == 1) {
                previousBidForFirstComp = bid;
            } else {
                previousBidForSecondComp = bid;
            }
        }
    }

    public void clearBids() {
        ((BatakLevelActivity) context).clearPointsAndBids();
    }

    /**
     * Clears the per-game state. droppedCardsCount starts at 4 because the hidden cards count
     * toward the 52, and animationIndex returns to -1 so the first exchange starts without delay.
     * Errors while clearing the UI are printed and ignored.
     */
    @Override
    public void resetObjects() {
        overall = 0;
        gameScore = 0;
        tryScore = 0;
        gameSuccess = false;
        animationIndex = -1;
        addingChildIndexes.clear();
        dealt = false;
        gameMode = GOMMELI_358_MODE;
        droppedCardsCount = TOTAL_INVISIBLE_CARD_COUNT;
        invisibleCards = new ArrayList<>();
        allDroppedCards = new ArrayList<>();
        competitors = new ArrayList<>();
        selectedDroppedCards = new ArrayList<>();
        selectedCardIndexes = new ArrayList<>();
        players = new ArrayList<>();
        cards = new ArrayList<>();
        try {
            ((BatakLevelActivity) context).clearTrumpImage();
            clearBids();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the base move step, checks whether the hand is over. If not, it points the arrow at
     * the turn and lets the competitor play, or for the own seat marks unplayable cards and
     * auto-drops when that preference is on.
     */
    @Override
    public void startNewMove() {
        super.startNewMove();
        if (!checkHandOver()) {
            arrowsLayout.nextArrowForGommeli(turn);
            if (getTurn() != 0) {
                competitors.get(getTurn() - 1).preDropCard();
            } else {
                setCanNotDropCardsColor(me.getCards());
                if (PreferencesUtils.getPreferredAutoDrop(context)) {
                    simulateFirstPlayerDrop();
                }
            }
        }
    }
}
