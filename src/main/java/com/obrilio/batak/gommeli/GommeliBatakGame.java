/*
 * Runs one three-player Gommeli Batak game inside an Android view. It deals sixteen cards to each
 * seat and keeps four hidden, then runs the bidding. The winning bidder picks trump and swaps four
 * cards for the hidden ones, and tricks are played until the hand and the game are scored. Control
 * passes through Handler callbacks and dialog listeners rather than a loop. startNewHand leads to
 * nextBid, which calls itself or is called again by the own bid listener until tryBidIsOver picks
 * the bidder; trump choice and card exchange then meet in setupHandState, and startNewMove and
 * postDropCard alternate through each trick. Seat 0 is the own player, and seats 1 and 2 are
 * competitors whose list index is the seat minus one.
 */
package com.obrilio.batak.gommeli;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.Animations;
import com.obrilio.batak.AppData;
import com.obrilio.batak.BatakActivity;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.ChangeCardLayout;
import com.obrilio.batak.components.OwnGommeliIskambilView;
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

/**
 * Adds the Gommeli bidding, hidden-card exchange and scoring on top of BaseBatakGame, whose
 * inherited turn, bid, whoBid, point totals and arrows layout this class reads and writes
 * throughout.
 */
public class GommeliBatakGame extends BaseBatakGame{

    /**
     * Seat numbers used as turn values; a competitor seat n is looked up as competitors.get(n -
     * 1).
     */
    public static final int OWN_TURN = 0;
    public static final int FIRST_COMP_TURN = 1;
    public static final int SECOND_COMP_TURN = 2;

    /**
     * MIN_BID is the opening bid and the fallback when all three pass; MIN_CIZ_BID is the bid
     * forced when the own player picks the special bid option (-1).
     */
    public final static int MIN_BID = 7;
    public final static int MIN_CIZ_BID = 14;
    public final static int TOTAL_PLAYER_COUNT = 3;
    /**
     * Three players with sixteen cards each plus four hidden cards use all 52 cards of the deck.
     */
    public final static int TOTAL_CARD_PER_HAND = 16;
    public final static int TOTAL_DROPPED_CARD_PER_HAND = 3;
    public final static int TOTAL_INVISIBLE_CARD_COUNT = 4;

    private ChangeCardLayout changeCardLayout;

    private Player me ;

    private ArrayList<Player> competitors = new ArrayList<Player>();


    /**
     * invisibleCards holds the four hidden cards taken first from the deck; selectedDroppedCards
     * holds the bidder's four discards; selectedCardIndexes holds the own player's picked indexes,
     * and exactly four are required before the exchange goes ahead.
     */
    private ArrayList<IskambilModel> invisibleCards = new ArrayList<IskambilModel>();
    private ArrayList<IskambilModel> selectedDroppedCards = new ArrayList<IskambilModel>();
    private ArrayList<Integer> selectedCardIndexes = new ArrayList<Integer>();

    @Override
    public int getGameMode() {
        return gameMode;
    }

    /**
     * Each constructor stores the context and starts the first hand at once, so the view begins
     * dealing as soon as it is created.
     */
    public GommeliBatakGame(Context context) {
        super(context);
        this.context = context;
        startNewHand();
    }

    public GommeliBatakGame(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        startNewHand();
    }

    public GommeliBatakGame(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.context = context;
        startNewHand();
    }

    public void addNewIndex(int index){
        selectedCardIndexes.add(index);
    }

    public void addNewSelectedCard(IskambilModel model){
        selectedDroppedCards.add(model);
    }

    /**
     * Assumes the context is a BatakActivity; any other context makes this cast throw.
     */
    public void clearBids(){
        ((BatakActivity)context).clearPointsAndBids();
    }

    /**
     * Counts seats, own included, whose decision is still 0 (undecided); tryBidIsOver needs this
     * to be zero before it accepts a lone remaining bidder.
     */
    private int findNotDecisionCount(){
        int count = 0;
        for (int i = 0; i < competitors.size(); i++){
            if(competitors.get(i).getDecison() == 0){ count++; }
        }

        if(me.getDecison() == 0){ count++; }

        return count;
    }

    /**
     * Counts seats with decision 2 (pass) across both competitors and the own player, so the
     * result ranges from 0 to 3.
     */
    private int findPassCount(){
        int count = 0;
        for (int i = 0; i < competitors.size(); i++){
            if(competitors.get(i).getDecison() == 2){ count++; }
        }

        if(me.getDecison() == 2){ count++; }

        return count;

    }

