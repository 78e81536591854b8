/*
 * Runs one level of a four-seat card game in which spades are always trump. Each hand deals cards,
 * then collects bids: the human picks from a BidSelectionLayout and the three computer seats bid
 * through BidSelectionAI. Tricks are then played until every card is dropped. After each hand the
 * per-player points are added to running totals and the level's four missions (bid, total bid,
 * order, point difference) are checked. The game then either shows a hand ranking dialog or ends
 * the level with a success or failure result. The dialog listeners loop back into startNewHand,
 * reset everything for a repeat try, or ask the activity to load the next level. Turn numbers
 * double as seats: 0 is the human and turns 1 to 3 map to competitors.get(turn - 1).
 */
package com.obrilio.batak.kozmaca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.BatakLevelActivity;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.RankingDialog;
import com.obrilio.batak.components.RateMePopup;
import com.obrilio.batak.components.ScoreInfoDialog;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;

public class KozMacaLevelGame extends BaseBatakGame {

    /**
     * Competitor turns are offset by one from list indices, so FIRST_COMP_TURN reaches
     * competitors.get(0), and so on.
     */
    public static final int OWN_TURN = 0;
    public static final int FIRST_COMP_TURN = 1;
    public static final int SECOND_COMP_TURN = 2;
    public static final int THIRD_COMP_TURN = 3;
    /**
     * resetObjects writes this into bid, and the human's selector is built with MIN_BID + 1 as its
     * last argument.
     */
    public static final int MIN_BID = 0;
    private Player me;
    private ArrayList<Player> competitors = new ArrayList<Player>();
    /**
     * Double-tap guard: set by the first onSelected and cleared HANDLER_LONG_DELAY later, so a
     * second tap in that window records no second bid and does not advance the turn twice.
     */
    private boolean isBidClicked = false;

