/*
 * Runs one four-seat game of Batak on a single view: it deals, runs the bidding round, lets the
 * winning bidder pick trump, plays tricks, and scores hands until the game ends. Control moves
 * through posted Handler callbacks: startNewHand leads to nextBid, which repeats through human or
 * computer bids until tryBidIsOver picks a bidder and calls setupHandState. Each startNewMove then
 * starts a turn, and postDropCard resolves each trick and starts the next move. startNewMove
 * checks checkHandOver first, which adds hand points to running totals and either ends the game in
 * checkGameOver or shows a between-hands ranking dialog. The three dialog listeners share one
 * ad-pacing rule and restart, continue or close the game.
 */
package com.obrilio.batak.batak;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.AppData;
import com.obrilio.batak.BatakActivity;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.RankingDialog;
import com.obrilio.batak.components.RateMePopup;
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.model.BatakData;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class BatakGame extends BaseBatakGame {

    /**
     * Seat numbers used as turn values; a competitor's index in competitors is always its seat
     * minus one.
     */
    public static final int OWN_TURN = 0;

    public static final int FIRST_COMP_TURN = 1;

    public static final int SECOND_COMP_TURN = 2;

    public static final int THIRD_COMP_TURN = 3;

    /**
     * Kept so the game can cast it to BaseActivity or BatakActivity to reach screen and activity
     * features.
     */
    private Context context;

    private Player me;

    private ArrayList<Player> competitors = new ArrayList<>();

    /**
     * Bid recorded when the player picks the special -1 choice, which also sets dealt and ends the
     * bidding at once.
     */
    public static final int MIN_CIZ_BID = 11;

    /**
     * Starting bid after resetObjects, and the bid forced on a player when all four seats pass.
     */
    public static final int MIN_BID = 4;

    /**
     * Blocks a second bid from a double tap until the posted reset runs HANDLER_LONG_DELAY later.
     */
    private boolean isBidClicked = false;

    /**
     * Handles the human's bid from the bid panel: decision 1 marks a bid and decision 2 a pass,
     * which matches what findPassCount and findNotDecisionCount count. The turn then moves on and
     * nextBid continues the round.
     */
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {

        @Override
        public void onSelected(int bid) {

            isGameResume = true;

            if(!isBidClicked) {

                isBidClicked = true;

                // A bid of 0 is a pass; -1 sets dealt and records MIN_CIZ_BID.
                if(bid != 0) {

                    // Recorded before nextTurn so whoBid holds the human's seat as the current
                    // highest bidder.
                    whoBid = getTurn();

                    me.setDecison(1);

                    if(bid == -1) {

                        dealt = true;

                        BatakGame.this.bid = MIN_CIZ_BID;

                        arrowsLayout.setBids(getTurn(), "" + MIN_CIZ_BID);

                    }

                    else {

                        BatakGame.this.bid = bid;

                        arrowsLayout.setBids(getTurn(), "" + bid);

                    }

                } else {

                    me.setDecison(2);

                    arrowsLayout.setBids(getTurn(), context.getString(R.string.pass));
                }

                nextTurn();

                nextBid();
            }

            // The unlock is posted even when the tap was ignored, so a quick extra tap restarts
            // nothing but is still released later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBidClicked = false;
                }
            }, HANDLER_LONG_DELAY);

        }
    };

    /**
     * Same double-tap guard as isBidClicked, for the trump picker.
     */
    private boolean isTrumpCardSelected = false;

    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {

        @Override
        public void onSelected(int type) {

            if(!isTrumpCardSelected) {

                isTrumpCardSelected = true;

                setTrumpCardType(type);

                // The bidder leads the first trick, so the turn is set back to whoBid before play
                // starts.
                setTurn(whoBid);

                setupHandState();

            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTrumpCardSelected = false;
                }
            }, HANDLER_LONG_DELAY);

        }

    };

    /**
     * Closes the game after the final ranking dialog, first applying the shared ad rule that the
     * repeat and next-hand listeners also use.
     */
    private RankingDialog.OnQuitGameListener onQuitGameListener = new RankingDialog.OnQuitGameListener() {

        @Override
        public void onQuit() {

            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);

            // A stored value of 0 falls back to 2, which also keeps the modulo below from dividing
            // by zero.
            if(adShowHandCount == 0) {
                adShowHandCount = 2;
            }

            // With a value of 2 this matches hands 1, 3, 5 and so on; adsShownInGame caps how many
            // ads are requested per game.
            if(handCount % adShowHandCount == 1) {
                if(closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);

                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if(closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);

                    // Called only while the per-game count is below the stored limit; for example,
                    // a limit of 2 with the counter at 1 allows one more request.
                    activity.showMaxAd();
                }
            }

            // Finishing is delayed 100 ms so the ad request has started first; any failure in the
            // cast or finish is ignored.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {

                        ((BaseActivity) context).finish();

                    } catch (Exception e) { }

                }

            }, 100);
        }

    };

    /**
     * Starts a new game from the final dialog: after the ad rule and the optional rate popup, it
     * clears all four totals and the hand counter before dealing again.
     */
    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {

        @Override
        public void onRepeat() {

            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);

            if(adShowHandCount == 0) {
                adShowHandCount = 2;
            }

            if(handCount % adShowHandCount == 1) {
                if(closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);

                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if(closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);

                    activity.showMaxAd();
                }
            }

            // showRewardedRatePopup is set in checkHandOver after hand 2, so the rate popup shows at most
            // once per setting.
            if(showRewardedRatePopup) {
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }

            // The per-game ad counter restarts at 1, not 0.
            adsShownInGame = 1;
            ownTotalPoint = 0;
            firstCompTotalPoint = 0;
            secondCompTotalPoint = 0;
            thirdCompTotalPoint = 0;
            handCount = 0;

            startNewHand();

        }

    };

    /**
     * Goes on to the next hand of the same game; totals and handCount are kept, only a new deal
     * starts.
     */
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {

        @Override
        public void onNext() {

            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);

            if(adShowHandCount == 0) {
                adShowHandCount = 2;
            }

            if(handCount % adShowHandCount == 1) {
                if(closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);

                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)) {
                    adsShownInGame++;
                    if(closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);

                    activity.showMaxAd();
                }
            }

            if(showRewardedRatePopup) {
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }

            startNewHand();

        }

    };

    /**
     * Each constructor stores the context and deals straight away, so the view is in the bidding
     * flow as soon as it is built.
     */
    public BatakGame(Context context) {
        super(context);

        this.context = context;

        startNewHand();
    }

    public BatakGame(Context context, BatakData data) {
        super(context);

        this.context = context;

        startNewHand();
    }

    public BatakGame(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        startNewHand();
    }

    public BatakGame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        startNewHand();
    }

    /**
     * Ends the game when a ciz bid (dealt) was played or the hand counter reaches totalhandCount,
     * and returns true only then. It works out the player's place, achievements, stars and ranking
     * points, then shows the final RankingDialog.
     */
    public boolean checkGameOver() {

        if(dealt || handCount == totalhandCount) {

            if(closeEvents == 0)
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_game_finished", bundle);

            Log.i("BATAKGAME", "checkGameOver");

            isGameResume = false;

            // With a dealt bid made by the human, the total is replaced, not added to: +1000 when
            // the hand was made (positive hand point), otherwise -1000.
            if (dealt) {

                if (whoBid == myTurn) {

                    if (me.calculateCompPoint() > 0) {

                        ownTotalPoint = 1000;

                    } else {

                        ownTotalPoint = -1000;

                    }

                }
            }

            // order is how many competitors have a strictly higher total: 0 is first place and 3
            // is last, so any order other than 3 counts as a win.
            int order = getPointOrder();

            int handPoint = 0;

            int rankingPoint = 0;

            int strikePoint = 0;

            int starCount = 0;

            if(order != 3) {

                FirebaseAnalytics.getInstance(context).logEvent("win", bundle);

                activity.incrementPlayerEvent(activity.getString(R.string.won_event));

                // Integer division gives 5 stars for first, 2 for second and 1 for third.
                if(order == 0) {
                    starCount = 20 / 4;
                } else if(order == 1) {
                    starCount = 8 / 4;
                } else {
                    starCount = 4 / 4;
                }

                int strikeCount;

                if(order == 0) {

                    // Ranking points from the preferred hand count: with 11 hands, (11 + 1) / 2 =
                    // 6, so first gets 30, second 12 and third 6.
                    handPoint = (Integer.parseInt(PreferencesUtils.getPreferredHandCount(context)) + 1) / 2 * 5;

                    // The streak counts first places in a row; any other result resets it to 0.
                    // Only 3, 5 and 10 give a bonus (15, 40, 100), and reaching 10 starts the
                    // streak over from 0.
                    strikeCount = ProfileInfoSharedPreferences.getStrikeCount(context);

                    strikeCount++;

                    if(strikeCount == 3) {

                        activity.unlockAchievement(activity.getString(R.string.strike_3));

                        strikePoint = 15;

                    } else if(strikeCount == 5) {

                        activity.unlockAchievement(activity.getString(R.string.strike_5));

                        strikePoint = 40;

                    } else if(strikeCount == 10) {

                        activity.unlockAchievement(activity.getString(R.string.strike_10));

                        strikePoint = 100;

                        strikeCount = 0;

                    }

                    ProfileInfoSharedPreferences.setStrikeCount(context, strikeCount);

                    if(BatakApplication.appData != null) {

                        Calendar calendar = Calendar.getInstance();

                        // wonDates holds day-of-year numbers of consecutive winning days. A
                        // next-day win is appended, and seven entries clear the list and count one
                        // won week. A gap resets both, and a second win on the same day changes
                        // nothing. Day 365 followed by day 1 is not counted as consecutive.
                        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

                        ArrayList<Integer> list = BatakApplication.appData.wonDates;

                        if(list != null) {

                            if(list.size() > 0) {

                                int lastDayOfYear = list.get(list.size() - 1);

                                if(lastDayOfYear + 1 == currentDayOfYear) {

                                    list.add(currentDayOfYear);

                                    if(list.size() == 7) {
                                        list.clear();

                                        activity.unlockAchievement(activity.getString(R.string.hastasiyiz_dede), 100);
                                        activity.revealAchievement(activity.getString(R.string.hastasiyiz_dede_2));

                                        BatakApplication.appData.wonWeekCount++;

                                        // Fires only on exactly the fourth won week in a row; a
                                        // gap in days sets wonWeekCount back to 0.
                                        if(BatakApplication.appData.wonWeekCount == 4) {
                                            activity.unlockAchievement(activity.getString(R.string.hastasiyiz_dede_2), 500);
                                        }

                                    }
                                } else if(lastDayOfYear != currentDayOfYear) {
                                    BatakApplication.appData.wonWeekCount = 0;
                                    list.clear();
                                    list.add(currentDayOfYear);
                                }
                            } else {

                                list.add(currentDayOfYear);

                            }

                            BatakApplication.appData.wonDates = list;

                            // The stored app data is saved here, only when wonDates exists.
                            AppData.saveAppData(activity);
                        }

                        // The map keeps one entry, today's win count. Ten wins on one day unlock
                        // the achievement and clear the map, and a win on a new day replaces the
                        // old entry with a count of 1.
                        if(BatakApplication.appData.winCountHashMap != null) {
                            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

                            if(BatakApplication.appData.winCountHashMap.containsKey(dayOfYear)) {

                                int count = BatakApplication.appData.winCountHashMap.get(dayOfYear);

                                count++;

                                if(count == 10) {

                                    activity.unlockAchievement(activity.getString(R.string.bugun_benim_gunum), 50);

                                    BatakApplication.appData.winCountHashMap.clear();

                                } else {

                                    BatakApplication.appData.winCountHashMap.put(dayOfYear, count);

                                }
                            }

                            else {

                                BatakApplication.appData.winCountHashMap.clear();

                                BatakApplication.appData.winCountHashMap.put(dayOfYear, 1);

                            }

                        }

                    }

                    activity.incrementAchievement(activity.getString(R.string.batak_benim_isim), 40);

                } else {

                    // Second or third place still counts as a win but breaks the first-place
                    // streak.
                    ProfileInfoSharedPreferences.setStrikeCount(context, 0);

                    if(order == 1) {
                        handPoint = (Integer.parseInt(PreferencesUtils.getPreferredHandCount(context)) + 1) / 2 * 2;
                    } else {
                        handPoint = (Integer.parseInt(PreferencesUtils.getPreferredHandCount(context)) + 1) / 2;
                    }

                }

                rankingPoint = handPoint + strikePoint;

                // Only positive totals are added; last place leaves all of these points at 0.
                if(rankingPoint > 0) {

                    activity.addPlayerPoint(rankingPoint);

                }

            } else {

                FirebaseAnalytics.getInstance(context).logEvent("lose", bundle);

                ProfileInfoSharedPreferences.setStrikeCount(context, 0);

                activity.incrementPlayerEvent(activity.getString(R.string.lost_event));

            }

            activity.revealBonusAchievements();

            // Needs at least four of the human's bids made in this game and, going by bidFailed,
            // no failed bid.
            if(!bidFailed && madeBidCount >= 4) {
                activity.unlockAchievement(activity.getString(R.string.ihale_benim_isim), 20);
            }

            madeBidCount = 0;

            try {

                // Mode 1 is the end-of-game dialog; it alone gets the quit listener and the hand,
                // streak, ranking and star values.
                RankingDialog.build(
                        context,
                        1,
                        gameMode,
                        handCount,
                        totalhandCount,
                        ownTotalPoint,
                        firstCompTotalPoint,
                        secondCompTotalPoint,
                        thirdCompTotalPoint,
                        onRepeatGameListener,
                        onNextHandGameListener,
                        onQuitGameListener,
                        handPoint,
                        strikePoint,
                        rankingPoint,
                        starCount
                ).show();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // True tells checkHandOver the final dialog already took over, so it must not also
            // show the between-hands dialog.
            return true;

        }

        return false;

    }

    /**
     * A hand is over once all 52 cards are played: each player's hand point is added to the
     * totals, the human's bid achievements are checked, and then either the game-over flow or a
     * between-hands RankingDialog runs. Returns true whenever the hand ended, so startNewMove
     * stops.
     */
    public boolean checkHandOver() {

        if(droppedCardsCount == 52) {

            if(closeEvents == 0)
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_hand_finished", bundle);

            Log.i("BATAKGAME", "checkHandOver");

            ownTotalPoint += me.calculateCompPoint();

            firstCompTotalPoint += competitors.get(0).calculateCompPoint();
            secondCompTotalPoint += competitors.get(1).calculateCompPoint();
            thirdCompTotalPoint += competitors.get(2).calculateCompPoint();

            // calculateCompPoint is positive when the hand was made and negative when it failed; a
            // result of 0 enters neither branch.
            if(whoBid == myTurn && me.calculateCompPoint() > 0) {

                madeBidCount++;

                activity.unlockAchievement(activity.getString(R.string.welcome_batak), 2);

                // The checks fall through on purpose: a made bid of 12 also passes the 11, 10 and
                // 8 checks, so every lower award and reveal applies as well.
                if(bid >= 12) {
                    activity.unlockAchievement(activity.getString(R.string.tekli_batak_12), 100);
                }

                if(bid >= 11) {
                    activity.unlockAndRevealAchievement(activity.getString(R.string.tekli_batak_11), activity.getString(R.string.tekli_batak_12), 50);
                }

                if(bid >= 10) {
                    activity.unlockAndRevealAchievement(activity.getString(R.string.tekli_batak_10), activity.getString(R.string.tekli_batak_11), 30);
                    activity.incrementAchievement(activity.getString(R.string.tekli_batak_efendisi), 240);
                }

                if(bid >= 8) {
                    activity.unlockAndRevealAchievement(activity.getString(R.string.tekli_batak_8), activity.getString(R.string.tekli_batak_10), 10);
                    activity.incrementAchievement(activity.getString(R.string.tekli_batak_benim_isim), 60);
                }

            }

            else if(whoBid == myTurn && me.calculateCompPoint() < 0) {

                bidFailed = true;

            }

            // Checked after the totals are updated, so the final ranking uses this hand's points.
            if(checkGameOver())
                return true;

            // Arms the rate popup once, after the second hand, when the user has not accepted it
            // before and the app has been started more than six times; the next-hand or repeat
            // listener shows it.
            if(handCount == 2 && !ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context)
                    && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6) {
                showRewardedRatePopup = true;
            }

                    // Mode 0 is the between-hands dialog, with no quit listener and no point
                    // breakdown.
                    try {

                RankingDialog.build(
                        context,
                        0,
                        gameMode,
                        handCount,
                        totalhandCount,
                        ownTotalPoint,
                        firstCompTotalPoint,
                        secondCompTotalPoint,
                        thirdCompTotalPoint,
                        onRepeatGameListener,
                        onNextHandGameListener
                ).show();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        }

        return false;

    }

    /**
     * Counts competitors whose total is strictly higher than the human's, so ties favor the human:
     * with 50 against 60, 50 and 40 the result is 1, second place.
     */
    private int getPointOrder() {

        ArrayList<Integer> points = new ArrayList<>();

        int own = ownTotalPoint;

        points.add(firstCompTotalPoint);

        points.add(secondCompTotalPoint);

        points.add(thirdCompTotalPoint);

        int higherCount = 0;

        for(int i = 0; i < points.size(); i++) {

            if(own < points.get(i)) {

                higherCount++;

            }

        }

        return higherCount;

    }

    /**
     * Deals in rounds of four: card i*4 goes to the human and cards i*4+1 to i*4+3 go to the
     * competitors in seat order, so 52 cards give 13 each. Cards past the last full round of four
     * are not dealt. The deck list is then dropped, and the result says whether the human's hand
     * holds any card above ten.
     */
    @Override
    public boolean deliverCardsToPlayers() {

        for(int i = 0; i < cards.size() / 4; i++) {
            me.addCard(cards.get(i * 4));
            for(int j = 0; j < competitors.size(); j++) {
                competitors.get(j).addCard(cards.get(i * 4 + j + 1));
            }
        }

        cards.clear();
        cards = null;

        return me.hasAnyCardBiggerThanTen();
    }

    /**
     * Counts seats that have not bid or passed yet (decision 0).
     */
    private int findNotDecisionCount() {

        int count = 0;

        for(int i = 0; i < competitors.size(); i++) {

            if(competitors.get(i).getDecison() == 0) {

                count++;

            }
        }

        if(me.getDecison() == 0) {

            count++;

        }

        return count;

    }

    /**
     * Counts seats that have passed (decision 2); tryBidIsOver ends bidding when this reaches 4,
     * or 3 with no seat undecided.
     */
    private int findPassCount() {

        int count = 0;

        for(int i = 0; i < competitors.size(); i++) {

            if(competitors.get(i).getDecison() == 2) {

                count++;

            }
        }

        if(me.getDecison() == 2) {

            count++;

        }

        return count;

    }

    @Override
    protected void startNewHand() {

        super.startNewHand();

        try {

            Bundle eventParams = new Bundle();

            eventParams.putString("game", "game");

            // The game-start event is logged only when handCount is 1; every hand logs the
            // hand-start event.
            if(handCount == 1)
                FirebaseAnalytics.getInstance(context).logEvent("play_batak_game_started", eventParams);

            FirebaseAnalytics.getInstance(context).logEvent("play_batak_hand_started", eventParams);

        } catch (Exception e) {

        }

        // Two delayed steps: after HANDLER_DELAY the shuffle sound plays and the human's cards
        // appear, then after a further 2 * HANDLER_DELAY bidding begins. The settings hint toast
        // is shown only once, tracked in preferences.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if(PreferencesUtils.getPreferredSoundEffect(context)) {
                    activity.playShuffingSound();
                }

                me.addCardsToScreen();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        nextBid();

                        if(!ProfileInfoSharedPreferences.getIsKozKesilmeliMessageShown(context)) {
                            ProfileInfoSharedPreferences.setIsKozKesilmeliMessageShown(context, true);
                            BaseActivity.showToast(context, "Ayarlardan koz seçeneklerini değiştirebilirsiniz.", BaseActivity.INFO);
                        }

                    }
                }, HANDLER_DELAY * 2);

            }

        }, HANDLER_DELAY);

    }

    /**
     * Builds the four players so that each one's index in players equals its seat constant, which
     * lets seat numbers index players and competitors (seat minus one).
     */
    @Override
    public void initializePlayers() {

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

    public void setBid(int tag) {

        ((BatakActivity) context).setBid(tag, bid);
    }

    /**
     * Adds a won trick to the seat given by tag and shows the new point; tags outside 0 to 3 go
     * past the competitor list.
     */
    public void setPoint(int tag) {

        if(tag == OWN_TURN) {

            me.addPoint();

            ((BatakActivity) context).setPoint(tag, me.getCompPoint());

        } else {

            competitors.get(tag - 1).addPoint();

            ((BatakActivity) context).setPoint(tag, competitors.get(tag - 1).getCompPoint());

        }

    }

    /**
     * The trump picker opens after HANDLER_LONG_DELAY, giving the bid display time to settle.
     */
    public void openTrumpSelectionLayout() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                new TrumpSelectLayout(context, BatakGame.this, onTrumpSelectedListener).show();

            }

        }, HANDLER_LONG_DELAY);

    }

    /**
     * Moves the turn past every seat whose decision is pass. The loop ends because nextBid calls
     * this only after tryBidIsOver has ruled out all four seats passing.
     */
    private void jumpThePassedPlayers() {

        boolean controlShouldLoopAgain = true;

        while(controlShouldLoopAgain) {

            controlShouldLoopAgain = false;

            if(getTurn() == OWN_TURN) {

                if(me.getDecison() == 2) {

                    nextTurn();

                    controlShouldLoopAgain = true;
                }

            } else {

                if (competitors.get(getTurn() - 1).getDecison() == 2) {

                    nextTurn();

                    controlShouldLoopAgain = true;
                }
            }
        }

        // The arrow is moved only after the loop, so it lands on the first seat still in the
        // bidding.
        arrowsLayout.nextArrow(getTurn());

    }

    /**
     * Drives the bidding round one seat at a time: it stops when tryBidIsOver picks a bidder,
     * opens the bid panel on the human's turn, or plays a computer bid after a delay and calls
     * itself again.
     */
    private void nextBid() {

        if(!tryBidIsOver()) {

            jumpThePassedPlayers();

            if(getTurn() == OWN_TURN) { // own turn

                new BidSelectionLayout(context, onBidSelectedListener, BatakGame.this, bid, 0).show();

            } else { // otherwise it is competitor turn

                isGameResume = true;

                // The seat is captured before the delay so the callback bids for the seat that was
                // current when it was posted.
                final int currentTurn = getTurn();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        int hope = 0;

                        if(currentTurn != 0) {

                            hope = BidSelectionAI.hopeHowManyHandYouCanWin(
                                    bid,
                                    competitors.get(currentTurn - 1).getCards(),
                                    getGameMode());

                            // A computer raises only when its estimate is strictly above the
                            // current bid, taking over whoBid; an equal or lower estimate is a
                            // pass.
                            if(hope > bid) {

                                bid = hope;

                                whoBid = currentTurn;

                                arrowsLayout.setBids(currentTurn, "" + bid);

                                competitors.get(currentTurn - 1).setDecison(1);

                            } else {

                                competitors.get(currentTurn - 1).setDecison(2);

                                arrowsLayout.setBids(currentTurn, context.getString(R.string.pass));

                            }

                        }

                        nextTurn();

                        nextBid();

                    }

                }, HANDLER_LONG_DELAY * 2);

            }

        }

    }

    /**
     * Gives the chosen trump suit to every player so each can judge its own plays.
     */
    @Override
    public void passTrumpCardType() {

        me.setTrumpCradType(trumpCardType);

        for(int i = 0; i < competitors.size(); i++) {
            competitors.get(i).setTrumpCradType(trumpCardType);
        }
    }

    /**
     * A computer bidder picks the suit it holds the most cards of; whoBid must be a competitor
     * seat, 1 to 3.
     */
    private int getCompetitorTrump() {

        return BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(
                competitors.get(whoBid - 1).getCards()));

    }

    /**
     * Decides whether bidding is over and, if so, sets the bid, clears the bid texts and starts
     * trump selection: the human gets the picker, a computer picks at once and play begins. The
     * three cases are checked in order, and the first that matches wins.
     */
    private boolean tryBidIsOver() {

        // All four passed: the seat whose turn it is takes the hand at MIN_BID.
        if(findPassCount() == 4) {

            whoBid = getTurn();

            bid = MIN_BID;

            setBid(whoBid);

            arrowsLayout.goneBidTexts();

            arrowsLayout.nextArrow(whoBid);

            if(whoBid == OWN_TURN) {

                openTrumpSelectionLayout();

            } else {

                setTrumpCardType(getCompetitorTrump());

                setupHandState();

            }

            return true;
        }


        else if(bid == 13 || dealt) {

            // After a bid of 13 or a ciz bid, nextTurn has already moved on, so the seat before
            // the current turn is the one that bid.
            whoBid = getPreviousTurn(getTurn());

            setBid(whoBid);

            setTurn(whoBid);

            arrowsLayout.goneBidTexts();

            arrowsLayout.nextArrow(whoBid);

            if(whoBid == OWN_TURN) {

                openTrumpSelectionLayout();

            } else {

                setTrumpCardType(getCompetitorTrump());

                setupHandState();

            }

            return true;

        } else if(findPassCount() == 3 && findNotDecisionCount() == 0) {

            setBid(whoBid);

            setTurn(whoBid);

            arrowsLayout.goneBidTexts();

            arrowsLayout.nextArrow(whoBid);

            if(whoBid == OWN_TURN) {

                openTrumpSelectionLayout();

            } else {

                setTrumpCardType(getCompetitorTrump());

                setupHandState();

            }

            return true;

        }

        return false;

    }

    /**
     * Sets up play once trump is known: the base setup, then the trump icon, then the first move.
     */
    @Override
    protected void setupHandState() {

        super.setupHandState();

        ((BatakActivity) context).setTrumpImage(getTrumpCardType());

        startNewMove();
    }

    /**
     * Handles a played card: it is marked dropped and its view is moved among the dropped cards.
     * When four cards are down, the trick is scored and its winner leads the next move after a
     * delay. Otherwise the next seat plays.
     */
    @Override
    public void postDropCard(BaseIskambilView dropped, int playerTurn) {

        clearAllSaturation();

        dropped.setCardType(BaseIskambilView.DROPPED_CARD);

        int index = indexOfChild(dropped);

        int count = getDropCardsCount();

        // Moves the card's view to position count - 1 so each newly dropped card is drawn in play
        // order; an index of 0 or less is left where it is.
        if(index > 0) {

            removeViewAt(index);

            addView(dropped, count - 1);
        }

        if (count == 4) {


            final int winner = BatakRules.whoWinsTheHand(trumpCardType, getDropCards(), players);

            setPoint(winner);

            animateDroppedCards(winner);

            // During the animation delay the turn is -1, which matches no seat, and the winner is
            // set afterwards.
            setTurn(-1);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    setTurn(winner);

                    startNewMove();

                }

            }, HANDLER_DELAY + HANDLER_LONG_DELAY);

        } else {

            nextTurn(playerTurn);

            startNewMove();

        }

    }

    /**
     * Starts each turn: a finished hand ends it here before any card is offered. The human's
     * unplayable cards are marked, with an optional automatic play, and on a computer's turn that
     * competitor chooses its card.
     */
    @Override
    public void startNewMove() {

        super.startNewMove();

        if(checkHandOver()) {

            return;

        }

        arrowsLayout.nextArrow(turn);

        if(getTurn() == OWN_TURN) {

            setCanNotDropCardsColor(me.getCards());

            if(PreferencesUtils.getPreferredAutoDrop(context)) {

                simulateFirstPlayerDrop();

            }

        } else {

            competitors.get(getTurn() - 1).preDropCard();

        }
    }

    public void setCompetitors(ArrayList<Player> competitors) {

        this.competitors = competitors;

    }

    public ArrayList<Player> getCompetitors() {

        return competitors;

    }

    public void setMe(Player me) {

        this.me = me;

    }

    public Player getMe() {

        return me;

    }

    @Override
    public int getGameMode() {

        return gameMode;

    }

    public void setGameMode(int gameMode) {

        this.gameMode = gameMode;

    }

    public void clearBids() {

        ((BatakActivity) context).clearPointsAndBids();

    }

    /**
     * Puts the game back to an empty deal: bid at MIN_BID, no dropped cards, and new lists for
     * deck, players and competitors, which initializePlayers fills again. Errors from the screen
     * reset, including a failed cast of the context, are printed rather than thrown.
     */
    @Override
    public void resetObjects() {

        dealt = false;

        gameMode = 0;

        bid = MIN_BID;

        droppedCardsCount = 0;

        allDroppedCards = new ArrayList<>();

        competitors = new ArrayList<>();

        cards = new ArrayList<>();

        players = new ArrayList<>();

        try {

            ((BatakActivity) context).clearTrumpImage();

            clearBids();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final class BuildConfig {
        public static final boolean DEBUG = false;
    }

}