    public ArrayList<Player> getCompetitors() {
        return competitors;
    }

    /**
     * Picks the suit the bidding competitor holds most of. Requires whoBid to be a competitor seat
     * (1 or 2), since seat 0 would read index -1.
     */
    private int getCompetitorTrump(){

        int[] cardCounts = BidSelectionAI.cardCountsInOneCardType(competitors.get(whoBid - 1).getCards());

        return BidSelectionAI.getTypeWhichIsMaxCount(cardCounts);

    }

    public Player getMe() {
        return me;
    }

    @Override
    public int getPreviousTurn(int currentTurn) {
        // Adding the player count before the modulo keeps the result non-negative, e.g. turn 0
        // gives (0 - 1 + 3) % 3 = 2.
        return ((currentTurn - 1)  + TOTAL_PLAYER_COUNT) % TOTAL_PLAYER_COUNT;
    }

    /**
     * Returns how many totals are strictly higher than the own total: 0 means first (ties count as
     * first) and 2 means last. Example: own 30, others 40 and 20 gives 1.
     */
    private int getPointOrder(){
        int order = 0;

        ArrayList<Integer> points = new ArrayList<Integer>();
        points.add(ownTotalPoint);
        points.add(firstCompTotalPoint);
        points.add(secondCompTotalPoint);

        for(int i = 0; i < points.size(); i++){
            if(ownTotalPoint < points.get(i))
                order++;
        }

        return order;

    }

    public ArrayList<Integer> getSelectedCardIndexes() {
        return selectedCardIndexes;
    }

    /**
     * Advances the turn past every seat that has passed, then moves the arrow to the seat that
     * acts. nextBid calls tryBidIsOver first, which stops bidding once all three have passed, so
     * at least one seat here has not passed and the loop ends.
     */
    private void jumpThePassedPlayers() {
        outside: do{
            boolean flag = true;

            while (flag){

                if(getTurn() == OWN_TURN){
                    if(me.getDecison() == 2){
                        nextTurn();
                        // Restarting the outer loop re-checks the new turn from the top, so two
                        // passed seats in a row are both skipped.
                        continue outside;
                    }
                }else {
                    if(competitors.get(getTurn() - 1).getDecison() == 2){
                        nextTurn();
                        continue outside;
                    }
                }
                flag = false;
            }
            break;
        }while (true);

        arrowsLayout.nextArrowForGommeli(getTurn());
    }

