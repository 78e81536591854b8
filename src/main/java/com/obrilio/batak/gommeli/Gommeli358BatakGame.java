/*
 * Runs a three-seat card game on a view whose children are the card views, with the own seat at 0
 * and two computer seats at 1 and 2. Each hand sets four cards aside, deals sixteen to each seat
 * and hands out the fixed bids 8, 5 and 3 by seat rotation. The counters carried from the last
 * hand then drive card exchanges, played as animations queued one second apart through
 * animationIndex. Once all three counters reach zero, calculateBids lets the seat holding 8 pick
 * trump and swap four cards for the set-aside ones, through dialogs for the own seat or the AI
 * helpers for a computer. setupHandState then starts the tricks, and checkHandOver and
 * checkGameOver score the hand, grant achievements and open the ranking dialog whose listeners
 * start the next hand or end the game.
 */
package com.obrilio.batak.gommeli;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.Animations;
import com.obrilio.batak.AppData;
import com.obrilio.batak.BatakActivity;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.ChangeCardLayout;
import com.obrilio.batak.components.OwnGommeli358IskambilView;
import com.obrilio.batak.components.RankingDialog;
import com.obrilio.batak.components.RateMePopup;
import com.obrilio.batak.components.ReverseCardDialog;
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class Gommeli358BatakGame extends BaseBatakGame {

    /**
     * Card size in pixels: the dimension resources scaled by the preferred card-size factor, read
     * once in calculateImageSizes. The face-down images in the exchange animations are drawn at
     * 80% of it.
     */
    int cardHeight;
    int cardWidth;

    public static final int MIN_CIZ_BID = 12;
    /**
     * Seat numbers. They double as indexes into players, whose order initializePlayers fixes as
     * own, first, second, while competitors is indexed by seat minus one.
     */
    public static final int FIRST_COMP_TURN = 1;
    public static final int OWN_TURN = 0;
    public static final int SECOND_COMP_TURN = 2;
    /**
     * Sixteen cards for each of three seats is 48, which with the four set aside matches the 52
     * that checkHandOver waits for.
     */
    public static final int TOTAL_CARD_PER_HAND = 16;
    public static final int TOTAL_PLAYER_COUNT = 3;
    /**
     * Cards set aside at dealing, also the number of discards the own bid winner must select, and
     * the start value of droppedCardsCount in resetObjects.
     */
    public static final int TOTAL_INVISIBLE_CARD_COUNT = 4;
    /**
     * Bids handed out each hand: the starting seat gets 8, the seat before it 5 and the one before
     * that 3, as startNewHand assigns them.
     */
    public static final int[] BIDS = {8, 5, 3};

    /**
     * Cards in one trick; postDropCard resolves the trick once this many are on the table.
     */
    public static final int TOTAL_DROPPED_CARD_PER_HAND = 3;

    /**
     * me is seat 0; competitors holds seats 1 and 2 at indexes 0 and 1, so code reaches a computer
     * seat as competitors.get(seat - 1).
     */
    private Player me;
    private ArrayList<Player> competitors = new ArrayList<>();
    Context context;

    /**
     * changeCardLayout is the centered discard layout; the other two are the exchange layouts on
     * the right for the first computer and on the left for the second, created anew each time
     * passCardsForOwn opens them.
     */
    private ChangeCardLayout changeCardLayout;
    private ChangeCardLayout firstChangeLayout;
    private ChangeCardLayout secondChangeLayout;

    /**
     * Seat that led the first hand of the game; later starting seats are counted back from it.
     */
    private int firstTurn;
    private int selectableCardCount;

    //pass cards before game
    private int previousPointForOwn = 0;
    /**
     * Exchange counters carried from the last hand, set from calculateCompPointFor358 in
     * checkHandOver. A positive count means the seat may still pull that many cards from seats
     * with a negative count. Each exchange moves both counters one step toward zero, and
     * exchanging ends once all three are zero. They are cleared on every fourth hand and on a
     * repeated game.
     */
    private int previousPointForFirstComp = 0;
    private int previousPointForSecondComp = 0;
    /**
     * Bids given by setBid in the current hand. startNewHand and the exchange listeners compare
     * them to decide which seat's exchanges run first.
     */
    private int previousBidForOwn = 0;
    private int previousBidForFirstComp = 0;
    private int previousBidForSecondComp = 0;

    /**
     * The four cards set aside by deliverCardsToPlayers. They join the bid winner's hand in place
     * of four discards, and findStartingPlayer skips the type-1 cards among them.
     */
    private ArrayList<IskambilModel> invisibleCards = new ArrayList<>();
    /**
     * Cards marked by the own seat, one during an exchange or four when discarding, or the four
     * the AI discards for a computer bid winner. setDroppedCardsBeforeGameStart moves the discards
     * into allDroppedCards.
     */
    private ArrayList<IskambilModel> selectedDroppedCards = new ArrayList<>();
    /**
     * Indexes of own cards currently selected, added and removed through addNewIndex and
     * removeIndex. Its size, not that of selectedDroppedCards, is what the change listeners
     * compare with the required count.
     */
    private ArrayList<Integer> selectedCardIndexes = new ArrayList<>();

    //pass cards animation
    private int animationIndex = -1;
    /**
     * animationIndex (above) counts the one-second slots already booked for exchange animations,
     * with -1 meaning none; each exchange books two, so steps start two seconds apart.
     * addingChildIndexes records the hand positions where incoming own card views were added, so
     * later insertions shift their child index past them.
     */
    private ArrayList<Integer> addingChildIndexes = new ArrayList<>();

    /**
     * Runs when the own seat confirms a card in the right-hand exchange layout opened by
     * passCardsForOwn, while the own seat pulls cards from the first computer.
     */
    private ChangeCardLayout.OnChangeCardListener firstChangeLayoutListener = new ChangeCardLayout.OnChangeCardListener() {

        @Override
        public void onChanged() {
            // Nothing happens until exactly one card is selected, the count passCardsForOwn set;
            // with more or fewer the tap is ignored without a warning.
            if (selectedCardIndexes.size() == getSelectableCardCount()) {

                IskambilModel dropCard = selectedDroppedCards.get(0);
                // The first computer answers with the same-type card getBiggerCardInThisType
                // returns. The swap is made only if that card outranks the offered one, yet the
                // counters below move either way, so the exchange is used up. Example: offering a
                // 9 against an answer of 7 leaves both hands as they were.
                IskambilModel pullCard = competitors.get(0).getBiggerCardInThisType(dropCard.type);

                if (pullCard != null && pullCard.number > dropCard.number) {
                    me.removeCard(dropCard);
                    competitors.get(0).addCard(dropCard);
                    me.addCard(pullCard);
                    competitors.get(0).removeCard(pullCard);
                }

                // The same view is reused: it shows the pulled card when the swap happened, then
                // plays its return animation in both cases.
                OwnGommeli358IskambilView iskambilView = (OwnGommeli358IskambilView) getIskambilView(dropCard);
                if (iskambilView != null) {
                    if (pullCard != null && pullCard.number > dropCard.number)
                        iskambilView.setIskambilModel(pullCard);
                    iskambilView.putBackAnimation();
                }

                // Clearing both selection lists lets the next exchange start from an empty
                // selection.
                selectedCardIndexes.clear();
                selectedDroppedCards.clear();

                // Own counter falls and the first computer's rises by one. Example: own 2 and
                // first computer -2 become 1 and -1.
                previousPointForOwn--;
                previousPointForFirstComp++;

                ((BatakActivity) context).setPreviousPoint(0, previousPointForOwn);
                ((BatakActivity) context).setPreviousPoint(1, previousPointForFirstComp);
                ((BatakActivity) context).setPreviousPoint(2, previousPointForSecondComp);

                // The layout closes once this pair is settled on either side. If the own seat is
                // settled too, the run goes on: straight to calculateBids when every counter is
                // zero, otherwise to the computer-to-computer exchanges with the higher bidder
                // first.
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
     * Same steps as the listener above for the left-hand layout, with the second computer on the
     * other side of each exchange.
     */
    private ChangeCardLayout.OnChangeCardListener secondChangeLayoutListener = new ChangeCardLayout.OnChangeCardListener() {

        @Override
        public void onChanged() {
            if (selectedCardIndexes.size() == getSelectableCardCount()) {

                IskambilModel dropCard = selectedDroppedCards.get(0);
                IskambilModel pullCard = competitors.get(1).getBiggerCardInThisType(dropCard.type);

                if (pullCard != null && pullCard.number > dropCard.number) {
                    me.removeCard(dropCard);
                    competitors.get(1).addCard(dropCard);
                    me.addCard(pullCard);
                    competitors.get(1).removeCard(pullCard);
                }

                OwnGommeli358IskambilView iskambilView = (OwnGommeli358IskambilView) getIskambilView(dropCard);
                if (iskambilView != null) {

                    if (pullCard != null && pullCard.number > dropCard.number)
                        iskambilView.setIskambilModel(pullCard);
                    iskambilView.putBackAnimation();
                }

                selectedCardIndexes.clear();
                selectedDroppedCards.clear();

                previousPointForOwn--;
                previousPointForSecondComp++;

                ((BatakActivity) context).setPreviousPoint(0, previousPointForOwn);
                ((BatakActivity) context).setPreviousPoint(1, previousPointForFirstComp);
                ((BatakActivity) context).setPreviousPoint(2, previousPointForSecondComp);

                // The right-hand layout may still be open when this one closes, since
                // passCardsForOwn can show both at once.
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

    /**
     * Blocks a second trump pick while the first is being handled; cleared HANDLER_LONG_DELAY
     * after each tap.
     */
    private boolean isTrumpCardSelected = false;
    /**
     * Called from TrumpSelectLayout when the own seat is the bid winner. After fixing trump and
     * sharing it with every seat, it switches own card views into selection mode and shows the
     * centered change layout, where four cards must be chosen to swap with the set-aside ones.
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
                ((BatakActivity) context).setTrumpImage(getTrumpCardType());
                // Four selections are needed here, against one during exchanges.
                setSelectableCardCount(TOTAL_INVISIBLE_CARD_COUNT);
                // Only views of type WILL_DROP_CARD become selectable, each acting as its own
                // click listener.
                setClickListenerForOwnCardViews();
                changeCardLayout = new ChangeCardLayout(activity, onChangeCardListener, Gommeli358BatakGame.this, ChangeCardLayout.CENTER);
                changeCardLayout.show();
            }

            // Posted on every tap, so a new pick is accepted again HANDLER_LONG_DELAY after any
            // tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTrumpCardSelected = false;
                }
            }, BaseBatakGame.HANDLER_LONG_DELAY);
        }
    };

    private boolean isChangeCardClicked = false;

    /**
     * Confirms the own seat's four discards as bid winner; repeated taps within HANDLER_LONG_DELAY
     * are ignored through isChangeCardClicked.
     */
    private ChangeCardLayout.OnChangeCardListener onChangeCardListener = new ChangeCardLayout.OnChangeCardListener() {

        @Override
        public void onChanged() {
            if (!isChangeCardClicked) {
                isChangeCardClicked = true;
                // Exactly four selections are required; any other count shows the warning and
                // keeps the layout open.
                if (selectedCardIndexes.size() == TOTAL_INVISIBLE_CARD_COUNT) {
                    changeCardLayout.dismiss();
                    // The dialog listing the set-aside cards opens 200 ms after the layout is
                    // dismissed. The hand itself changes at once below, and play starts only from
                    // the dialog's done callback.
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

                    // Four discards leave the own hand and all four set-aside cards join it, so
                    // the hand size is unchanged.
                    for (int i = 0; i < selectedDroppedCards.size(); i++) {
                        me.removeSelectedOwnCardForGommeli(selectedDroppedCards.get(i));
                    }

                    for (int i = 0; i < invisibleCards.size(); i++) {
                        me.addCard(invisibleCards.get(i));
                    }

                    // Own views are rebuilt from scratch from the updated hand.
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
            }, BaseBatakGame.HANDLER_LONG_DELAY);
        }
    };

    /**
     * Closing the set-aside dialog hands the lead to the bid winner and starts play.
     */
    private ReverseCardDialog.OnReverseCardDialogListener onReverseCardDialogListener = new ReverseCardDialog.OnReverseCardDialogListener() {
        @Override
        public void done() {
            setTurn(whoBid);
            setupHandState();
        }
    };

    private RankingDialog.OnQuitGameListener onQuitGameListener = new RankingDialog.OnQuitGameListener() {
        @Override
        public void onQuit() {

            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            // A stored value of 0 is treated as 2. The ad is then offered on hands 1, 3, 5 and so
            // on, at most getAdShowCountInGame times per game, counted in adsShownInGame.
            adShowHandCount = adShowHandCount == 0 ? 2 : adShowHandCount;

            if (handCount % adShowHandCount == 1) {
                if (closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_game_show_ads_1", bundle);
                if (adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if (closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_game_show_ads_2", bundle);
                    activity.showMaxAd();
                }
            }

            // The activity is finished 100 ms later; any exception there, such as the context not
            // being a BaseActivity, is dropped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((BaseActivity) context).finish();
                    } catch (Exception e) {
                    }
                }
            }, 100);
        }
    };

    /**
     * Starts a fresh game: same ad rule as on quit, then the optional rate popup, then every
     * total, counter, the first seat and handCount reset before startNewHand. Example for the ad
     * rule: a stored interval of 3 offers the ad on hands 1, 4 and 7.
     */
    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
        @Override
        public void onRepeat() {

            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            adShowHandCount = adShowHandCount == 0 ? 2 : adShowHandCount;

            if (handCount % adShowHandCount == 1) {
                if (closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_game_show_ads_1", bundle);
                if (adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if (closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_game_show_ads_2", bundle);
                    activity.showMaxAd();
                }
            }

            // showRewardedRatePopup is set by checkHandOver on the second hand; it is shown once
            // here or in onNext and then cleared.
            if (showRewardedRatePopup) {
                showRewardedRatePopup = false;
                try {
                    RateMePopup.showRewarded((BaseActivity) context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With the counters at zero, the first hand of the new game goes straight to bidding
            // without exchanges.
            previousPointForFirstComp = 0;
            previousPointForOwn = 0;
            previousPointForSecondComp = 0;
            firstTurn = OWN_TURN;
            adsShownInGame = 1;
            ownTotalPoint = 0;
            firstCompTotalPoint = 0;
            secondCompTotalPoint = 0;

            handCount = 0;
            startNewHand();
        }
    };

    /**
     * Moves to the next hand, keeping the totals and the exchange counters set by checkHandOver;
     * the ad and popup steps match onRepeat.
     */
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        @Override
        public void onNext() {

            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            adShowHandCount = adShowHandCount == 0 ? 2 : adShowHandCount;

            if (handCount % adShowHandCount == 1) {
                if (closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_game_show_ads_1", bundle);
                if (adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if (closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_game_show_ads_2", bundle);
                    activity.showMaxAd();
                }
            }

            if (showRewardedRatePopup) {
                showRewardedRatePopup = false;
                try {
                    RateMePopup.showRewarded((BaseActivity) context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            startNewHand();
        }
    };

    /**
     * Each constructor reads the card size before starting the first hand, since the exchange
     * animations size their images from it.
     */
    public Gommeli358BatakGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        calculateImageSizes();
        startNewHand();
    }

    public Gommeli358BatakGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        calculateImageSizes();
        startNewHand();
    }

    public Gommeli358BatakGame(Context context) {
        super(context);
        this.context = context;
        calculateImageSizes();
        startNewHand();
    }

    /**
     * Records a selected own card position; paired with addNewSelectedCard, removeIndex and
     * removeSelectedCard.
     */
    public void addNewIndex(int index) {
        selectedCardIndexes.add(index);
    }

    public void addNewSelectedCard(IskambilModel dropCard) {
        selectedDroppedCards.add(dropCard);
    }

    /**
     * Both dimensions use the same factor and the cast truncates. Example: a 90 px height at
     * factor 0.75 gives 67.5, stored as 67.
     */
    private void calculateImageSizes() {
        cardHeight = (int) (context.getResources().getDimension(R.dimen.card_height) * PreferencesUtils.getPreferredCardSizeValue(context));
        cardWidth = (int) (context.getResources().getDimension(R.dimen.card_width) * PreferencesUtils.getPreferredCardSizeValue(context));
    }

    public void clearBids() {
        ((BatakActivity) context).clearPointsAndBids();
    }

    /**
     * For an own exchange step that animates no card, because the own card came in earlier in the
     * same chain or the own player has no card to give: an earlier step's view is added only when
     * its animation ends, so this step's counters, and bidding, which rebuilds the own hand from
     * the cards held, wait until the animations queued so far are done.
     */
    private void setPreviousPointsAfterQueuedAnimations(final int ownPoint, final int firstCompPoint, final int secondCompPoint) {
        // Example: after one animated exchange animationIndex is 1, so this runs at 2250 ms, 1350
        // ms after that exchange's 900 ms move ends; with no slot booked (-1) it runs at 250 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BatakActivity) context).setPreviousPoint(0, ownPoint);
                ((BatakActivity) context).setPreviousPoint(1, firstCompPoint);
                ((BatakActivity) context).setPreviousPoint(2, secondCompPoint);
                // Same ending as the animated paths: the step that leaves every counter at zero
                // starts bidding.
                if (ownPoint == 0 && firstCompPoint == 0 && secondCompPoint == 0)
                    calculateBids();
            }
        }, animationIndex * 1000 + 1250);
    }

    /**
     * Reached only when all three exchange counters are zero, from startNewHand, the exchange
     * listeners or the last exchange step. It redraws the own hand from the cards now held, then
     * after 250 ms either lets the own seat pick trump or has the computer bid winner choose trump
     * and discards and start play at once.
     */
    final void calculateBids() {

        // Every own view is removed before addCardsToScreen(false) rebuilds them from the hand as
        // it stands after the exchanges.
        removeAllGommeliCardViews();
        me.addCardsToScreen(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (whoBid == 0)
                    openTrumpSelectionLayout();
                else {
                    // A computer winner takes as trump the type it holds most cards of, as counted
                    // by BidSelectionAI in getCompetitorTrump.
                    setTrumpCardType(getCompetitorTrump());
                    // The AI picks the discards, which stay in selectedDroppedCards for
                    // setupHandState, and the winner's hand is replaced by one built from its
                    // cards, the discards and the set-aside cards.
                    selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType, competitors.get(whoBid - 1).getCards());
                    competitors.get(whoBid - 1).setCards(CardSelectionAI.getCompetitorNewCardsForGommeliDroppedCards(selectedDroppedCards, competitors.get(whoBid - 1).getCards(), invisibleCards));
                    setupHandState();
                }
            }
        }, 250);
    }

    private int getCompetitorTrump() {
        int[] cardCounts = BidSelectionAI.cardCountsInOneCardType(competitors.get(whoBid - 1).getCards());
        return BidSelectionAI.getTypeWhichIsMaxCount(cardCounts);
    }

    /**
     * Loops once per original child; when a card view is removed the next child slides into the
     * same index, so index advances only past other children. Example: children A, card, card, B:
     * A is kept and index becomes 1, both cards are removed at index 1, then B is kept.
     */
    private void removeAllGommeliCardViews() {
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
     * Turns own card views waiting to be dropped into selectable ones; views of any other type
     * keep their state.
     */
    private void setClickListenerForOwnCardViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeli358IskambilView) {
                OwnGommeli358IskambilView cardView = (OwnGommeli358IskambilView) getChildAt(i);
                if (cardView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    cardView.setCardType(BaseIskambilView.WILL_SELECTION_CARD);
                    cardView.setOnClickListener(cardView);
                }
            }
        }
    }

    /**
     * Adds the discards to allDroppedCards and flags every entry there, earlier ones included, as
     * dropped before the tricks start.
     */
    private void setDroppedCardsBeforeGameStart() {
        allDroppedCards.addAll(selectedDroppedCards);
        for (int i = 0; i < allDroppedCards.size(); i++) {
            allDroppedCards.get(i).isDroppedCard = true;
        }
    }

    /**
     * Shared start of play for both kinds of bid winner: discards recorded, trump pushed to all
     * seats and shown, own views reset and made clickable, then the first move.
     */
    @Override
    protected void setupHandState() {
        setDroppedCardsBeforeGameStart();
        passTrumpCardType();
        ((BatakActivity) context).setTrumpImage(getTrumpCardType());
        resetOwnGommeli358CardTypes();
        enableOwnGommeli358Clicks();
        startNewMove();
    }

    /**
     * Returns true when the hand ended, after opening either the hand ranking or the game-end
     * dialog; startNewMove skips its turn handling in that case.
     */
    public boolean checkHandOver() {
        //check if hand is over or not
        if (droppedCardsCount == 52) {
            // resetObjects starts droppedCardsCount at 4 for the set-aside cards; 52 is those plus
            // sixteen cards from each of three seats.
            if (closeEvents == 0)
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_play_hand_finished", bundle);

            // The same per-seat result becomes the next hand's exchange counter and is also added
            // to the seat's running total.
            previousPointForOwn = me.calculateCompPointFor358();
            previousPointForFirstComp = competitors.get(0).calculateCompPointFor358();
            previousPointForSecondComp = competitors.get(1).calculateCompPointFor358();

            ownTotalPoint += me.calculateCompPointFor358();
            firstCompTotalPoint += competitors.get(0).calculateCompPointFor358();
            secondCompTotalPoint += competitors.get(1).calculateCompPointFor358();

            // Only the bid winner's result counts toward these achievements. A losing hand sets
            // bidFailed, which blocks the achievement checked at game end.
            if (whoBid == myTurn && me.calculateCompPoint() > 0) {
                madeBidCount++;

                activity.unlockAchievement(activity.getString(R.string.welcome_batak), 2);
                if (bid >= 14)
                    activity.unlockAchievement(activity.getString(R.string.gommeli_batak_14), 40);
                if (bid >= 13)
                    activity.unlockAndRevealAchievement(activity.getString(R.string.gommeli_batak_13), activity.getString(R.string.gommeli_batak_14), 20);
                if (bid >= 11)
                    activity.unlockAndRevealAchievement(activity.getString(R.string.gommeli_batak_11), activity.getString(R.string.gommeli_batak_13), 5);
            }else if(whoBid == myTurn && me.calculateCompPoint() < 0){
                bidFailed = true;
            }

            if (checkGameOver())
                return true;

            // On the second hand only, if the rewarded popup's positive button was never clicked
            // and the app has started more than 6 times, the popup is flagged for the next ranking
            // listener.
            if(handCount == 2 && !ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context)){
                if(ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6)
                    showRewardedRatePopup = true;
            }

            // Type 0 is the per-hand ranking; its repeat and next listeners restart the game or
            // continue it.
            try {
                RankingDialog.build(context, 0, gameMode, handCount, totalhandCount, ownTotalPoint, firstCompTotalPoint, secondCompTotalPoint, -1, onRepeatGameListener, onNextHandGameListener).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    /**
     * Ends the game when dealt is set or the last hand is reached, otherwise returns false and the
     * hand flow goes on. On game end it ranks the own total, awards points, streak and
     * achievements and opens the final ranking dialog, returning true.
     */
    public boolean checkGameOver() {
        //is game over check
        if (!dealt && handCount != totalhandCount) {
            return false;
        }

        if (closeEvents == 0)
            FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_play_game_finished", bundle);
        isGameResume = false;
        // With dealt set and the own seat as bid winner, the own total becomes +1000 or -1000 by
        // the sign of the own hand result, which settles the ranking below; a result of zero
        // counts as -1000.
        if (dealt && (whoBid == myTurn)) {
            if (me.calculateCompPoint() > 0)
                ownTotalPoint = 1000;
            else
                ownTotalPoint = -1000;
        }

        // 0 means first place, 1 second and 2 last; see getPointOrder.
        int order = getPointOrder();
        int resultType = 2;
        int handPoint;
        int strikePoint;
        int extraPoint;

        if (order != 2) {
            FirebaseAnalytics.getInstance(context).logEvent("win", bundle);
            activity.incrementPlayerEvent(activity.getString(R.string.won_event));

            // First place earns (hand count + 1) / 2 * 5 with integer division: a preferred count
            // of "11" gives 30 and "5" gives 15. The preference must parse as an integer or
            // parseInt throws.
            if (order == 0) {
                //first place
                handPoint = (Integer.parseInt(PreferencesUtils.getPreferredHandCount(context)) + 1) / 2 * 5;

                // Win streak kept across games, counting this win. Rewards come at 3 (15), 5 (40)
                // and 10 (100); at 10 it wraps to 0 so the next win counts as 1, and other counts
                // give 0.
                int count = ProfileInfoSharedPreferences.getStrikeCount(context) + 1;
                if (count == 3) {
                    activity.unlockAchievement(activity.getString(R.string.strike_3));
                    strikePoint = 15;
                } else if (count == 5) {
                    activity.unlockAchievement(activity.getString(R.string.strike_5));
                    strikePoint = 40;
                } else if (count == 10) {
                    activity.unlockAchievement(activity.getString(R.string.strike_10));
                    count = 0;
                    strikePoint = 100;
                } else {
                    strikePoint = 0;
                }
                ProfileInfoSharedPreferences.setStrikeCount(context, count);

                //hasta
                if (BatakApplication.appData != null) {
                    // Consecutive-day check on day of year in appData.wonDates: a win the day
                    // after the last recorded one extends the run, another win on the same day
                    // changes nothing, and any other day restarts the run at today and clears
                    // wonWeekCount. Seven days in a row unlock the weekly achievement, clear the
                    // run and count a week; four counted weeks unlock the second achievement.
                    ArrayList<Integer> dates;
                    Calendar cal = Calendar.getInstance();
                    int day = cal.get(Calendar.DAY_OF_YEAR);
                    dates = BatakApplication.appData.wonDates;
                    if (dates != null) {
                        if (dates.size() > 0) {
                            int lastDay = dates.get(dates.size() - 1);
                            if (lastDay + 1 == day) {
                                dates.add(day);

                                if (dates.size() == 7) {
                                    dates.clear();
                                    activity.unlockAchievement(activity.getString(R.string.hastasiyiz_dede), 100);
                                    activity.revealAchievement(activity.getString(R.string.hastasiyiz_dede_2));
                                    BatakApplication.appData.wonWeekCount++;
                                    if (BatakApplication.appData.wonWeekCount == 4) {
                                        activity.unlockAchievement(activity.getString(R.string.hastasiyiz_dede_2), 500);
                                    }
                                }
                            } else if (lastDay != day) {
                                BatakApplication.appData.wonWeekCount = 0;
                                dates.clear();
                                dates.add(day);
                            }
                        } else {
                            dates.add(day);
                        }

                        BatakApplication.appData.wonDates = dates;
                        AppData.saveAppData(activity);
                    }

                    // The map only ever holds today's key, since any other day clears it before
                    // putting today with 1. The tenth win on one day unlocks the achievement and
                    // clears the map, so the next win that day starts again at 1.
                    if (BatakApplication.appData.winCountHashMap != null) {
                        int today = cal.get(Calendar.DAY_OF_YEAR);
                        if (BatakApplication.appData.winCountHashMap.containsKey(today)) {
                            int winCount = BatakApplication.appData.winCountHashMap.get(today) + 1;
                            if (winCount == 10) {
                                activity.unlockAchievement(activity.getString(R.string.bugun_benim_gunum), 50);
                                BatakApplication.appData.winCountHashMap.clear();
                            } else
                                BatakApplication.appData.winCountHashMap.put(today, winCount);
                        } else {
                            BatakApplication.appData.winCountHashMap.clear();
                            BatakApplication.appData.winCountHashMap.put(today, 1);
                        }
                    }
                }

                //Batak benim ismim
                activity.incrementAchievement(activity.getString(R.string.batak_benim_isim), 40);
                // resultType is 5 for first place, stays 2 for second and is 0 for a loss; it goes
                // to the final dialog.
                resultType = 5;

            } else {
                //second place
                handPoint = (Integer.parseInt(PreferencesUtils.getPreferredHandCount(context)) + 1) / 2 * 2;
                // Second place earns (hand count + 1) / 2 * 2, 12 for "11", and breaks the win
                // streak.
                ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                strikePoint = 0;
            }
            // extraPoint is credited only when positive. Example: first place with "11" hands on
            // the third straight win gives 30 + 15 = 45.
            extraPoint = handPoint + strikePoint;
            if (extraPoint > 0) {
                activity.addPlayerPoint(extraPoint);
            }
        } else {
            //lost
            FirebaseAnalytics.getInstance(context).logEvent("lose", bundle);
            // A loss resets the streak and earns no points.
            ProfileInfoSharedPreferences.setStrikeCount(context, 0);
            activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
            handPoint = 0;
            strikePoint = 0;
            extraPoint = 0;
            resultType = 0;
        }

        activity.revealBonusAchievements();

        // madeBidCount and bidFailed are reset only for the counter, here at game end.
        if (!bidFailed && madeBidCount >= 4) {
            activity.unlockAchievement(activity.getString(R.string.ihale_benim_isim), 20);
        }
        madeBidCount = 0;

        // Type 1 is the game-end dialog, carrying the quit listener and the point breakdown.
        try {
            RankingDialog.build(context, 1, gameMode, handCount, totalhandCount, ownTotalPoint, firstCompTotalPoint, secondCompTotalPoint, -1, onRepeatGameListener, onNextHandGameListener, onQuitGameListener, handPoint, strikePoint, extraPoint, resultType).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Counts how many computer totals are strictly above the own total, so ties never push the own
     * seat down. Example: own 10, computers 10 and 12 gives 1, second place.
     */
    private int getPointOrder() {
        ArrayList<Integer> points = new ArrayList<>();
        int myPoint = ownTotalPoint;
        points.add(firstCompTotalPoint);
        points.add(secondCompTotalPoint);
        int order = 0;
        for (int i = 0; i < points.size(); i++) {
            if (myPoint < points.get(i))
                order++;
        }
        return order;
    }

    /**
     * Seats advance 0, 1, 2 and back to 0.
     */
    @Override
    public void nextTurn() {
        turn = (turn + 1) % TOTAL_PLAYER_COUNT;
    }

    /**
     * Advances from the given seat, not the stored one; postDropCard passes the seat that just
     * played.
     */
    @Override
    public void nextTurn(int turn) {
        this.turn = ((turn + 1) % TOTAL_PLAYER_COUNT);
    }

    /**
     * Picks the seat to lead the first hand: the holder of the lowest type-1 card from 2 upward
     * that is not among the set-aside cards, or the own seat when no seat holds it.
     */
    protected int findStartingPlayer() {

        //find the smallest number of type 1 that is not among the invisible cards
        int number = 2;
        // Each pass scans every set-aside card for type 1 with the current number and moves to the
        // next number on a match. With four set-aside cards, five passes always end on a number
        // none of them holds. Example: with the type-1 2 and 3 set aside, the search settles on 4.
        OUT:
        for (int i = 0; i < 5; i++) {

            boolean found = false;
            for (int j = 0; j < invisibleCards.size(); j++) {
                IskambilModel invisibleCard = invisibleCards.get(j);
                if (invisibleCard.number == number && invisibleCard.type == 1) {
                    number++;
                    found = true;
                    break;
                }
            }

            if (!found)
                break OUT;
        }

        //find the player who holds that card
        for (int i = 0; i < players.size(); i++) {

            ArrayList<IskambilModel> cards = players.get(i).getCards();
            for (int j = 0; j < cards.size(); j++) {

                IskambilModel iskambilModel = cards.get(j);
                if (iskambilModel.number == number && iskambilModel.type == 1)
                    return i;
            }
        }
        // No seat holds that card, so the own seat starts.
        return OWN_TURN;
    }

    /**
     * Queues every exchange in which the first computer pulls a card, looping until its counter
     * reaches zero. Counters change at once inside the loop, while the display follows through
     * animations booked in animationIndex slots; each callback shows the counter values captured
     * for its own step.
     */
    private void passCardsForFirstComp() {

        // Each pass takes from the own seat while its counter is negative, else from the second
        // computer while that one is negative.
        while (previousPointForFirstComp > 0) {
            if (previousPointForOwn < 0) {

                Log.d("GOMMELI", "pass for own to first");

                // The first computer offers its smallest card and the own seat answers with its
                // same-type card from getBiggerCardInThisType; without one, no cards move but the
                // counters still step.
                IskambilModel compCard = competitors.get(0).getSmallestCard();
                IskambilModel myCard = me.getBiggerCardInThisType(compCard.type);
                final int ownPoint = ++previousPointForOwn;
                final int firstCompPoint = --previousPointForFirstComp;
                final int secondCompPoint = previousPointForSecondComp;
                // Hands change here at once; only the own view's animation waits for its slot.
                if (myCard != null) {
                    me.removeCard(myCard);
                    competitors.get(0).addCard(myCard);
                    me.addCard(compCard);
                    competitors.get(0).removeCard(compCard);

                    final OwnGommeli358IskambilView iskambilView = (OwnGommeli358IskambilView) getIskambilView(myCard);

                    if (iskambilView != null) {

                        final int cardIndex = iskambilView.getMyCardsIndex();

                        Log.d("INDEX", cardIndex + "");

                        // Rotation and move share the slot just booked; the card then leaves past
                        // the right edge in 900 ms and a second slot is booked, so the next step
                        // starts 2000 ms after this one. Example: the first step uses slot 0 at 0
                        // ms, the next slot 2 at 2000 ms.
                        Animations.animateRotation(iskambilView, 0, 250, ++animationIndex * 1000);
                        final Animator firstTransAnimator =
                                Animations.animateLeftTopTransition(iskambilView, getWidth() + 80, getHeight() / 6, (FrameLayout.LayoutParams) iskambilView.getLayoutParams(), 900, animationIndex * 1000);
                        animationIndex++;
                        firstTransAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                ((BatakActivity) context).setPreviousPoint(0, ownPoint);
                                ((BatakActivity) context).setPreviousPoint(1, firstCompPoint);
                                ((BatakActivity) context).setPreviousPoint(2, secondCompPoint);
                                // correctIndex counts views inserted earlier at or before this
                                // card's position, so the new view lands after them. Example: with
                                // views earlier inserted at 3 and 7, a card at position 5 goes in
                                // at child 5 + 1 + 1 = 7.
                                int correctIndex = 0;
                                for(int i = 0; i < addingChildIndexes.size(); i++){
                                    if(cardIndex >= addingChildIndexes.get(i))
                                        correctIndex++;
                                }

                                // The new view shows the card pulled from the first computer at
                                // the given card's old position.
                                addView(new OwnGommeli358IskambilView(context, Gommeli358BatakGame.this, compCard, cardIndex, cardIndex, 1, me, false, getGameMode(), isKozKesilemeli()), cardIndex + correctIndex + 1);
                                addingChildIndexes.add(cardIndex);

                                // The step that zeroes every counter waits 1250 ms more before
                                // calculateBids rebuilds the own hand.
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
                        // With nothing to animate, the delayed helper shows the counters and
                        // starts bidding after the slots booked so far.
                        setPreviousPointsAfterQueuedAnimations(ownPoint, firstCompPoint, secondCompPoint);
                    }
                } else {
                    setPreviousPointsAfterQueuedAnimations(ownPoint, firstCompPoint, secondCompPoint);
                }
            } else if (previousPointForSecondComp < 0) {

                Log.d("GOMMELI", "pass for second to first");

                //O an elindekilerin en küçüğünü bulmak gerek hangi isterse onu versin ortadakine
                final IskambilModel compCard = competitors.get(0).getSmallestCard();
                // Here the second computer gives its same-type card for the first computer's
                // smallest; as with the own seat, no swap happens without such a card but the
                // counters still move.
                final IskambilModel myCard = competitors.get(1).getBiggerCardInThisType(compCard.type);
                final int firstCompPoint = --previousPointForFirstComp;
                final int secondCompPoint = ++previousPointForSecondComp;
                final int ownPoint = previousPointForOwn;
                if (myCard != null) {
                    competitors.get(1).removeCard(myCard);
                    competitors.get(0).addCard(myCard);
                    competitors.get(1).addCard(compCard);
                    competitors.get(0).removeCard(compCard);
                }

                // Neither hand is visible, so a face-down image represents the card: it slides
                // from beyond the left edge to beyond the right, then a second image slides back,
                // each leg 900 ms. Example: in slot 0 the legs run 0 to 900 ms and 900 to 1800 ms,
                // inside the two slots booked.
                final ImageView imageView = new ImageView(context);
                FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams((int) (cardWidth * 0.8f), (int) (cardHeight * 0.8f));
                imageViewParams.leftMargin = -100 - cardWidth;
                imageViewParams.topMargin = (getHeight() / 2) - cardHeight;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reverse_card_bg);
                imageView.setImageBitmap(bitmap);
                addView(imageView, imageViewParams);
                animationIndex++;
                Animator firstTransAnimator =
                        Animations.animateLeftMarginWithDelayTranslation(imageView, getWidth() + 100, imageViewParams, 900, animationIndex * 1000);
                animationIndex++;
                firstTransAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(imageView);

                        ((BatakActivity) context).setPreviousPoint(0, ownPoint);
                        ((BatakActivity) context).setPreviousPoint(1, firstCompPoint);
                        ((BatakActivity) context).setPreviousPoint(2, secondCompPoint);

                        final ImageView imageView = new ImageView(context);
                        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams((int) (cardWidth * 0.8f), (int) (cardHeight * 0.8f));
                        imageViewParams.leftMargin = getWidth() + 100;
                        imageViewParams.topMargin = (getHeight() / 2) - cardHeight;
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reverse_card_bg);
                        imageView.setImageBitmap(bitmap);
                        addView(imageView, imageViewParams);
                        Animator returnAnimator =
                                Animations.animateLeftMarginWithDelayTranslation(imageView, -100 - cardWidth, imageViewParams, 900, 0);
                        returnAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                removeView(imageView);
                                // Bidding starts as soon as the return leg of the zeroing step
                                // ends, with no extra wait.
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
     * Mirror of passCardsForFirstComp for the second computer: own cards leave past the left edge,
     * and face-down images travel right to left and back.
     */
    private void passCardsForSecondComp() {

        while (previousPointForSecondComp > 0) {
            if (previousPointForOwn < 0) {

                Log.d("GOMMELI", "pass for own to second");

                // Same own-to-computer rule: the second computer offers its smallest card and the
                // own seat answers with its same-type card if it has one.
                IskambilModel compCard = competitors.get(1).getSmallestCard();
                IskambilModel myCard = me.getBiggerCardInThisType(compCard.type);
                final int ownPoint = ++previousPointForOwn;
                final int secondCompPoint = --previousPointForSecondComp;
                final int firstCompPoint = previousPointForFirstComp;
                if (myCard != null) {
                    me.removeCard(myCard);
                    competitors.get(1).addCard(myCard);
                    me.addCard(compCard);
                    competitors.get(1).removeCard(compCard);

                    final OwnGommeli358IskambilView iskambilView = (OwnGommeli358IskambilView) getIskambilView(myCard);

                    if (iskambilView != null) {

                        final int cardIndex = iskambilView.getMyCardsIndex();

                        Log.d("INDEX", cardIndex + "");

                        Animations.animateRotation(iskambilView, 0, 250, ++animationIndex * 1000);
                        final Animator firstTransAnimator =
                                Animations.animateLeftTopTransition(iskambilView, -80 - cardWidth, getHeight() / 6, (FrameLayout.LayoutParams) iskambilView.getLayoutParams(), 900, animationIndex * 1000);
                        animationIndex++;
                        firstTransAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                ((BatakActivity) context).setPreviousPoint(0, ownPoint);
                                ((BatakActivity) context).setPreviousPoint(1, firstCompPoint);
                                ((BatakActivity) context).setPreviousPoint(2, secondCompPoint);
                                int correctIndex = 0;
                                for(int i = 0; i < addingChildIndexes.size(); i++){
                                    if(cardIndex >= addingChildIndexes.get(i))
                                        correctIndex++;
                                }
                                // Same insertion rule as in passCardsForFirstComp.
                                addView(new OwnGommeli358IskambilView(context, Gommeli358BatakGame.this, compCard, cardIndex, cardIndex, 2, me, false, getGameMode(), isKozKesilemeli()), correctIndex + cardIndex + 1);
                                addingChildIndexes.add(cardIndex);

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

                //O an elindekilerin en küçüğünü bulmak gerek hangi isterse onu versin ortadakine
                final IskambilModel compCard = competitors.get(1).getSmallestCard();
                // The first computer gives its same-type card for the second computer's smallest,
                // with the counters moving even when no swap happens.
                final IskambilModel myCard = competitors.get(0).getBiggerCardInThisType(compCard.type);
                final int secondCompPoint = --previousPointForSecondComp;
                final int firstCompPoint = ++previousPointForFirstComp;
                final int ownPoint = previousPointForOwn;

                if (myCard != null) {
                    competitors.get(0).removeCard(myCard);
                    competitors.get(1).addCard(myCard);
                    competitors.get(0).addCard(compCard);
                    competitors.get(1).removeCard(compCard);
                }

                final ImageView imageView = new ImageView(context);
                FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams((int) (cardWidth * 0.8f), (int) (cardHeight * 0.8f));
                imageViewParams.leftMargin = getWidth() + 100;
                imageViewParams.topMargin = (getHeight() / 2) - cardHeight;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reverse_card_bg);
                imageView.setImageBitmap(bitmap);
                addView(imageView, imageViewParams);
                Animator firstTransAnimator =
                        Animations.animateLeftMarginWithDelayTranslation(imageView, -cardWidth - 100, imageViewParams, 900, ++animationIndex * 1000);
                animationIndex++;
                firstTransAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(imageView);

                        ((BatakActivity) context).setPreviousPoint(0, ownPoint);
                        ((BatakActivity) context).setPreviousPoint(1, firstCompPoint);
                        ((BatakActivity) context).setPreviousPoint(2, secondCompPoint);
                        //Reverse the second and put to first

                        final ImageView imageView = new ImageView(context);
                        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams((int) (cardWidth * 0.8f), (int) (cardHeight * 0.8f));
                        imageViewParams.leftMargin = -100 - cardWidth;
                        imageViewParams.topMargin = (getHeight() / 2) - cardHeight;
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reverse_card_bg);
                        imageView.setImageBitmap(bitmap);
                        addView(imageView, imageViewParams);
                        Animator returnAnimator =
                                Animations.animateLeftMarginWithDelayTranslation(imageView, getWidth() + 100, imageViewParams, 900, 0);
                        returnAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                removeView(imageView);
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
     * Opens the exchange layouts when the own seat may pull cards and does nothing if its counter
     * is zero or below. One card is selected per exchange; the right layout serves a first
     * computer with a negative counter, the left one a second, and both may be open together.
     */
    private void passCardsForOwn() {
        if (previousPointForOwn > 0) {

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
     * Shown from calculateBids when the own seat is the bid winner; the pick arrives in
     * onTrumpSelectedListener.
     */
    public void openTrumpSelectionLayout() {
        TrumpSelectLayout trumpDialog = new TrumpSelectLayout(context, this, onTrumpSelectedListener);
        trumpDialog.show();
    }

    /**
     * Every seat gets the current trump; setupHandState calls this again after a computer chose
     * it.
     */
    @Override
    public void passTrumpCardType() {
        me.setTrumpCradType(trumpCardType);
        for (int i = 0; i < competitors.size(); i++) {
            competitors.get(i).setTrumpCradType(trumpCardType);
        }
    }

    /**
     * Adds a trick to the seat's count and shows the new count; seat 0 is the own player, others
     * map to competitors.get(index - 1).
     */
    public void setPoint(int index) {
        if (index == 0) {
            me.addPoint();
            ((BatakActivity) context).setPoint(index, me.getCompPoint());
        } else {
            competitors.get(index - 1).addPoint();
            ((BatakActivity) context).setPoint(index, competitors.get(index - 1).getCompPoint());
        }
    }

    /**
     * Shows the bid and stores it both on the player and in the matching previousBid field that
     * orders the exchanges.
     */
    public void setBid(int index, int bid) {
        ((BatakActivity) context).setBid(index, bid);
        if (index == 0) {
            me.setBid(bid);
            previousBidForOwn = bid;
        } else {
            competitors.get(index - 1).setBid(bid);
            if (index == FIRST_COMP_TURN)
                previousBidForFirstComp = bid;
            else
                previousBidForSecondComp = bid;
        }
    }

    /**
     * Fills players as own, first, second so that seat numbers match list indexes.
     */
    @Override
    public void initializePlayers() {
        me = new Player(context, this, OWN_TURN);

        Player competitor1 = new Player(context, this, FIRST_COMP_TURN);
        Player competitor2 = new Player(context, this, SECOND_COMP_TURN);
        competitors.add(competitor1);
        competitors.add(competitor2);

        players.add(me);
        players.add(competitor1);
        players.add(competitor2);
    }

    /**
     * Adds 3 until non-negative, so any negative seat value wraps. Example: 0 gives 2, and -2
     * gives 0.
     */
    @Override
    public int getPreviousTurn(int turn) {
        int prevTurn = turn - 1;
        while (prevTurn < 0)
            prevTurn += TOTAL_PLAYER_COUNT;
        return (prevTurn % TOTAL_PLAYER_COUNT);
    }

    /**
     * Begins a hand after the base setup: picks the starting seat, hands out the bids, shows the
     * own cards, and 2000 ms later starts either bidding or the exchanges.
     */
    @Override
    protected void startNewHand() {
        super.startNewHand();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("game", "game");
            if (handCount == 1)
                FirebaseAnalytics.getInstance(context).logEvent("play_358_batak_game_started", bundle);
            FirebaseAnalytics.getInstance(context).logEvent("play_358_batak_hand_started", bundle);
        } catch (Exception e) {
        }
        if (arrowsLayout != null)
            arrowsLayout.goneArrows();
        // The first hand's starting seat comes from findStartingPlayer and is kept in firstTurn;
        // later hands count back one seat per hand from it.
        if(handCount == 1) {
            firstTurn = turn = findStartingPlayer();
        }else{
            // Gives the seat handCount - 1 places before firstTurn. Example: firstTurn 0 gives 2
            // on hand 2, 1 on hand 3 and 0 on hand 4.
            turn = getPreviousTurn(firstTurn + TOTAL_PLAYER_COUNT - 1 - handCount);
            // Every fourth hand starts with the counters cleared, so it has no exchanges.
            if(handCount % 4 == 0){
                previousPointForOwn = 0;
                previousPointForFirstComp = 0;
                previousPointForSecondComp = 0;
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                arrowsLayout.goneBidTexts();

                // The starting seat takes bid 8 and becomes whoBid; the two seats before it get 5
                // and 3, and the third step back returns turn to the starting seat.
                whoBid = turn;
                setBid(turn, BIDS[0]);

                arrowsLayout.nextArrowForGommeli(whoBid);

                turn = getPreviousTurn(turn);
                setBid(turn, BIDS[1]);
                turn = getPreviousTurn(turn);
                setBid(turn, BIDS[2]);
                turn = getPreviousTurn(turn);

                if (PreferencesUtils.getPreferredSoundEffect(context))
                    ((BaseActivity)context).playShuffingSound();

                me.addCardsToScreen();

                ((BatakActivity) context).setPreviousPoint(0, previousPointForOwn);
                ((BatakActivity) context).setPreviousPoint(1, previousPointForFirstComp);
                ((BatakActivity) context).setPreviousPoint(2, previousPointForSecondComp);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("GOMMELI", "previousPointForOwn " + previousPointForOwn);
                        Log.d("GOMMELI", "previousPointForFirstComp " + previousPointForFirstComp);
                        Log.d("GOMMELI", "previousPointForSecondComp " + previousPointForSecondComp);

                        Log.d("GOMMELI", "previousBidForOwn " + previousBidForOwn);
                        Log.d("GOMMELI", "previousBidForFirstComp " + previousBidForFirstComp);
                        Log.d("GOMMELI", "previousBidForSecondComp " + previousBidForSecondComp);

                        // The bids just given are 8, 5 and 3 on three different seats, so exactly
                        // one of the three branches below matches, and the seat holding 8 acts
                        // first.
                        if (previousPointForOwn == 0 && previousPointForFirstComp == 0 && previousPointForSecondComp == 0) {
                            Log.d("GOMMELI", "no card passing");
                            calculateBids();
                        } else {
                            // Own seat holds 8: if it may pull cards it does so first through the
                            // layouts, and the listeners run the computer exchanges afterwards;
                            // otherwise the computers exchange now, higher bid first.
                            if (previousBidForOwn > previousBidForFirstComp && previousBidForOwn > previousBidForSecondComp) {
                                Log.d("GOMMELI", "case1");
                                if (previousPointForOwn > 0)
                                    passCardsForOwn();
                                else {
                                    if (previousBidForFirstComp > previousBidForSecondComp) {
                                        passCardsForFirstComp();
                                        passCardsForSecondComp();
                                    } else {
                                        passCardsForSecondComp();
                                        passCardsForFirstComp();
                                    }
                                }
                            } else if (previousBidForFirstComp > previousBidForOwn && previousBidForFirstComp > previousBidForSecondComp) {
                                // First computer holds 8 and exchanges first. The second
                                // computer's exchanges are queued now unless the own seat may pull
                                // cards and holds the higher of the two remaining bids, in which
                                // case the own exchange listeners run them later. The own layouts
                                // open after every slot booked so far, since the delay is read
                                // once the queued calls have returned.
                                Log.d("GOMMELI", "case2");
                                passCardsForFirstComp();
                                if (previousPointForOwn > 0) {
                                    if (previousBidForSecondComp > previousBidForOwn)
                                        passCardsForSecondComp();
                                } else
                                    passCardsForSecondComp();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        passCardsForOwn();
                                    }
                                }, 1000 * animationIndex);

                            } else if (previousBidForSecondComp > previousBidForOwn && previousBidForSecondComp > previousBidForFirstComp) {
                                // Mirror of the previous branch with the two computers swapped.
                                Log.d("GOMMELI", "case3");
                                passCardsForSecondComp();
                                if (previousPointForOwn > 0) {
                                    if (previousBidForFirstComp > previousBidForOwn)
                                        passCardsForFirstComp();
                                } else
                                    passCardsForFirstComp();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        passCardsForOwn();
                                    }
                                }, 1000 * animationIndex);
                            } else {
                                Log.d("GOMMELI", "HATA");
                            }

                        }
                    }
                }, 2000);
            }
        }, HANDLER_DELAY);
    }

    /**
     * Takes the first four cards as the set-aside ones, then deals the rest three at a time, own
     * seat first: positions 0, 1 and 2 of what remains go to own, first and second computer. Cards
     * beyond a multiple of three are not dealt. The deck list is emptied and dropped afterwards,
     * and the result comes from hasAnyCardBiggerThanTen on the own hand.
     */
    @Override
    public boolean deliverCardsToPlayers() {

        for (int i = 0; i < TOTAL_INVISIBLE_CARD_COUNT; i++){
            invisibleCards.add(cards.get(0));
            cards.remove(0);
        }

        for (int j = 0; j < cards.size() / TOTAL_PLAYER_COUNT; j++) {
            int index = j * TOTAL_PLAYER_COUNT;
            me.addCard(cards.get(index));
            for (int k = 0; k < competitors.size(); k++) {
                competitors.get(k).addCard(cards.get(index + k + 1));
            }
        }

        cards.clear();
        cards = null;

        return me.hasAnyCardBiggerThanTen();
    }

    /**
     * After the base step, the hand-over check comes first; only while the hand continues does the
     * arrow move and the seat on turn act, a computer through preDropCard, the own seat by marking
     * cards it cannot play and, with auto-drop on, playing for it.
     */
    @Override
    public void startNewMove() {
        super.startNewMove();
        if (!checkHandOver()) {
            arrowsLayout.nextArrowForGommeli(turn);

            if (getTurn() != OWN_TURN) {
                competitors.get(getTurn() - 1).preDropCard();
            } else {
                setCanNotDropCardsColor(me.getCards());
                if (PreferencesUtils.getPreferredAutoDrop(context))
                    simulateFirstPlayerDrop();
            }
        }
    }

    /**
     * Handles each played card: moves its view among the played cards and either closes the trick
     * or passes the turn.
     */
    @Override
    public void postDropCard(BaseIskambilView iskambilView, int playingOrder) {
        if (playingOrder == OWN_TURN) {
            setGameResume(true);
        }
        clearAllSaturation();

        iskambilView.setCardType(BaseIskambilView.DROPPED_CARD);

        int index = indexOfChild(iskambilView);
        int droppedCardsCount = getDropCardsCount();

        // The view moves to child position count - 1, so the first card of a trick sits at index 0
        // and later ones follow it; a view already at index 0 stays put.
        if (index > 0) {
            removeViewAt(index);
            addView(iskambilView, droppedCardsCount - 1);
        }

        // With three cards down, BatakRules names the winner, who gets the trick and leads after
        // the delay; in between turn is -1, matching no seat, while the cards are animated away.
        if (droppedCardsCount == TOTAL_DROPPED_CARD_PER_HAND) {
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
            }, HANDLER_LONG_DELAY + HANDLER_DELAY);
        } else {
            // The next seat is counted from the one that played, not from the stored turn.
            nextTurn(playingOrder);
            startNewMove();
        }
    }

    /**
     * Clears per-hand state before a new hand; the set-aside cards count as already dropped, so
     * droppedCardsCount starts at 4.
     */
    @Override
    public void resetObjects() {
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
        // The activity calls sit in try because context is cast to BatakActivity.
        try {
            ((BatakActivity) context).clearTrumpImage();
            clearBids();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * Returns the live list, so callers see and change the same selection.
     */
    public ArrayList<Integer> getSelectedCardIndexes() {
        return selectedCardIndexes;
    }

    public Player getMe() {
        return me;
    }

    public void setMe(Player me) {
        this.me = me;
    }

    public void setCompetitors(ArrayList<Player> competitors) {
        this.competitors = competitors;
    }

    public ArrayList<Player> getCompetitors() {
        return competitors;
    }

    /**
     * Wrapping the int makes remove work by value, not by position. Example: removing 5 from [2,
     * 5] leaves [2].
     */
    public void removeIndex(int index) {
        selectedCardIndexes.remove(new Integer(index));
    }

    public void removeSelectedCard(IskambilModel card) {
        selectedDroppedCards.remove(card);
    }

    /**
     * Set to 4 for the bid winner's discards and 1 for each exchange; the exchange listeners
     * compare the selection size with it.
     */
    public void setSelectableCardCount(int selectableCardCount) {
        this.selectableCardCount = selectableCardCount;
    }

    public int getSelectableCardCount() {
        return selectableCardCount;
    }

    @Override
    public int getGameMode() {
        return gameMode;
    }
}