    /**
     * Marking the human NOT_PASSED is what lets findNotDecisionCount reach zero. nextBid then
     * either asks the next computer seat or ends the bidding.
     */
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {

        @Override
        public void onSelected(final int bid) {
            isGameResume = true;
            if (!isBidClicked) {
                isBidClicked = true;
                me.setBid(bid);
                // getTurn() is read before nextTurn, so the bid is shown at the human's own seat.
                setBid(getTurn(), bid);
                arrowsLayout.setBids(getTurn(), bid + "");
                me.setDecison(Player.NOT_PASSED);
                nextTurn();
                arrowsLayout.nextArrow(getTurn());
                nextBid();
            }
            // A reset is posted on every tap, ignored ones included, so the flag clears
            // HANDLER_LONG_DELAY after whichever posted reset runs first.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    isBidClicked = false;
                }
            }, HANDLER_LONG_DELAY);
        }
    };
    /**
     * Restarts the level as a fresh try, keeping the same level and chapter.
     */
    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {

        @Override
        public void onRepeat() {

            // Ad cadence: a stored count of 0 falls back to 2, and an ad is considered when
            // handCount % count == 1. For example, count 2 gives hands 1, 3 and 5, and count 3
            // gives hands 1, 4 and 7.
            int count = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (count == 0)
                count = 2;
            if (handCount % count == 1) {
                // Event _1 marks that the cadence was met, and event _2 that an ad was actually
                // requested; both are logged only while closeEvents is 0.
                if (closeEvents == 0) {
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
                }
                // adsShownInGame limits ads per game to getAdShowCountInGame. onRepeat sets it back
                // to 1 for the new try.
                if (adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if (closeEvents == 0) {
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);
                    }
                    activity.showMaxAd();
                }
            }
            // Set in checkHandOver after hand 2; cleared before showing, so the popup appears at
            // most once per flag.
            if (showRewardedRatePopup)
            {
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }

            adsShownInGame = 1;

            // handCount returns to 0 so that the count made by super.startNewHand makes it 1
            // again, and the game-started event fires for the new try.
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
            setTryCountAdShown(false);
            // Each repeat raises the stored try count, which shrinks or removes the tryScore bonus
            // paid by checkGameOver on success.
            ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context) + 1);
            ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1);
            initializeGameMissions();

            startNewHand();
        }
    };
    /**
     * Continues the level with the next hand: same ad cadence and rate popup handling as a repeat,
     * but totals, counters and missions are kept.
     */
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {

        @Override
        public void onNext() {

            int count = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (count == 0)
                count = 2;
            if (handCount % count == 1) {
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
            if (showRewardedRatePopup)
            {
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }
            startNewHand();
        }
    };
    /**
     * Reached from the game-over ranking dialog; applies the ad cadence once more, then opens the
     * score summary with the mission results.
     */
    private RankingDialog.OnShowScoreTableListener onShowScoreTableListener = new RankingDialog.OnShowScoreTableListener() {

        @Override
        public void show() {

            int count = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (count == 0)
                count = 2;
            if (handCount % count == 1) {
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

            // Level 1 uses index 0. Any other level reads lastGameIndex from chapters.get(level -
            // 2), so level 3 reads chapter entry 1.
            int chapterIndex = 0;

            if (game.level != 1)
                chapterIndex = ((BatakApplication) ((Activity) context).getApplication()).chapters
                        .get(game.level - 2).lastGameIndex;

            // A failure to build or show the dialog is printed and swallowed rather than thrown
            // out of the listener.
            try {
                ScoreInfoDialog.build(context, game, chapter, chapterIndex, onNextGameListener, onRepeatGameListener,
                        getMissionBid(), getMissionTotalBid(), getMissionOrder(), getMissionPointDifference(), gameSuccess, gameScore, tryScore, tryCount, overall).show();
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
    private Context context;

    /**
     * startNewHand posts its dealing and bidding with delays, so totalhandCount, game and chapter
     * are assigned here before that posted work runs. Each construction also counts as one more
     * stored try.
     */
    public KozMacaLevelGame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();

        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context)
                + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1);

        initializeGameMissions();
    }

    /**
     * Same setup sequence as the three-argument constructor.
     */
    public KozMacaLevelGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();

        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context)
                + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1);

        initializeGameMissions();
    }

    /**
     * Same setup sequence as the three-argument constructor.
     */
    public KozMacaLevelGame(Context context) {
        super(context);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();

        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context)
                + 1);
        ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(-1);

        initializeGameMissions();
    }

    /**
     * Counts the seats, human included, still at NOT_DECIDED; zero means every seat has bid.
     */
    private int findNotDecisionCount() {
        int count = 0;
        for (int i = 0; i < competitors.size(); i++) {
            if (competitors.get(i).getDecison() == Player.NOT_DECIDED) {
                count++;
            }
        }
        if (me.getDecison() == Player.NOT_DECIDED) {
            count++;
        }
        return count;
    }

    /**
     * Returns the smallest lead of the human's total over any competitor. With own 30 and
     * competitors 10, 25 and 40, the differences are 20, 5 and -10, and -10 is returned. The 1000
     * start value is returned unchanged only if every difference is 1000 or more.
     */
    private int getPointDiffrence() {
        ArrayList<Integer> pointDifferences = new ArrayList<Integer>();
        pointDifferences.add(ownTotalPoint - firstCompTotalPoint);
        pointDifferences.add(ownTotalPoint - secondCompTotalPoint);
        pointDifferences.add(ownTotalPoint - thirdCompTotalPoint);

        int pointDiff = 1000;

        for (int i = 0; i < pointDifferences.size(); i++) {
            if (pointDifferences.get(i) < pointDiff) {
                pointDiff = pointDifferences.get(i);
            }
        }
        return pointDiff;
    }

    /**
     * Counts the competitors strictly ahead, so ties do not count and 0 means first place,
     * possibly shared. With own 20 and competitors 30, 20 and 10, the result is 1.
     */
    private int getPointOrder() {
        ArrayList<Integer> compPointOrder = new ArrayList<Integer>();
        int pointOrder = 0;
        compPointOrder.add(firstCompTotalPoint);
        compPointOrder.add(secondCompTotalPoint);
        compPointOrder.add(thirdCompTotalPoint);
        for (int i = 0; i < compPointOrder.size(); i++) {
            if (ownTotalPoint < compPointOrder.get(i)) {
                pointOrder++;
            }
        }
        return pointOrder;
    }

    /**
     * Bidding loop: each step ends by calling nextBid again until tryBidIsOver ends it. The
     * human's step waits for onBidSelectedListener, and a computer step runs after
     * HANDLER_LONG_DELAY * 2.
     */
    private void nextBid() {
        if (tryBidIsOver()) {
            return;
        }

        if (getTurn() == OWN_TURN) {
            new BidSelectionLayout(context, onBidSelectedListener, this, -1,
                    MIN_BID + 1).show();

        } else {
            isGameResume = true;
            // The seat is captured now so the delayed runnable bids for the seat that was current
            // when it was posted.
            final int currentTurn = getTurn();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (currentTurn != OWN_TURN) {
                        // The computer's bid is derived only from its own cards.
                        int bid = BidSelectionAI.hopeHowManyHandYouCanWin(competitors.get(currentTurn - 1).getCards());
                        competitors.get(currentTurn - 1).setBid(bid);
                        setBid(currentTurn, bid);
                        arrowsLayout.setBids(currentTurn, bid + "");
                        competitors.get(currentTurn - 1).setDecison(Player.NOT_PASSED);
                    }
                    nextTurn();
                    arrowsLayout.nextArrow(getTurn());
                    nextBid();
                }
            }, HANDLER_LONG_DELAY * 2);
        }
    }

    /**
     * Once no seat is undecided, the bid texts are hidden and setupHandState shows the trump and
     * starts the first move. true stops the nextBid recursion.
     */
    private boolean tryBidIsOver() {
        if (findNotDecisionCount() == 0) {
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(getTurn());
            setupHandState();
            return true;
        }
        return false;
    }

    /**
     * The game goes on while hands remain and any mission is still NOT_COMPLETED. It ends after
     * the last hand, or earlier once all four missions are completed.
     */
    public boolean checkGameOver() {
        if (handCount != totalhandCount && (missionBid == MISSION_NOT_COMPLETED || missionTotalBid == MISSION_NOT_COMPLETED || missionOrder == MISSION_NOT_COMPLETED || missionPointDifference == MISSION_NOT_COMPLETED)) {
            return false;
        } else {
            if (closeEvents == 0) {
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_game_finished", bundle);
            }

            isGameResume = false;
            // Converts the count of competitors ahead into a 1-based place. game.order > -1
            // activates the order mission, which is met when the place is at or better than
            // game.order; for example, order 2 with one competitor ahead gives place 2, which is
            // met.
            int pointOrder = getPointOrder() + 1;
            if (game.order > -1 && game.order >= pointOrder) {
                missionOrder = MISSION_COMPLETED;
            }

            // The point-difference mission needs first place plus a minimum lead at or above the
            // target.
            if (game.pointDifference > 0 && pointOrder == 1 && getPointDiffrence() >= game.pointDifference) {
                missionPointDifference = MISSION_COMPLETED;
            }

            if (missionBid == MISSION_NOT_COMPLETED || missionTotalBid == MISSION_NOT_COMPLETED || missionOrder == MISSION_NOT_COMPLETED || missionPointDifference == MISSION_NOT_COMPLETED) {
                gameSuccess = false;
                tryCount = ProfileInfoSharedPreferences.getTryCount(context);
            } else {

                tryCount = ProfileInfoSharedPreferences.getTryCount(context);
                tryScore = 0;
                // Try bonus, with a base score of 100: 250 on try 1, then 180, 80, 50 and 30 on
                // tries 2 to 5, each only if game.star exceeds the try number minus one. Later
                // tries, or too few stars, give 0. The cast truncates fractions.
                overall = calculateFactor(tryCount, game.star);
                switch (tryCount) {
                    case 1:
                        tryScore = (int) (game.score * 2.5F);
                        break;
                    case 2:
                        if (game.star > 1) {
                            tryScore = (int) (game.score * 1.8F);
                        }
                        break;
                    case 3:
                        if (game.star > 2) {
                            tryScore = (int) (game.score * 0.8F);
                        }
                        break;
                    case 4:
                        if (game.star > 3) {
                            tryScore = (int) (game.score * 0.5F);
                        }
                        break;
                    case 5:
                        if (game.star > 4) {
                            tryScore = (int) (game.score * 0.3F);
                        }
                        break;
                }

                gameSuccess = true;
                gameScore = game.score;

                // On success the player earns the base score plus the bonus, and the stored try
                // count goes back to 0, so the next constructed level starts at try 1.
                activity.addPlayerPoint(gameScore + tryScore);
                ProfileInfoSharedPreferences.setLevelCount(context,
                        ProfileInfoSharedPreferences.getLevelCount(context) + 1);
                ProfileInfoSharedPreferences.setIsTryCountAdShownForThisLevel(context, false);
                ((BatakLevelActivity) activity).setGamesToFirebase(tryCount);
                ProfileInfoSharedPreferences.setTryCount(context, 0);
                ((BatakLevelActivity) activity).setLevelOverallAndTryCountToFirebase(overall);
            }

            // The game-over dialog's only listener opens the score table through
            // onShowScoreTableListener.
            try {
                RankingDialog.build(context, RankingDialog.FINISH_GAME_TYPE, gameMode,
                        handCount, this.totalhandCount, ownTotalPoint,
                        firstCompTotalPoint, secondCompTotalPoint,
                        thirdCompTotalPoint, this.onShowScoreTableListener)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * A hand ends when droppedCardsCount reaches TOTAL_CARD_COUNT; that field is kept by the base
     * class, not by the same-named local in postDropCard.
     */
    public boolean checkHandOver() {
        if (droppedCardsCount == TOTAL_CARD_COUNT) {
            if (closeEvents == 0) {
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_hand_finished", bundle);
            }

            ownTotalPoint = ownTotalPoint + me.calculateCompPointForKozMaca();
            firstCompTotalPoint = firstCompTotalPoint  + competitors.get(0).calculateCompPointForKozMaca();
            secondCompTotalPoint = secondCompTotalPoint + competitors.get(1).calculateCompPointForKozMaca();
            thirdCompTotalPoint = thirdCompTotalPoint + competitors.get(2).calculateCompPointForKozMaca();

            // Only a hand with positive points counts toward totalBidCount, and it also counts
            // toward needBidCount when the human's bid is at least game.bid.
            if (me.calculateCompPointForKozMaca() > 0) {
                totalBidCount++;
                if (game.bid <= me.getBid()) {
                    needBidCount++;
                }
            }

            // game.bid > -1 activates the bid mission, and game.totalBidCount > 0 activates the
            // total-bid mission.
            if (game.bid > -1 && needBidCount >= game.needBidCount) {
                missionBid = MISSION_COMPLETED;
            }

            if (game.totalBidCount > 0 && totalBidCount >= game.totalBidCount) {
                missionTotalBid = MISSION_COMPLETED;
            }

            if (checkGameOver()) {
                return true;
            } else {
                // The rate popup is only flagged here; a dialog listener shows it, once the app
                // has started more than 6 times and the positive button was never clicked.
                if (handCount == 2 && !ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context)
                        && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6) {
                    showRewardedRatePopup = true;
                }

                try {
                    RankingDialog.build(context, RankingDialog.FINISH_HAND_TYPE, gameMode, handCount,
                            this.totalhandCount, ownTotalPoint,
                            firstCompTotalPoint, secondCompTotalPoint,
                            thirdCompTotalPoint, this.onRepeatGameListener,
                            this.onNextHandGameListener).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // true on both paths tells startNewMove that the hand ended, so no further card is
                // played.
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean deliverCardsToPlayers() {
        // Deals in rounds of four: card i*4 goes to the human and cards i*4+1 to i*4+3 go to
        // competitors 0 to 2. Leftover cards beyond a multiple of four are not dealt. cards is
        // then null until resetObjects builds a new list.
        for (int i = 0; i < cards.size() / 4; i++) {
            me.addCard(cards.get(i * 4));
            for (int j = 0; j < competitors.size(); j++) {
                competitors.get(j).addCard(cards.get(i * 4 + j + 1));
            }
        }
        cards.clear();
        cards = null;
        return me.hasAnyCardBiggerThanTen();
    }

    @Override
    protected void startNewHand() {
        isGameResume = true;
        super.startNewHand();

        // Analytics failures are ignored. The game-started event fires only on hand 1,
        // the first, as super.startNewHand has already counted it.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("game", "game");
            if (handCount == 1) {
                FirebaseAnalytics.getInstance(context).logEvent("play_kozmaca_level_game_started", bundle);
            }

            FirebaseAnalytics.getInstance(context).logEvent("play_kozmaca_level_hand_started", bundle);
        } catch (Exception e) {
        }

        // After HANDLER_DELAY the deck sound plays and the human's cards appear; bidding starts
        // HANDLER_DELAY * 2 after that.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (PreferencesUtils.getPreferredSoundEffect(context))
                    ((BaseActivity) context).playShuffingSound();
                me.addCardsToScreen();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        nextBid();
                    }
                }, HANDLER_DELAY * 2);
            }
        }, HANDLER_DELAY);

        // The stored flag is set before showing, so the tips popup appears only once across all
        // games.
        if (!ProfileInfoSharedPreferences.isKozMacaTipsShown(context)) {
            ProfileInfoSharedPreferences.setIsKozMacaTipsShown(context, true);
            activity.showKozMacaPopup();
        }
    }

    @Override
    public void initializePlayers() {

        me = new Player(context, this, OWN_TURN);
        Player firstCompetitor = new Player(context, this, FIRST_COMP_TURN);
        Player secondCompetitor = new Player(context, this, SECOND_COMP_TURN);
        Player thirdCompetitor = new Player(context, this, THIRD_COMP_TURN);

        competitors.add(firstCompetitor);
        competitors.add(secondCompetitor);
        competitors.add(thirdCompetitor);

        players.add(me);

        players.add(firstCompetitor);
        players.add(secondCompetitor);
        players.add(thirdCompetitor);
    }

    @Override
    public void passTrumpCardType() {
        me.setTrumpCradType(trumpCardType);
        for (int i = 0; i < competitors.size(); i++) {
            competitors.get(i).setTrumpCradType(trumpCardType);
        }
    }

    @Override
    public void postDropCard(BaseIskambilView card, int turn) {
        clearAllSaturation();
        card.setCardType(BaseIskambilView.DROPPED_CARD);
        int cardIndex = this.indexOfChild(card);
        int droppedCardsCount = getDropCardsCount();

        if (cardIndex > 0) {
            this.removeViewAt(cardIndex);
            this.addView(card, droppedCardsCount - 1);
        }

        // On a complete trick the winner scores and the cards animate. The turn is -1 during the
        // delay so no seat can act, and the winner then leads the next move.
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
            nextTurn(turn);
            startNewMove();
        }
    }

    @Override
    public void resetObjects() {
        overall = 0;
        gameScore = 0;
        tryScore = 0;
        gameSuccess = false;
        gameMode = KOZ_MACA;
        trumpCardType = IskambilModel.SPADE;
        bid = MIN_BID;
        droppedCardsCount = 0;

        allDroppedCards = new ArrayList<>();
        competitors = new ArrayList<Player>();
        cards = new ArrayList<IskambilModel>();
        players = new ArrayList<Player>();

        try {
            ((BatakLevelActivity) context).clearTrumpImage();
            clearBids();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a trick point to the seat and mirrors that player's running count in the activity.
     */
    public void setPoint(int turn) {
        if (turn == OWN_TURN) {
            me.addPoint();
            ((BatakLevelActivity) context).setPoint(turn, me.getCompPoint());
        } else {
            competitors.get(turn - 1).addPoint();
            ((BatakLevelActivity) context).setPoint(turn, competitors.get(turn - 1).getCompPoint());
        }
    }

    @Override
    public void startNewMove() {
        super.startNewMove();
        if (!checkHandOver()) {
            arrowsLayout.nextArrow(turn);
            if (getTurn() != OWN_TURN) {
                competitors.get(getTurn() - 1).preDropCard();
            } else {
                setCanNotDropCardsColor(me.getCards());

                if (PreferencesUtils.getPreferredAutoDrop(context))
                    simulateFirstPlayerDrop();
            }
        }
    }

    public void clearBids() {
        ((BatakLevelActivity) context).clearPointsAndBids();
    }

    public ArrayList<Player> getCompetitors() {
        return competitors;
    }

    @Override
    public int getGameMode() {
        return gameMode;
    }

    public Player getMe() {
        return me;
    }

    @Override
    protected void setupHandState() {
        super.setupHandState();
        ((BatakLevelActivity) context).setTrumpImage(getTrumpCardType());
        startNewMove();
    }

    /**
     * Only updates the activity's display; Player bids are set by the callers.
     */
    public void setBid(int turn, int bid) {
        ((BatakLevelActivity) context).setBid(turn, bid);
    }

    public void setCompetitors(ArrayList<Player> competitors) {
        this.competitors = competitors;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setMe(Player me) {
        this.me = me;
    }
}