    /**
     * Drives one bidding step. The own seat gets the bid selection layout, whose listener
     * continues the round; a competitor decides after a delay and the callback advances the turn
     * and recurses.
     */
    private void nextBid(){
        if(tryBidIsOver()){ return; }

        jumpThePassedPlayers();

        // Captured as final so the delayed callback acts for the seat that was current when it was
        // posted.
        final int bidTurn = getTurn();

        if(getTurn() == OWN_TURN){
            BidSelectionLayout layout = new BidSelectionLayout(context, onBidSelectedListener,
                    this, bid, BidSelectionLayout.GOMMELI_TYPE);
            layout.show();
        }else {
            isGameResume = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Turn -1 is the value postDropCard sets between tricks; the callback does
                    // nothing for it.
                    if(bidTurn == -1){ return; }
                    if(bidTurn != OWN_TURN){
                        // The competitor raises only when the AI expects more tricks than the
                        // current bid; the new bid becomes that estimate, e.g. bid 8 and estimate
                        // 10 sets the bid to 10 and makes this seat whoBid.
                        int maxHandCount = BidSelectionAI.hopeHowManyHandYouCanWin(bid, competitors.get(bidTurn - 1).getCards(), getGameMode());

                        if(maxHandCount > bid){
                            bid = maxHandCount;
                            whoBid = bidTurn;
                            arrowsLayout.setBidsForGommeli(bidTurn, bid+"");
                            competitors.get(bidTurn - 1).setDecison(1);
                        }else{
                            competitors.get(bidTurn - 1).setDecison(2);
                            arrowsLayout.setBidsForGommeli(bidTurn, context.getString(R.string.pass));
                        }
                    }

                    nextTurn();
                    nextBid();
                }
            },HANDLER_LONG_DELAY * 2);

        }
    }


    /**
     * Removes every OwnGommeliIskambilView child. The read index only moves past views that stay,
     * because removing a child shifts the next one into the same slot. Example: children [own,
     * other, own] removes index 0, keeps the other at index 0, then removes the last view at index
     * 1.
     */
    private void removeAllGommeliCardViews() {
        int childCount = getChildCount();
        int gommeliViewCount = 0;
        for (int i = 0; i < childCount; i++){
            if(getChildAt(gommeliViewCount) instanceof OwnGommeliIskambilView){
                removeView(getChildAt(gommeliViewCount));
            }else{
                gommeliViewCount++;
            }
        }
    }

    /**
     * Collects the selected own card views first and then animates them off to the left by the
     * screen width, so the child list is not changed while it is being walked.
     */
    private void removeSelectedCardViews() {
        ArrayList<BaseIskambilView> iskambilViewsToBeRemoved = new ArrayList<BaseIskambilView>();

        for (int i = 0; i < getChildCount(); i++){
            if(getChildAt(i) instanceof OwnGommeliIskambilView){
                OwnGommeliIskambilView viewToBeRemove = (OwnGommeliIskambilView)getChildAt(i);
                if(viewToBeRemove.getCardType() == BaseIskambilView.SELECTED_CARD){
                    viewToBeRemove.setCardType(BaseIskambilView.REMOVED_CARD);
                    iskambilViewsToBeRemoved.add(viewToBeRemove);
                }
            }
        }

        Animations.animateRemoveTransitionX(context,iskambilViewsToBeRemoved,
                - BatakApplication.getMetrics(context).widthPixels,GommeliBatakGame.this,
                GONE_TRANSITION_DURATION,GONE_TRANSITION_DELAY * 2);

    }

    public void removeIndex(int index){
        // Wrapping the value in an Integer makes ArrayList remove the matching element instead of
        // the element at that position.
        selectedCardIndexes.remove(new Integer(index));
    }

    public void removeSelectedCard(IskambilModel card){
        selectedDroppedCards.remove(card);
    }

    /**
     * Turns the own cards that are still waiting into selectable cards and makes each view its own
     * click listener, so the player can pick the four cards to discard.
     */
    private void setClickListenerForOwnCardViews() {
        for (int i = 0; i < getChildCount(); i++){
            if(getChildAt(i) instanceof OwnGommeliIskambilView){
                OwnGommeliIskambilView viewToBeEnabled = (OwnGommeliIskambilView) getChildAt(i);
                if(viewToBeEnabled.getCardType() == BaseIskambilView.WILL_DROP_CARD){
                    viewToBeEnabled.setCardType(BaseIskambilView.WILL_SELECTION_CARD);
                    viewToBeEnabled.setOnClickListener(viewToBeEnabled);
                }
            }
        }
    }

    public void setCompetitors(ArrayList<Player> competitors) {
        this.competitors = competitors;
    }

    /**
     * Moves the bidder's discards into allDroppedCards and flags every entry there as dropped
     * before play begins.
     */
    private void setDroppedCardsBeforeGameStart() {
        allDroppedCards.addAll(selectedDroppedCards);

        for (int i = 0; i < allDroppedCards.size(); i++){
            allDroppedCards.get(i).isDroppedCard = true;
        }
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setMe(Player me) {
        this.me = me;
    }

    /**
     * Ends bidding when one of three cases holds and sets up the bidder; it returns false only
     * while bidding must go on. In every case an own bidder gets the trump selection, while a
     * competitor bidder has trump, discards and new hand chosen by the AI. The hidden cards are
     * then shown after 200 ms if that preference is set; otherwise play starts at once.
     */
    private boolean tryBidIsOver() {

        // All three passed: the seat whose turn it is becomes bidder at the minimum bid. The turn
        // already points at that seat, so it is not set again.
        if(findPassCount() == 3){

            whoBid = getTurn();
            bid = MIN_BID;
            setBid(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(whoBid);
            if(whoBid == OWN_TURN ){
                openTrumpSelectionLayout();
            }
            else{
                setTrumpCardType(getCompetitorTrump());
                selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType,competitors.get(whoBid-1).getCards());
                // The competitor's hand is replaced by the AI's result from its old cards, its
                // discards and the four hidden cards.
                competitors.get(whoBid - 1).setCards(CardSelectionAI.getCompetitorNewCardsForGommeliDroppedCards(selectedDroppedCards,competitors.get(whoBid - 1).getCards(),invisibleCards));
                if(PreferencesUtils.getPreferredShowGomulu(context)){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Dialog dialog = ReverseCardDialog
                                        .build(activity, invisibleCards,onReverseCardDialogListener);
                                dialog.show();
                            }catch (Exception e){e.printStackTrace();}

                        }
                    },200);


                }else {
                    // With the hidden cards not shown, play starts here; otherwise the reverse
                    // card dialog's done callback starts it.
                    setupHandState();
                }

            }

            return true;
        }else if(bid == 16 || dealt){
            whoBid = getPreviousTurn(getTurn());
            setBid(whoBid);
            setTurn(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(whoBid);
            if(whoBid == OWN_TURN ){
                openTrumpSelectionLayout();
            }
            else{

                setTrumpCardType(getCompetitorTrump());
                selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType,competitors.get(whoBid-1).getCards());
                competitors.get(whoBid - 1).setCards(CardSelectionAI.getCompetitorNewCardsForGommeliDroppedCards(selectedDroppedCards,competitors.get(whoBid - 1).getCards(),invisibleCards));
                if(PreferencesUtils.getPreferredShowGomulu(context)){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Dialog dialog = ReverseCardDialog
                                        .build(activity, invisibleCards,onReverseCardDialogListener);
                                dialog.show();
                            }catch (Exception e){e.printStackTrace();}

                        }
                    },200);


                }else {
                    setupHandState();
                }
            }

            return true;
        }else if(findPassCount() == 2 && findNotDecisionCount() == 0){
            setBid(whoBid);
            setTurn(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(whoBid);
            if(whoBid == OWN_TURN ){
                openTrumpSelectionLayout();
            }
            else{
                setTrumpCardType(getCompetitorTrump());
                selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType,competitors.get(whoBid-1).getCards());
                competitors.get(whoBid - 1).setCards(CardSelectionAI.getCompetitorNewCardsForGommeliDroppedCards(selectedDroppedCards,competitors.get(whoBid - 1).getCards(),invisibleCards));
                if(PreferencesUtils.getPreferredShowGomulu(context)){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Dialog dialog = ReverseCardDialog
                                        .build(activity, invisibleCards,onReverseCardDialogListener);
                                dialog.show();
                            }catch (Exception e){e.printStackTrace();}

                        }
                    },200);


                }else {
                    setupHandState();
                }
            }
        }else {
            return false;
        }



        return true;
    }

    /**
     * Returns false while the game continues, which is when the special bid was not used and hands
     * remain. Otherwise it records win or loss, strike, daily and weekly achievements, computes
     * board points and shows the final ranking.
     */
    public boolean checkGameOver() {
        if(!dealt && handCount != totalhandCount){ return false; }

        if(closeEvents == 0) {
            FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_game_finished", bundle);
        }
        isGameResume = false;

        // After the special bid, the own bidder's total is replaced by +1000 or -1000, depending
        // on whether this hand's points are positive.
        if(dealt){
            if(whoBid == myTurn){
                if (me.calculateCompPoint() > 0){
                    ownTotalPoint = 1000;
                }else{
                    ownTotalPoint = -1000;
                }
            }
        }

        int whoWon = -1;
        int winnerBasePoint = 0;
        int winnerBonusPoint = 0;
        int winnerScoreBoardPoint = 0;
        // Ends as 5 for first place, 2 for second and 0 for last; whoWon stays -1 when passed to
        // the dialog.
        int scoreMultiplier = 2;

        int pointOrder = getPointOrder();

        if(pointOrder != 2){
            FirebaseAnalytics.getInstance(context) .logEvent("win", bundle);
            activity.incrementPlayerEvent(activity.getString(R.string.won_event));

            if (pointOrder == 0){
                // Base points grow with the preferred hand count, using integer division: 11 hands
                // gives (11 + 1) / 2 * 5 = 30.
                winnerBasePoint = ((Integer.parseInt(PreferencesUtils.getPreferredHandCount(context))+1)/2) * 5;

                //STRIKE
                int currentStrikeCount = ProfileInfoSharedPreferences.getStrikeCount(context) + 1;
                if(currentStrikeCount == 3){
                    winnerBonusPoint += 15;
                    activity.unlockAchievement(activity.getString(R.string.strike_3));
                }else if(currentStrikeCount == 5){
                    winnerBonusPoint += 40;
                    activity.unlockAchievement(activity.getString(R.string.strike_5));
                }else if(currentStrikeCount == 10){
                    winnerBonusPoint += 100;
                    activity.unlockAchievement(activity.getString(R.string.strike_10));
                    currentStrikeCount = 0;
                }


                ProfileInfoSharedPreferences.setStrikeCount(context,currentStrikeCount);

                if(BatakApplication.appData != null) {
                    // Tracks consecutive winning days by day of year. A win on the day after the
                    // last one extends the run, a second win on the same day changes nothing, and
                    // any other gap restarts the run and the week count. Seven days in a row clear
                    // the run and add a week, and four weeks unlock a further achievement.
                    Calendar now = Calendar.getInstance(); // today
                    int currentDayOfYear = now.get(Calendar.DAY_OF_YEAR);
                    ArrayList<Integer> wonDates = BatakApplication.appData.wonDates;
                    if (wonDates != null) {
                        if (wonDates.size() > 0) {
                            int lastWonDate = wonDates.get(wonDates.size() - 1);

                            if (lastWonDate + 1 == currentDayOfYear) {
                                wonDates.add(currentDayOfYear);
                                if (wonDates.size() == 7) {
                                    wonDates.clear();
                                    activity.unlockAchievement(activity.getString(R.string.hastasiyiz_dede),100);
                                    activity.revealAchievement(activity.getString(R.string.hastasiyiz_dede_2));
                                    BatakApplication.appData.wonWeekCount = BatakApplication.appData.wonWeekCount + 1;
                                    if(BatakApplication.appData.wonWeekCount == 4){
                                        activity.unlockAchievement(activity.getString(R.string.hastasiyiz_dede_2), 500);
                                    }
                                }
                            }else if(lastWonDate != currentDayOfYear){
                                BatakApplication.appData.wonWeekCount = 0;
                                wonDates.clear();
                                wonDates.add(currentDayOfYear);
                            }

                        }else {
                            wonDates.add(currentDayOfYear);
                        }

                        BatakApplication.appData.wonDates = wonDates;
                        AppData.saveAppData(activity);

                    }



                    // Counts wins per day in the map, keeping only today's entry. The tenth win of
                    // a day clears the map and unlocks the achievement, so counting starts over.
                    if(BatakApplication.appData.winCountHashMap != null){
                        int today = now.get(Calendar.DAY_OF_YEAR);
                        if(BatakApplication.appData.winCountHashMap.containsKey(today)){
                            int winCount = BatakApplication.appData.winCountHashMap.get(today);
                            winCount++;
                            if(winCount == 10){
                                BatakApplication.appData.winCountHashMap.clear();
                                activity.unlockAchievement(activity.getString(R.string.bugun_benim_gunum),50);
                            }
                            else{
                                BatakApplication.appData.winCountHashMap.put(today,winCount);
                            }
                        }else{
                            BatakApplication.appData.winCountHashMap.clear();
                            BatakApplication.appData.winCountHashMap.put(today,1);
                        }

                    }

                }

                activity.incrementAchievement(activity.getString(R.string.batak_benim_isim),40);
                scoreMultiplier = 5;
            }else{
                // Second place earns 2 per half of the hand count instead of 5 and breaks the win
                // streak. Example: 11 hands gives 6 * 2 = 12.
                winnerBasePoint = ((Integer.parseInt(PreferencesUtils.getPreferredHandCount(context))+1)/2) * 2;

                //STRIKE
                ProfileInfoSharedPreferences.setStrikeCount(context,0);
            }

            winnerScoreBoardPoint = winnerBasePoint + winnerBonusPoint;
            // Points are added to the player's record only when positive, which is the case for
            // both winning places.
            if(winnerScoreBoardPoint > 0) {
                activity.addPlayerPoint(winnerScoreBoardPoint);
            }
        }else{
            FirebaseAnalytics.getInstance(context) .logEvent("lose", bundle);
            ProfileInfoSharedPreferences.setStrikeCount(context,0);
            activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
            scoreMultiplier = 0;
        }

        activity.revealBonusAchievements();

        // Needs no failed own bid and at least four made ones; madeBidCount is reset each time the
        // game ends.
        if(!bidFailed && madeBidCount >= 4){
            activity.unlockAchievement(activity.getString(R.string.ihale_benim_isim),20);
        }
        madeBidCount = 0;
        try{
            Dialog dialog = RankingDialog.build(context,1,gameMode,handCount,totalhandCount,ownTotalPoint,firstCompTotalPoint,secondCompTotalPoint,whoWon,onRepeatGameListener,onNextHandGameListener,onQuitGameListener,winnerBasePoint,winnerBonusPoint,winnerScoreBoardPoint,scoreMultiplier);
            dialog.show();
        }catch (Exception e){e.printStackTrace();}

        return true;
    }

    /**
     * Ends the hand once the dropped count reaches 52. resetObjects starts that count at the four
     * hidden cards, so 52 covers the whole deck. Hand points are added to the totals and bid
     * achievements are checked; the game-over path shows its own dialog, and otherwise the hand
     * ranking is shown.
     */
    public boolean checkHandOver() {
        if(droppedCardsCount == 52){
            if(closeEvents == 0) {
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_hand_finished", bundle);
            }

            ownTotalPoint += me.calculateCompPoint();
            firstCompTotalPoint += competitors.get(0).calculateCompPoint();
            secondCompTotalPoint += competitors.get(1).calculateCompPoint();

            if(whoBid == myTurn && me.calculateCompPoint() > 0){
                madeBidCount++;
                activity.unlockAchievement(activity.getString(R.string.welcome_batak),2);
                // These checks are not chained with else, so a made bid of 14 unlocks all three
                // tiers and a bid of 12 unlocks only the 11 tier.
                if(bid >= MIN_CIZ_BID) {
                    activity.unlockAchievement(activity.getString(R.string.gommeli_batak_14),40);
                }if(bid >= 13){
                    activity.unlockAndRevealAchievement(activity.getString(R.string.gommeli_batak_13), activity.getString(R.string.gommeli_batak_14),20);
                }if(bid >= 11){
                    activity.unlockAndRevealAchievement(activity.getString(R.string.gommeli_batak_11), activity.getString(R.string.gommeli_batak_13),5);
                }
            }else if(whoBid == myTurn && me.calculateCompPoint() < 0)
                bidFailed = true;

            if(checkGameOver()){ return true; }

            if(handCount == 2){
                // Only marks the rewarded rate popup; the next-hand and repeat listeners show it
                // later.
                if(!ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context) && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6){
                    showRewardedRatePopup = true;
                }

            }

            try{
                Dialog dialog = RankingDialog.build(context,0,gameMode,handCount,totalhandCount,ownTotalPoint,firstCompTotalPoint,secondCompTotalPoint,-1,onRepeatGameListener,onNextHandGameListener);
                dialog.show();
            }catch (Exception e){e.printStackTrace();}


            return true;
        }
        return false;
    }

    @Override
    public boolean deliverCardsToPlayers() {

        for (int i = 0; i < TOTAL_INVISIBLE_CARD_COUNT; i++){
            invisibleCards.add(cards.get(0));
            cards.remove(0);
        }

        for (int i = 0; i < cards.size() / TOTAL_PLAYER_COUNT; i++){
            me.addCard(cards.get(i * TOTAL_PLAYER_COUNT));

            for (int j = 0; j < competitors.size(); j++){
                competitors.get(j).addCard(cards.get((i * TOTAL_PLAYER_COUNT) + j + 1));
            }
        }

        cards.clear();
        cards = null;

        return me.hasAnyCardBiggerThanTen();

    }

    @Override
    protected void startNewHand() {
        super.startNewHand();
        try{
            Bundle params = new Bundle();
            params.putString("game", "game");
            if(handCount == 1)
               FirebaseAnalytics.getInstance(context).logEvent("play_gommeli_batak_game_started",params);
            FirebaseAnalytics.getInstance(context).logEvent("play_gommmeli_batak_hand_started",params);

        }catch (Exception e){}

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(PreferencesUtils.getPreferredSoundEffect(context)){
                        ((BaseActivity)context).playShuffingSound();
                    }

                    me.addCardsToScreen();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextBid();
                            // The info toast is shown once, since the flag is saved before the
                            // toast appears.
                            if(ProfileInfoSharedPreferences.getIsKozKesilmeliMessageShown(context) == false){
                                ProfileInfoSharedPreferences.setIsKozKesilmeliMessageShown(context,true);
                                BaseActivity.showToast(context,"Ayarlardan koz se\u00e7eneklerini de\u011fi\u015ftirebilirsiniz.",BaseActivity.INFO);
                            }
                        }
                    },HANDLER_DELAY * 2);
                }
            },HANDLER_DELAY);




    }

    @Override
    public void initializePlayers() {
        // Each player is built with its seat number and added to both the competitor list and the
        // full players list in seat order, so players.get(seat) matches the seat.
        me = new Player(context, this,OWN_TURN);
        Player firstCompetitor = new Player(context, this,FIRST_COMP_TURN);
        Player secondCompetitor = new Player(context, this,SECOND_COMP_TURN);

        competitors.add(firstCompetitor);
        competitors.add(secondCompetitor);

        players.add(me);
        players.add(firstCompetitor);
        players.add(secondCompetitor);
    }

    @Override
    public void nextTurn() {
        // Moves the turn round the table, from 2 back to 0.
        turn = (turn + 1) % TOTAL_PLAYER_COUNT;
    }

    /**
     * The trump selection opens after HANDLER_LONG_DELAY; its listener continues with the card
     * exchange.
     */
    public void openTrumpSelectionLayout(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TrumpSelectLayout layout = new TrumpSelectLayout(context,GommeliBatakGame.this,onTrumpSelectedListener);
                layout.show();
            }
        }, BaseBatakGame.HANDLER_LONG_DELAY);
    }

    @Override
    public void passTrumpCardType() {
        me.setTrumpCradType(trumpCardType);
        for (int i = 0; i < competitors.size(); i++){
            competitors.get(i).setTrumpCradType(trumpCardType);
        }
    }

    @Override
    public void nextTurn(int previousTurn){
        // Sets the turn to the seat after the one given, e.g. 2 gives 0.
        turn = (previousTurn + 1) % TOTAL_PLAYER_COUNT;
    }

    @Override
    public void postDropCard(BaseIskambilView droppedCard, final int turn) {
        clearAllSaturation();

        droppedCard.setCardType(BaseIskambilView.DROPPED_CARD);

        int droppedCardIndex = GommeliBatakGame.this.indexOfChild(droppedCard);
        int droppedCardCount = getDropCardsCount();


        // The view is moved to the slot given by the number of cards now dropped, so played cards
        // stay at the front of the child order in playing order.
        if(droppedCardIndex > 0){
            GommeliBatakGame.this.removeViewAt(droppedCardIndex);
            GommeliBatakGame.this.addView(droppedCard,droppedCardCount - 1);
        }

        if(droppedCardCount == TOTAL_PLAYER_COUNT){
            final int winner = BatakRules.whoWinsTheHand(trumpCardType,getDropCards(),players);

            setPoint(winner);
            animateDroppedCards(winner);
            setTurn(-1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTurn(winner);
                    startNewMove();
                }
            },HANDLER_LONG_DELAY+HANDLER_DELAY);
        }else{
            // The seat that just played is passed as the previous turn, so the next seat plays.
            nextTurn(turn);
            startNewMove();
        }

    }

    @Override
    public void resetObjects() {
        dealt = false;

        try{
            ((BatakActivity)context).clearTrumpImage();
            clearBids();
        }catch (Exception e){e.printStackTrace();}

        gameMode = GOMMELI_MODE;

        bid = MIN_BID;
        droppedCardsCount = TOTAL_INVISIBLE_CARD_COUNT;

        invisibleCards = new ArrayList<IskambilModel>();
        allDroppedCards = new ArrayList<IskambilModel>();
        competitors = new ArrayList<Player>();
        selectedDroppedCards = new ArrayList<IskambilModel>();
        selectedCardIndexes = new ArrayList<Integer>();

        players = new ArrayList<Player>();

        cards = new ArrayList<IskambilModel>();
    }

    /**
     * Gives the trick to the seat and shows that player's new trick count on the activity; seat 0
     * is the own player.
     */
    public void setPoint(int turn){
        if(turn == 0){
            me.addPoint();
            ((BatakActivity)context).setPoint(turn,me.getCompPoint());
        }else {
            competitors.get(turn - 1).addPoint();
            ((BatakActivity)context).setPoint(turn,competitors.get(turn - 1).getCompPoint());
        }
    }

    public void setBid(int turn){
        ((BatakActivity)context).setBid(turn,bid);
    }

    @Override
    public void startNewMove() {
        super.startNewMove();


        if(checkHandOver()){ return; }
        arrowsLayout.nextArrowForGommeli(turn);

        if(getTurn() != OWN_TURN){
            competitors.get(getTurn() - 1).preDropCard();
        }else{
            setCanNotDropCardsColor(me.getCards());
            if(PreferencesUtils.getPreferredAutoDrop(context)){
                simulateFirstPlayerDrop();
            }
        }
    }

    @Override
    protected void setupHandState() {
        setDroppedCardsBeforeGameStart();
        passTrumpCardType();
        ((BatakActivity)context).setTrumpImage(getTrumpCardType());
        enableOwnGommeliClicks();
        startNewMove();
    }

    /** GOMOLY CONTROL **/
    private boolean isBidClicked = false;
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {
        @Override
        public void onSelected(int bid) {
            isGameResume = true;

            if(isBidClicked == false){
                isBidClicked = true;

                // The layout reports 0 for pass, -1 for the special bid that forces MIN_CIZ_BID
                // and sets dealt, and any other value as the bid itself.
                if(bid != 0) {
                    whoBid = getTurn();
                    me.setDecison(1);
                    if(bid == -1){
                        dealt = true;
                        GommeliBatakGame.this.bid = MIN_CIZ_BID;
                        arrowsLayout.setBidsForGommeli(getTurn(),MIN_CIZ_BID+"");
                    }else{
                        GommeliBatakGame.this.bid = bid;
                        arrowsLayout.setBidsForGommeli(getTurn(),bid+"");
                    }
                }else {
                    me.setDecison(2);
                    arrowsLayout.setBidsForGommeli(getTurn(),context.getString(R.string.pass));
                }

                // Passing the turn and calling nextBid lets the competitors answer, or lets
                // tryBidIsOver end bidding.
                nextTurn();
                nextBid();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBidClicked = false;
                }
            },HANDLER_LONG_DELAY);


        }
    };


    private boolean isTrumpCardSelected = false;
    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {
        @Override
        public void onSelected(int type) {
            if(isTrumpCardSelected == false){
                isTrumpCardSelected = true;

                setTrumpCardType(type);
                passTrumpCardType();
                setTurn(whoBid);
                ((BatakActivity)context).setTrumpImage(getTrumpCardType());
                setClickListenerForOwnCardViews();
                changeCardLayout = new ChangeCardLayout(activity,onChangeCardListener,GommeliBatakGame.this,ChangeCardLayout.CENTER);

                changeCardLayout.show();
            }


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTrumpCardSelected = false;
                }
            },HANDLER_LONG_DELAY);


        }
    };
    private boolean isChangeCardClicked = false;
    private ChangeCardLayout.OnChangeCardListener onChangeCardListener = new ChangeCardLayout.OnChangeCardListener() {
        @Override
        public void onChanged() {

            if(isChangeCardClicked == false){
                isChangeCardClicked = true;

                if(selectedCardIndexes.size() == TOTAL_INVISIBLE_CARD_COUNT){
                    changeCardLayout.dismiss();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Dialog dialog = ReverseCardDialog
                                        .build(activity, invisibleCards,onReverseCardDialogListener);
                                dialog.show();
                            }catch (Exception e){e.printStackTrace();}

                        }
                    },200);

                    for (int i = 0; i < selectedDroppedCards.size(); i++){
                        me.removeSelectedOwnCardForGommeli(selectedDroppedCards.get(i));
                    }

                    for (int i = 0; i < invisibleCards.size(); i++){
                        me.addCard(invisibleCards.get(i));
                    }

                    removeAllGommeliCardViews();

                    me.addCardsToScreen(false);

                }else{
                    BaseActivity.showToast(context,context.getString(R.string.selecteCardWarning),BaseActivity.ALERT);
                }
            }


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isChangeCardClicked = false;
                }
            },HANDLER_LONG_DELAY);


        }
    };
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
            int finishAdShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if(finishAdShowHandCount == 0){ finishAdShowHandCount = 2; }
            if(handCount % finishAdShowHandCount == 1){
                if(closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1",bundle);
                // adsShownInGame caps the ads shown in one game. A repeated game resets it to 1.
                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)){
                    adsShownInGame++;
                    if(closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2",bundle);
                    activity.showMaxAd();
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        ((BaseActivity)context).finish();
                    }catch (Exception e){}
                }
            },100);
        }
    };

    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
        // Uses the same ad rule as quitting, then resets totals and the hand count and starts a
        // fresh game.
        @Override
        public void onRepeat() {
            int finishAdShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if(finishAdShowHandCount == 0){ finishAdShowHandCount = 2; }
            if(handCount % finishAdShowHandCount == 1){
                if(closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1",bundle);
                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)){
                    adsShownInGame++;
                    if(closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2",bundle);
                    activity.showMaxAd();
                }
            }

            if(showRewardedRatePopup){
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }
            adsShownInGame = 1;
	        ownTotalPoint = 0;
            firstCompTotalPoint = 0;
            secondCompTotalPoint = 0;
            handCount = 0;
            startNewHand();

        }
    };

    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        // Uses the same ad rule and rate popup as repeating, but keeps the totals and starts the
        // next hand of this game.
        @Override
        public void onNext() {
            int finishAdShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if(finishAdShowHandCount == 0){ finishAdShowHandCount = 2; }
            if(handCount % finishAdShowHandCount == 1){
                if(closeEvents == 0)
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1",bundle);
                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)){
                    adsShownInGame++;
                    if(closeEvents == 0)
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2",bundle);
                    activity.showMaxAd();
                }
            }

            if(showRewardedRatePopup){
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }
            startNewHand();
        }
    };

    /**
     * Used as an activity throughout; the casts to BatakActivity and BaseActivity require a
     * context of those types.
     */
    private Context context;
}
