/*
 * Runs one level of a four-player card game: each hand deals the cards, holds a bidding auction
 * between the local player and three computer competitors, lets the winning bidder pick trump,
 * plays out the tricks and scores the hand. Control passes from startNewHand to nextBid, which
 * repeats through the bid listener or delayed handlers until tryBidIsOver ends the auction. Trump
 * selection then leads to setupHandState, and the startNewMove and postDropCard loop runs until
 * checkHandOver and checkGameOver decide what follows. Turn numbers 0 to 3 are shared by every
 * step: 0 is the local player and turn t maps to competitors index t - 1. Totals, mission flags
 * and try counts build up across hands and are written to shared preferences, the hosting activity
 * and Firebase Analytics.
 */
package com.obrilio.batak.batak;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.BatakLevelActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.RankingDialog;
import com.obrilio.batak.components.RateMePopup;
import com.obrilio.batak.components.ScoreInfoDialog;
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;

public class BatakLevelGame extends BaseBatakGame {

    /**
     * The local player, always at turn 0.
     */
    private Player me;
    /**
     * Competitors in turn order, so turn t is found at index t - 1. resetObjects replaces the list
     * instead of clearing it, and initializePlayers fills it again.
     */
    private ArrayList<Player> competitors = new ArrayList<>();

    // USED TO AVOID CLICKING BID BUTTON MORE THAN ONCE
    private boolean isBidClicked = false;
    // when any bid btn clicked, isBidClicked is set to true.
    // after some duration(HANDLER_LONG_DELAY), isBidClicked becomes false again
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {
        @Override
        public void onSelected(int bid) {
            // Set before the click guard, so repeated clicks still mark the game as resumed.
            isGameResume = true;
            if (!isBidClicked) {
                isBidClicked = true;
                // The layout reports 0 for pass, -1 for Ciz and any other value as a numeric bid.
                // Decision 1 marks a bid and 2 marks a pass, which is what findPassCount and
                // findNotDecisionCount count.
                if (bid != 0) { // btn clicked
                    // whoBid is taken before nextTurn moves the turn on.
                    whoBid = getTurn();
                    me.setDecison(1);
                    if (bid == -1) { //Ciz
                        // With dealt set, the next tryBidIsOver call ends the auction right away
                        // and checkGameOver later ends the level after this hand.
                        dealt = true;
                        BatakLevelGame.this.bid = MIN_CIZ_BID;
                        arrowsLayout.setBids(getTurn(), MIN_CIZ_BID + "");
                    } else { // not Ciz
                        BatakLevelGame.this.bid = bid;
                        arrowsLayout.setBids(getTurn(), bid + "");

                    }
                } else { // pas clicked
                    me.setDecison(2);
                    arrowsLayout.setBids(getTurn(), context.getString(R.string.pass));
                }
                // The turn has to move before nextBid, because tryBidIsOver and
                // jumpThePassedPlayers read the new turn.
                nextTurn();
                nextBid();
            }

            // this thread can be executed only once in HANDLER_LONG_DELAY seconds
            // if user presses pas or bid button, method executes once, after HANDLER_LONG_DELAY seconds,
            // app responds to clicking again
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isBidClicked = false;
                }
            }, HANDLER_LONG_DELAY);
        }
    };

    // USED TO AVOID CLICKING TRUMP BUTTON MORE THAN ONCE
    private boolean isTrumpCardSelected = false;
    // when a trump is selected, isTrumpCardSelected is set to true.
    // after some duration(HANDLER_LONG_DELAY), isTrumpCardSelected becomes false again
    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {
        @Override
        public void onSelected(int type) {
            // The flag blocks a second trump pick until the delayed reset below runs.
            if (!isTrumpCardSelected) {
                isTrumpCardSelected = true;
                setTrumpCardType(type);
                // The auction winner leads the first trick.
                setTurn(whoBid);
                setupHandState();
            }


            // this thread can be executed only once in HANDLER_LONG_DELAY seconds
            // if user selects a trump, method executes once, after HANDLER_LONG_DELAY seconds,
            // app responds to clicking again
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isTrumpCardSelected = false;
                }
            }, HANDLER_LONG_DELAY);
        }
    };

    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
        @Override
        public void onRepeat() {
            // A stored value of 0 is treated as unset and falls back to 2, which also keeps the
            // modulo below from dividing by zero.
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
            // With adShowHandCount 2, ads can show after hands 1, 3, 5 and so on. adsShownInGame
            // caps the ads per game at getAdShowCountInGame.
            if (handCount % adShowHandCount == 1) {
                // Analytics events are sent only while closeEvents is 0. The same check guards
                // every event in this class.
                if (closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
                if (adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if (closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);
                    activity.showMaxAd();
                }
            }
            // showRewardedRatePopup is set in checkHandOver after the second hand, so the rate popup shows
            // at most once per game.
            if (showRewardedRatePopup) {
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity)context);
            }
            // Starts a fresh attempt: totals, mission counters and scores go back to their start
            // values, and adsShownInGame goes back to 1, not 0.
            adsShownInGame = 1;
            ownTotalPoint = 0;
            firstCompTotalPoint = 0;
            secondCompTotalPoint = 0;
            thirdCompTotalPoint = 0;
            handCount = 0;
            totalBidCount = 0;
            needBidCount = 0;
            gameSuccess = false;
            gameScore = 0;

            tryScore = 0;
            overall = 0;

            // Each repeat counts as a new try in preferences, just like building the game, and
            // reports -1 as the overall value before scoring restarts.
            ProfileInfoSharedPreferences.setTryCount(context,ProfileInfoSharedPreferences.getTryCount(context) + 1);
            ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);
            initializeGameMissions();
            setTryCountAdShown(false);
            // Missions are reset before the first hand of the new attempt begins.
            startNewHand();
        }
    };


    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        @Override
        public void onNext() {
            // Uses the same ad and rate popup rules as onRepeatGameListener but keeps the totals
            // and hand count, so play goes on with the next hand.
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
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
                RateMePopup.showRewarded((BaseActivity)context);
            }
            startNewHand();
        }
    };

    private RankingDialog.OnShowScoreTableListener onShowScoreTableListener = new RankingDialog.OnShowScoreTableListener() {
        @Override
        public void show() {
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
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
            // Level 1 has no previous score. For a later level the code reads chapters at level -
            // 2, so level 3 reads index 1.
            int previousScore = 0;
            if (game.level != 1) {
                previousScore = ((BatakApplication) ((Activity) context).getApplication()).chapters.get(game.level - 2).lastGameIndex;
            }

            // A failure while building or showing the dialog is only printed.
            try {
                ScoreInfoDialog.build(context, game, chapter, previousScore, onNextGameListener, onRepeatGameListener,
                        getMissionBid(), getMissionTotalBid(), getMissionOrder(), getMissionPointDifference(), gameSuccess, gameScore, tryScore, tryCount, overall).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ScoreInfoDialog.OnNextGameListener onNextGameListener = new ScoreInfoDialog.OnNextGameListener() {
        @Override
        public void onNext() {
            ((BatakLevelActivity)activity).initializeGame();
        }
    };

    private Context context;
    public static final int OWN_TURN = 0;
    public static final int FIRST_COMP_TURN = 1;
    public static final int SECOND_COMP_TURN = 2;
    public static final int THIRD_COMP_TURN = 3;
    public static final int MIN_BID = 4;
    public static final int MIN_CIZ_BID = 11;

    /**
     * Counts players whose decision is 2 (pass), from 0 to 4.
     */
    private int findPassCount() {
        int passCounter = 0;

        for (int i = 0; i < competitors.size(); i++) {
            if (competitors.get(i).getDecison() == 2)
                passCounter++;
        }
        if (me.getDecison() == 2)
            passCounter++;
        return passCounter;
    }

    /**
     * Counts players with decision 0, meaning they have not yet bid or passed in this auction.
     */
    private int findNotDecisionCount() {
        int notMadeDecisionCount = 0;
        for (int i = 0; i < competitors.size(); i++) {
            if (competitors.get(i).getDecison() == 0)
                notMadeDecisionCount++;
        }
        if (me.getDecison() == 0)
            notMadeDecisionCount++;
        return notMadeDecisionCount;
    }

    /**
     * Moves the turn past every player who has passed. The loop ends only if somebody has not
     * passed, and nextBid calls it only after tryBidIsOver has ruled out four passes. For example,
     * at turn 1 with competitors 1 and 2 passed, the turn moves on to 3.
     */
    private void jumpThePassedPlayers() {
        boolean exit = true;
        while (exit) {
            exit = false;
            if (getTurn() == OWN_TURN) {
                if (me.getDecison() == 2) {
                    nextTurn();
                    exit = true;
                }
            } else {
                if (competitors.get(getTurn() - 1).getDecison() == 2) {
                    nextTurn();
                    exit = true;
                }
            }
        }
        arrowsLayout.nextArrow(getTurn()); // point the arrow at the player whose turn it is
    }

    /**
     * Takes one bidding step and is re-entered through the bid listener or a delayed runnable
     * until tryBidIsOver returns true. Nothing blocks the thread, so the auction runs
     * asynchronously on the handler.
     */
    private void nextBid() {
        if (!tryBidIsOver()) {
            jumpThePassedPlayers();
            if (getTurn() == OWN_TURN) {
                // The layout receives the current high bid.
                BidSelectionLayout bidSelectionLayout = new BidSelectionLayout(context, onBidSelectedListener, this, bid, 0);
                bidSelectionLayout.show();
            } else {
                isGameResume = true;
                // The turn is captured now because the runnable runs later, when getTurn may have
                // changed.
                final int competitorTurn = getTurn();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        int secondbid = 0;
                        // competitorTurn, 1,2,3
                        if (competitorTurn != 0) {
                            // competitor indexlemesine 1 cikarilir
                            secondbid = BidSelectionAI.hopeHowManyHandYouCanWin(bid, competitors.get(competitorTurn - 1).getCards(), getGameMode());
                            if (secondbid > bid) {
                                bid = secondbid;
                                whoBid = competitorTurn;
                                arrowsLayout.setBids(competitorTurn, bid + "");
                                competitors.get(competitorTurn - 1).setDecison(1);
                            } else {
                                competitors.get(competitorTurn - 1).setDecison(2);
                                arrowsLayout.setBids(competitorTurn, context.getString(R.string.pass));
                            }
                        }

                        // Each competitor step waits twice HANDLER_LONG_DELAY and then schedules
                        // the next step.
                        nextTurn();
                        nextBid();
                    }
                }, HANDLER_LONG_DELAY * 2);
            }
        }
    }

    /**
     * Ends the auction in one of three ways, records the bid, clears the bid texts and starts
     * trump choice. That is a dialog for the local player, or for a competitor its longest suit
     * followed by setupHandState. Returns false while bidding should go on.
     */
    private boolean tryBidIsOver() {
        // All four passed: whoever holds the turn becomes the bidder at MIN_BID.
        if (findPassCount() == 4) {
            whoBid = getTurn();
            bid = MIN_BID;
            setBid(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(whoBid);
            if (whoBid == 0) {
                openTrumpSelectionLayout();
            } else {
                setTrumpCardType(getCompetitorTrump());
                setupHandState();
            }
            return true;
        } else if (bid == 13 || dealt) {
            whoBid = getPreviousTurn(getTurn());
            setBid(whoBid);
            setTurn(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(whoBid);
            if (whoBid == 0) {
                openTrumpSelectionLayout();
            } else {
                setTrumpCardType(getCompetitorTrump());
                setupHandState();
            }
            return true;
        } else if (findPassCount() == 3 && findNotDecisionCount() == 0) {
            setBid(whoBid);
            setTurn(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(whoBid);
            if (whoBid == 0) {
                openTrumpSelectionLayout();
            } else {
                setTrumpCardType(getCompetitorTrump());
                setupHandState();
            }
            return true;
        }
        return false;
    }

    private int getCompetitorTrump() {
        // The suit with the most cards in the bidding competitor's hand. whoBid - 1 is only valid
        // here because every caller checks that whoBid is not 0.
        return BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(competitors.get(whoBid - 1).getCards()));
    }

    /**
     * A hand is over once all 52 cards have been dropped, which is 13 tricks of four. Returns true
     * in that case even if the game also ended, so startNewMove stops making moves.
     */
    public boolean checkHandOver() {
        if (droppedCardsCount == 52) {
            if (closeEvents == 0)
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_play_hand_finished", bundle);
            // Each player's result for this hand is added to that player's running total.
            ownTotalPoint += me.calculateCompPoint();
            firstCompTotalPoint += competitors.get(0).calculateCompPoint();
            secondCompTotalPoint += competitors.get(1).calculateCompPoint();
            thirdCompTotalPoint += competitors.get(2).calculateCompPoint();

            // A hand counts toward the missions only when the local player won the auction and
            // scored above zero. needBidCount also requires the bid to be at least game.bid.
            if (whoBid == myTurn && me.calculateCompPoint() > 0) {
                totalBidCount++;
                if (game.bid <= bid) {
                    needBidCount++;
                }
            }

            // Mission flags are only ever set to 1 here. A game.bid below 0 or a
            // game.totalBidCount of 0 or less leaves its flag alone.
            if (game.bid > -1 && needBidCount >= game.needBidCount)
                missionBid = 1;
            if (game.totalBidCount > 0 && totalBidCount >= game.totalBidCount)
                missionTotalBid = 1;
            if (!checkGameOver()) {
                // The rate popup is queued after the second hand and shown by the next dialog
                // listener.
                if (handCount == 2 && !ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context) && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6)
                    showRewardedRatePopup = true;
                try {
                    // Mode 0 is the between-hands ranking, with repeat and next-hand callbacks.
                    RankingDialog.build(context, 0, gameMode, handCount, totalhandCount, ownTotalPoint, firstCompTotalPoint,
                            secondCompTotalPoint, thirdCompTotalPoint, onRepeatGameListener, onNextHandGameListener).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    public void openTrumpSelectionLayout() {
        // Waits HANDLER_LONG_DELAY before showing the trump dialog.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                TrumpSelectLayout trumpSelectLayout = new TrumpSelectLayout(context, BatakLevelGame.this, onTrumpSelectedListener);
                trumpSelectLayout.show();
            }
        }, HANDLER_LONG_DELAY);
    }

    public boolean checkGameOver() {
        // The level ends after a Ciz hand, after the last planned hand, or as soon as all four
        // mission flags are set.
        if (dealt || handCount == totalhandCount || (missionBid != 0 && missionTotalBid != 0  && missionOrder != 0  && missionPointDifference != 0)) {
            if (closeEvents == 0)
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix+"_play_game_finished", bundle);
            isGameResume = false;
            // A Ciz bid by the local player replaces the total with +1000 or -1000, depending on
            // whether this hand scored above zero.
            if (dealt && whoBid == myTurn) {
                if (me.calculateCompPoint() > 0) {
                    ownTotalPoint = 1000;
                } else {
                    ownTotalPoint = -1000;
                }
            }
            // tempOrder is the 1-based place of the local player.
            int tempOrder = getPointOrder() + 1;
            // The order mission is met when the place is no worse than game.order. With game.order
            // 2, a second place counts.
            if (game.order > -1 && game.order >= tempOrder)
                missionOrder = 1;
            // The point difference mission needs first place and a smallest lead of at least
            // game.pointDifference.
            if (game.pointDifference > 0 && tempOrder == 1 && getPointDiffrence() >= game.pointDifference)
                missionPointDifference = 1;
            // Success needs all four mission flags to be nonzero.
            if((!(missionBid==0||missionTotalBid==0||missionOrder==0||missionPointDifference==0)))
            {
                tryCount=ProfileInfoSharedPreferences.getTryCount(context);
                tryScore = 0;
                overall= calculateFactor(tryCount,game.star);
                // Bonus by try number, gated by the level's stars. With game.score 100, try 1
                // gives 250, and try 2 gives 180 only if star > 1. From the sixth try on, or when
                // the stars fall short, the bonus is 0. The casts to int truncate.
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
                ((BatakLevelActivity)activity).setGamesToFirebase(tryCount);
                // setGamesToFirebase reads tryCount before the stored count is reset to 0 for the
                // next level.
                ProfileInfoSharedPreferences.setTryCount(context,0);
                ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(overall);
            }else{
                // On failure the stored try count stays as it is, and the next repeat adds 1 to
                // it.
                tryCount=ProfileInfoSharedPreferences.getTryCount(context);
                gameSuccess = false;
            }

            try {
                // Mode 1 is the final ranking. Its listener opens the score table dialog.
                RankingDialog.build(context, 1, gameMode, handCount, totalhandCount, ownTotalPoint, firstCompTotalPoint, secondCompTotalPoint,
                        thirdCompTotalPoint, onShowScoreTableListener).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Counts the competitors with a strictly higher total, so a tie does not lower the rank. Own
     * 50 against 60, 50 and 40 gives 1, which checkGameOver turns into second place.
     */
    private int getPointOrder() {
        ArrayList<Integer> points = new ArrayList<>();
        int ownpoint = ownTotalPoint;
        points.add(firstCompTotalPoint);
        points.add(secondCompTotalPoint);
        points.add(thirdCompTotalPoint);
        int order = 0;
        for (int i = 0; i < points.size(); i++) {
            if (ownpoint < points.get(i))
                order++;
        }
        return order;
    }

    /**
     * Smallest lead over the three competitors, capped at 1000 by the starting minimum. Own 120
     * against 80, 100 and 30 gives 20, and a negative result means someone is ahead.
     */
    private int getPointDiffrence() {
        ArrayList<Integer> differences = new ArrayList<>();
        differences.add(ownTotalPoint - firstCompTotalPoint);
        differences.add(ownTotalPoint - secondCompTotalPoint);
        differences.add(ownTotalPoint - thirdCompTotalPoint);
        int min = 1000;
        for (int i = 0; i < differences.size(); i++) {
            if (differences.get(i) < min)
                min = differences.get(i);
        }
        return min;
    }

    @Override
    public boolean deliverCardsToPlayers() {
        // cards are dealt one by one: me first, then the three competitors
        for (int i = 0; i < cards.size() / 4; i++) {
            // Card i*4 goes to the local player and cards i*4+1 to i*4+3 go to competitors 0 to 2,
            // so 52 cards give 13 rounds.
            me.addCard(cards.get(i * 4));
            for (int j = 0; j < competitors.size(); j++) {
                competitors.get(j).addCard(cards.get(i * 4 + j + 1));
            }
        }
        cards.clear();
        // The deck is dropped after dealing, and resetObjects creates a new list for the next
        // hand.
        cards = null;
        return me.hasAnyCardBiggerThanTen();
    }

    @Override
    protected void setupHandState() {
        // Runs after trump is chosen: it shows the trump icon and starts the first move with the
        // turn already set to the bidder.
        super.setupHandState();
        ((BatakLevelActivity) context).setTrumpImage(getTrumpCardType());
        startNewMove();
    }

    @Override
    protected void startNewHand() {
        // Set before the base hand setup, so the game counts as running from the deal onward.
        isGameResume = true;
        super.startNewHand();
        try {
            // A local bundle used only for these two events, separate from the bundle field used
            // by the other events.
            Bundle bundle = new Bundle();
            bundle.putString("game", "game");

            if (handCount == 1) {
                FirebaseAnalytics.getInstance(context).logEvent("play_batak_level_game_started", bundle);
            }
            FirebaseAnalytics.getInstance(context).logEvent("play_batak_level_hand_started", bundle);
        } catch (Exception ignored) {
        }
        // After HANDLER_DELAY the cards are shown, and after twice HANDLER_DELAY more the auction
        // begins.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (PreferencesUtils.getPreferredSoundEffect(context)) {
                    activity.playShuffingSound();
                }
                me.addCardsToScreen();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        nextBid();
                    }
                }, HANDLER_DELAY * 2);
            }
        }, HANDLER_DELAY);
    }

    @Override
    public void initializePlayers() {
        // Players are added in turn order, so each turn constant is also that player's index in
        // players.
        me = new Player(context, this, OWN_TURN);
        Player firstComp = new Player(context, this, FIRST_COMP_TURN);
        Player secondComp = new Player(context, this, SECOND_COMP_TURN);
        Player thirdComp = new Player(context, this, THIRD_COMP_TURN);
        competitors.add(firstComp);
        competitors.add(secondComp);
        competitors.add(thirdComp);
        players.add(me);
        players.add(firstComp);
        players.add(secondComp);
        players.add(thirdComp);

    }

    @Override
    public void passTrumpCardType() {
        me.setTrumpCradType(trumpCardType);
        for (int i = 0; i < competitors.size(); i++) {
            Player competitor = competitors.get(i);
            competitor.setTrumpCradType(trumpCardType);
        }
    }

    @Override
    public void postDropCard(BaseIskambilView iskambilView, int playerTurn) {
        // Moves the dropped card view to child position count - 1, so dropped cards keep their
        // drop order among the children.
        clearAllSaturation();
        iskambilView.setCardType(BaseIskambilView.DROPPED_CARD);
        final int index = indexOfChild(iskambilView);
        final int count = getDropCardsCount();

        if (index > 0) {
            removeViewAt(index);
            addView(iskambilView, count - 1);
        }

        // After the fourth card the trick winner scores and collects the cards. The turn is set to
        // -1 during the animation, and then the winner leads.
        if (count == 4) {
            final int winner = BatakRules.whoWinsTheHand(trumpCardType, getDropCards(), players);
            setPoint(winner);
            animateDroppedCards(winner);
            setTurn(-1);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setTurn(winner);
                    startNewMove();
                }
            }, HANDLER_LONG_DELAY + HANDLER_DELAY);
        } else {
            // Otherwise the player after the one who just dropped takes the next move.
            nextTurn(playerTurn);
            startNewMove();
        }
    }

    @Override
    public void resetObjects() {
        // Clears per-hand and scoring state and replaces the lists, so initializePlayers and the
        // deal start from empty.
        overall = 0;
        gameScore = 0;
        tryScore = 0;
        gameSuccess = false;
        dealt = false;
        gameMode = 0;
        // MIN_BID is the starting bid of every auction.
        bid = MIN_BID;
        droppedCardsCount = 0;
        allDroppedCards = new ArrayList<>();
        competitors = new ArrayList<>();
        cards = new ArrayList<>();
        players = new ArrayList<>();
        // Activity updates are wrapped so a failure there is only printed.
        try {
            ((BatakLevelActivity) context).clearTrumpImage();
            clearBids();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public BatakLevelGame(Context context) {
        // startNewHand runs before game, chapter and totalhandCount are read from the activity.
        // Its card display and bidding are posted to delayed handlers. Each construction counts as
        // one more try in preferences.
        super(context);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context,ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1);
        initializeGameMissions();
    }

    public BatakLevelGame(Context context, AttributeSet attrs) {
        // Same setup as the single-argument constructor.
        super(context, attrs);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context,ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1);
        initializeGameMissions();
    }

    public BatakLevelGame(Context context, AttributeSet attrs, int defStyle) {
        // Same setup as the single-argument constructor.
        super(context, attrs, defStyle);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context,ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1);
        initializeGameMissions();
    }

    @Override
    public void startNewMove() {
        super.startNewMove();
        // No move is made once the hand is over. Otherwise a competitor drops on its own, and for
        // the local player the unplayable cards are marked and auto-drop runs if the preference is
        // on.
        if (!checkHandOver()) {
            arrowsLayout.nextArrow(turn);
            if (getTurn() != 0) {
                competitors.get(getTurn()-1).preDropCard();
            }else{
                setCanNotDropCardsColor(me.getCards());
                if (PreferencesUtils.getPreferredAutoDrop(context)) {
                    simulateFirstPlayerDrop();
                }
            }
        }
    }

    public void setPoint(int indexOfPlayer) {
        // Index 0 updates the local player, and any other index updates the competitor at index -
        // 1. The activity then shows that player's new trick count.
        if (indexOfPlayer == 0) {
            me.addPoint();
            ((BatakLevelActivity) context).setPoint(indexOfPlayer, me.getCompPoint());
        } else {
            competitors.get(indexOfPlayer - 1).addPoint();
            ((BatakLevelActivity) context).setPoint(indexOfPlayer, competitors.get(indexOfPlayer - 1).getCompPoint());
        }
    }

    public void clearBids() {
        ((BatakLevelActivity) context).clearPointsAndBids();
    }

    /**
     * The argument picks the player, and the value shown is always the current bid field.
     */
    public void setBid(int whoBid) {
        ((BatakLevelActivity) context).setBid(whoBid, this.bid);
    }

    public ArrayList<Player> getCompetitors() {
        return competitors;
    }

    public Player getMe() {
        return me;
    }

    @Override
    public int getGameMode() {
        return gameMode;
    }

    public void setMe(Player me) {
        this.me = me;
    }

    public void setCompetitors(ArrayList<Player> competitors) {
        this.competitors = competitors;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public final class BuildConfig {
        public static final boolean DEBUG = false;
    }
}
