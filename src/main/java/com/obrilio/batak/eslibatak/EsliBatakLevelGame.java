/*
 * Runs a level of a four-seat partnership trick-taking card game: it deals the cards, runs the
 * bidding, fixes trump, plays tricks until all 52 cards are down, then totals the points and
 * checks the level's missions. Control moves through delayed Handler posts. startNewHand deals and
 * schedules nextBid, which loops over the seats until tryBidIsOver passes control to trump
 * selection and setupHandState. startNewMove and postDropCard then alternate for every card until
 * checkHandOver opens a RankingDialog, whose listeners deal the next hand, restart the level or
 * show the score dialog. State such as bid, whoBid, the turn, hand and try counts and mission
 * flags is shared by all these steps.
 */
package com.obrilio.batak.eslibatak;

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

/**
 *
 *  es eli batak level game.
 *
 * */
public class EsliBatakLevelGame extends BaseBatakGame{

    /**
     * Seat ids. initializePlayers adds players to the list in this numeric order, so a seat id
     * matches its list index. setPoint treats seats 0 and 2 as the user's team and seats 1 and 3
     * as the opposing team.
     */
    public static final int OWN_TURN = 0; // player1
    public static final int FIRST_COMP_TURN = 1; // pc
    public static final int PARTNER_TURN = 2; // player2
    public static final int SECOND_COMP_TURN = 3; // pc

    /**
     * A bid of 13 ends bidding at once in tryBidIsOver. The user's -1 choice is turned into this
     * value, and 13 is also the trick count when 52 cards are dealt to four seats.
     */
    public static final int MIN_CIZ_BID = 13;
    /**
     * resetObjects puts bid back to this each hand, and four passes force it. A computer seat has
     * to return more than the current bid to raise, so from 7 the lowest raise is 8.
     */
    public static final int MIN_BID = 7;


    // valiable declarations
    private Player me;
    /**
     * Together with me, these are created in initializePlayers; getPlayer and the switch
     * statements map seat ids onto them.
     */
    private Player partner;
    private Player firstComp;
    private Player secondComp;

    /**
     * Guards the bid listener against repeated taps. It is cleared only after HANDLER_LONG_DELAY,
     * so a second tap inside that window is ignored.
     */
    private boolean isBidClicked = false;
    /**
     * Receives the user's bid choice: 0 means pass, -1 means the 13 bid, and any other value is
     * taken as the bid. It records the decision, moves the turn and resumes the bidding loop
     * through nextBid.
     */
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {
        @Override
        public void onSelected(int value) {

            isGameResume = true;

            if(isBidClicked == false) {
                isBidClicked = true;

                if (value != 0) { // not pass === bid
                    // whoBid is taken before nextTurn runs, so it names the user's seat and not
                    // the next one.
                    whoBid = getTurn();
                    me.setDecison(1);

                    if (value == -1) { // cizz
                        // dealt makes the next tryBidIsOver call close the bidding. At game end it
                        // also makes checkGameOver set ownTotalPoint to 1000 or -1000 by the
                        // result of this single hand.
                        dealt = true;
                        bid = MIN_CIZ_BID;
                        arrowsLayout.setBids(getTurn(), bid + "");
                    } else {
                        bid = value; // set bid else
                        arrowsLayout.setBids(getTurn(), bid + "");
                    }
                } else {
                    arrowsLayout.setBids(getTurn(), context.getString(R.string.pass));
                    me.setDecison(2);
                }

                // go to next turn
                nextTurn();

                // get next bid
                nextBid();
            }

            // The reset is posted even when the tap was ignored, so the guard always reopens one
            // delay after the latest tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBidClicked = false;
                }
            }, HANDLER_LONG_DELAY);
        }
    };

    /**
     * Same tap guard as isBidClicked, but for the trump dialog.
     */
    private boolean isTrumpCardSelected = false;
    /**
     * Called only from the dialog that openTrumpSelectionLayout shows. In the shown code that
     * happens only when the user won the bid, so the partner's hand is revealed next.
     */
    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {
        @Override
        public void onSelected(int trumpType) {
            if(isTrumpCardSelected == false) {
                isTrumpCardSelected = true;

                if(PreferencesUtils.getPreferredSoundEffect(context)) {
                    ((BaseActivity)context).playShuffingSound();
                }

                // The partner's arrow layout is adjusted before its cards are drawn; the null
                // check lets this run before the arrows exist.
                if(arrowsLayout != null) {
                    arrowsLayout.setLayoutParamsForPartnerArrow();
                }
                partner.addCardsToScreen();

                // set turn
                setTurn(whoBid);

                // set trump card type
                setTrumpCardType(trumpType);

                // start play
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
     * Restarts the level after a finished game. It runs the same ad check as the other listeners,
     * then clears every per-attempt total and counter before dealing again.
     */
    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
        @Override
        public void onRepeat() {
            int adShowHancCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if(adShowHancCount == 0) { adShowHancCount = 2; }
            // Ads are offered only on hands where handCount % n == 1. A stored 0 becomes n = 2,
            // which gives hands 1, 3, 5 and so on. adsShownInGame counts ads shown and stops at
            // getAdShowCountInGame.
            if(handCount % adShowHancCount == 1){
               // Analytics events are sent only while closeEvents is 0. The ad itself does not
               // depend on it.
               if(closeEvents == 0){
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
                }
                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)){
                    adsShownInGame = adsShownInGame + 1;
                    if(closeEvents == 0){
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);
                    }
                    activity.showMaxAd();
                }
            }

            // The flag is set by checkHandOver on hand 2 and consumed here, so the popup appears
            // at most once per flag setting.
            if(showRewardedRatePopup) {
                showRewardedRatePopup = false;
                RateMePopup.showRewarded((BaseActivity) context);
            }

            // The counters are cleared before startNewHand so that the new attempt starts from
            // zero points and zero bid counts.
            adsShownInGame = 1;
            handCount = 0;
            ownTotalPoint = 0;
            firstCompTotalPoint = 0;
            totalBidCount = 0;
            needBidCount = 0;
            gameSuccess = false;
            gameScore = 0;
            tryScore = 0;
            overall = 0;

            setTryCountAdShown(false);

            // A repeat counts as a new try, for example a stored 2 becomes 3. checkGameOver later
            // reads this count to choose the bonus tier.
            int tryCount = ProfileInfoSharedPreferences.getTryCount(context);
            tryCount = tryCount + 1;

            ProfileInfoSharedPreferences.setTryCount(context, tryCount);
            ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);
            // Missions are rebuilt because checkHandOver and checkGameOver set their flags to 1
            // during play and nothing else in this class clears them.
            initializeGameMissions();

            startNewHand();
        }
    };

    /**
     * Moves on to the next hand of the same game. Unlike onRepeat, it keeps the running totals,
     * bid counts and mission flags.
     */
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        @Override
        public void onNext() {
            int adShowHancCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if(adShowHancCount == 0) { adShowHancCount = 2; }
            if(handCount % adShowHancCount == 1){
                if(closeEvents == 0){
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
                }
                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)){
                    adsShownInGame = adsShownInGame + 1;
                    if(closeEvents == 0){
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);
                    }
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
     * Runs after the game-over RankingDialog. After the ad check it opens the score dialog with
     * the mission results, the scores and the try count.
     */
    private RankingDialog.OnShowScoreTableListener onShowScoreTableListener = new RankingDialog.OnShowScoreTableListener() {
        @Override
        public void show() {
            int adShowHancCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if(adShowHancCount == 0) { adShowHancCount = 2; }
            if(handCount % adShowHancCount == 1){
                if(closeEvents == 0){
                    FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
                }
                if(adsShownInGame < ProfileInfoSharedPreferences.getAdShowCountInGame(context)){
                    adsShownInGame = adsShownInGame + 1;
                    if(closeEvents == 0){
                        FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_2", bundle);
                    }
                    activity.showMaxAd();
                }
            }

            // last game index of the previous chapter
            int lastGameIndex = game.level == 1 ? 0
                    : ((BatakApplication)((Activity)context).getApplication()).chapters.get(game.level - 2).lastGameIndex;

            // lastGameIndex is 0 for level 1. For level 3 it is read from chapters.get(1), the
            // chapter before the current level. Dialog errors are only printed, so a failure
            // leaves the game without this dialog.
            try {
                ScoreInfoDialog.build(context, game, chapter, lastGameIndex, onNextGameListener, onRepeatGameListener,
                        getMissionBid(), getMissionTotalBid(), getMissionOrder(), getMissionPointDifference(), gameSuccess, gameScore, tryScore, tryCount, overall).show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Lets the activity set up the following game after a level has been played.
     */
    private ScoreInfoDialog.OnNextGameListener onNextGameListener = new ScoreInfoDialog.OnNextGameListener() {
        @Override
        public void onNext() {
            ((BatakLevelActivity)activity).initializeGame();
        }
    };

    /**
     * Kept separately from the base class so that the listeners can show dialogs and cast to
     * activity types.
     */
    private Context context;
    /**
     * startNewHand only posts delayed work, so the fields set after it are ready before the user's
     * cards appear and bidding starts. Each construction counts one more try, stored in
     * preferences and reported to Firebase, and then the missions are built.
     */
    public EsliBatakLevelGame(Context context){
        super(context);
        this.context = context;
        startNewHand();

        // totalhandCount is the hand limit at which checkGameOver ends the game; kozKesilemeli is
        // copied from the level's game data.
        totalhandCount = ((BatakLevelActivity)activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity)activity).getGame().kozKesilmeli;

        game = ((BatakLevelActivity)activity).getGame();
        chapter = ((BatakLevelActivity)activity).getChapter();

        int tryCount = ProfileInfoSharedPreferences.getTryCount(context);
        tryCount = tryCount + 1;

        ProfileInfoSharedPreferences.setTryCount(context, tryCount);
        ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);

        initializeGameMissions();
    }

    /**
     * Inflation constructor. It runs the same sequence as the single-argument one: deal, level
     * data, one more try, missions.
     */
    public EsliBatakLevelGame(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
        this.context = context;
        startNewHand();

        totalhandCount = ((BatakLevelActivity)activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity)activity).getGame().kozKesilmeli;

        game = ((BatakLevelActivity)activity).getGame();
        chapter = ((BatakLevelActivity)activity).getChapter();

        int tryCount = ProfileInfoSharedPreferences.getTryCount(context);
        tryCount = tryCount + 1;

        ProfileInfoSharedPreferences.setTryCount(context, tryCount);
        ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);

        initializeGameMissions();
    }

    /**
     * Inflation constructor without a style. It follows the same setup order as the others.
     */
    public EsliBatakLevelGame(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
        startNewHand();

        totalhandCount = ((BatakLevelActivity)activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity)activity).getGame().kozKesilmeli;

        game = ((BatakLevelActivity)activity).getGame();
        chapter = ((BatakLevelActivity)activity).getChapter();

        int tryCount = ProfileInfoSharedPreferences.getTryCount(context);
        tryCount = tryCount + 1;

        ProfileInfoSharedPreferences.setTryCount(context, tryCount);
        ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);

        initializeGameMissions();
    }

    /**
     *
     * calculate how many players have not decided yet
     * @return notDecisionCount
     *
     * */
    private int findNotDecisionCount(){ int notDecisionC = 0;
        // Decision codes are 0 for not decided, 1 for bid and 2 for pass. This counts the zeros
        // over all four seats, so the result runs from 0 to 4.
        if(firstComp.getDecison() == 0) {
            notDecisionC++;
        }

        if(secondComp.getDecison() == 0) {
            notDecisionC++;
        }

        if(me.getDecison() == 0){
            notDecisionC++;
        }

        if(partner.getDecison() == 0){
            notDecisionC++;
        }

        return notDecisionC;
    }

    /**
     *
     *  pass olan kişileri saymak için kullanılan fonksiyon
     *  pass olan kişi ile bastığımız kişiyi ayırt ediyoruz
     *
     * */
    private int findPassCount(){ int passCount = 0;
        // Counts code 2. tryBidIsOver ends bidding on 4 passes, or on 3 passes once no seat is
        // left at 0.
        if(firstComp.getDecison() == 2) {
            passCount++;
        }

        if(secondComp.getDecison() == 2) {
            passCount++;
        }

        if(me.getDecison() == 2){
            passCount++;
        }

        if(partner.getDecison() == 2){
            passCount++;
        }

        return passCount;
    }
    /**
     *
     * sıradaki kişinin ihale sırasındaki bid kararını saklıyoruz
     *
     * */
    private void setDecision(int decision){
        // Writes to the seat whose turn it is. A turn outside 0 to 3 matches no case and changes
        // nothing.
        switch( getTurn() ){
            case OWN_TURN: me.setDecison(decision); break;
            case FIRST_COMP_TURN: firstComp.setDecison(decision); break;
            case PARTNER_TURN: partner.setDecison(decision); break;
            case SECOND_COMP_TURN: secondComp.setDecison(decision); break;
        }
    }

    /**
     *
     *  ihale sırasında pas geçmiş oyuncuların sırası atlanır.
     *
     * */
    private void jumpThePassedPlayers(){
        // Advances past seats whose decision is 2 until it reaches one that has not passed. It
        // relies on tryBidIsOver having returned false first, which rules out four passes; with
        // four passes every seat is skipped and the loop does not end.
        boolean repeat = true;
        do{
            // eğer pass'deki kişinin üzerindeysem durumu değişsin
            if(getTurn() == OWN_TURN){
                if(me.getDecison() == 2){
                    nextTurn();
                }else{
                    repeat = false;
                }
            }else if(getTurn() == PARTNER_TURN){
                if(partner.getDecison() == 2){
                    nextTurn();
                }else{
                    repeat = false;
                }
            }else if(getTurn() == FIRST_COMP_TURN){
                if(firstComp.getDecison() == 2){
                    nextTurn();
                }else{
                    repeat = false;
                }
            }else if(getTurn() == SECOND_COMP_TURN){
                if(secondComp.getDecison() == 2){
                    nextTurn();
                }else{
                    repeat = false;
                }
            }
        }while(repeat == true);

        // The arrow points at the seat that will bid now, after the skips.
        arrowsLayout.nextArrow(getTurn());
    }

    /**
     *
     * ihale için karar verilene kadar bu metod çağırılır.
     *
     * */
    private void nextBid(){
        // Drives bidding one seat at a time. For a computer seat it reposts itself after each
        // decision; for the user it waits until the bid listener calls it again.
        if(tryBidIsOver() == false) { // check if bidding is over
            jumpThePassedPlayers(); // jump the players which passed
            if (getTurn() == OWN_TURN) { // my bid
                    // The dialog receives the current bid and the bid listener, which resumes the
                    // loop after the user's choice.
                    BidSelectionLayout bidSelectionLayout = new BidSelectionLayout(context, onBidSelectedListener, this, bid, OWN_TURN);
                    bidSelectionLayout.show();
            } else { // comp's bid
                isGameResume = true;

                // Computer seats decide after twice HANDLER_LONG_DELAY, so their bids appear one
                // at a time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int result = getNewBid();
                        // A raise must be strictly higher than the current bid. For example, with
                        // bid 8 an estimate of 9 raises the bid and makes this seat whoBid, while
                        // an estimate of 8 records a pass.
                        if (result > bid) { // comp bid
                            bid = result;
                            whoBid = getTurn();
                            arrowsLayout.setBids(getTurn(), bid + "");
                            setDecision(1);
                        } else {
                            arrowsLayout.setBids(getTurn(), context.getString(R.string.pass));
                            setDecision(2);
                        }

                        // The turn moves before the recursive check. tryBidIsOver depends on this,
                        // because for a 13 bid it finds the bidder with getPreviousTurn.
                        nextTurn();
                        nextBid();
                    }
                }, HANDLER_LONG_DELAY * 2);
            }
        }
    }

    /**
     *
     * ihale bitti mi kontrol edilir. 3 kişi pas geçip herkes karar verdiyse,
     * 4 kişi de pas geçtiyse ya da çiz (13) denildiyse oyun başlar.
     *
     * @return isTryBidOver
     *
     * */
    private boolean tryBidIsOver(){
        // Ends bidding on a 13 bid, on four passes, or when dealt is set. Example: the user picks
        // 13, nextTurn moves the turn to seat 1, and the previous turn gives whoBid 0. With four
        // passes, the seat whose turn it is becomes the bidder at MIN_BID.
        if(bid == MIN_CIZ_BID || findPassCount() == 4 || dealt == true) {
            if (bid == MIN_CIZ_BID) {
                whoBid = getPreviousTurn(getTurn());
                bid = MIN_CIZ_BID;
            } else {
                whoBid = getTurn();
                bid = MIN_BID;
            }

            // The bidder's bid is shown and the bidder gets the turn, so the bidder leads the
            // first trick.
            setBid(whoBid);
            setTurn(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(whoBid);

            // Only the user chooses trump through a dialog. For the other seats,
            // getCompetitorTrump reads getTurn(), which was just set to whoBid, so it picks the
            // bidder's most-held suit.
            if(whoBid == OWN_TURN){
                openTrumpSelectionLayout();
            }else if(whoBid == PARTNER_TURN){
                // A one-time hint, shown only while the partner-play setting is off. The stored
                // flag keeps it from showing again.
                if (!ProfileInfoSharedPreferences.getIsEsEliOynaMessageShown(context) && !PreferencesUtils.getPreferredEsEliOyna(context)) {
                    ProfileInfoSharedPreferences.setIsEsEliOynaMessageShown(context, true);
                    BaseActivity.showToast(context, "Art\u0131k e\u015finizin elini oynayabilirsiniz, ayarlardan E\u015finizin Elini Oyna'y\u0131 aktif yap\u0131n!", BaseActivity.INFO);
                }

                // With the setting off, the user's own cards are disabled and the partner's hand
                // is not revealed. With it on, the partner's cards are drawn so the user can play
                // them.
                if(PreferencesUtils.getPreferredEsEliOyna(context) == false){ //  E'nin elini oynamıyor
                    disableOwnCardClicks();
                }else{
                    if(arrowsLayout != null) { arrowsLayout.setLayoutParamsForPartnerArrow(); }
                    partner.addCardsToScreen();
                }
                setTrumpCardType(getCompetitorTrump());
                setupHandState();
            }else if(whoBid == FIRST_COMP_TURN){
                // When a computer seat wins the bid, the other computer seat's cards are drawn:
                // seat 1 reveals seat 3 and seat 3 reveals seat 1.
                secondComp.addCardsToScreen();
                setTrumpCardType(getCompetitorTrump());
                setupHandState();
            }else{
                firstComp.addCardsToScreen();
                setTrumpCardType(getCompetitorTrump());
                setupHandState();
            }

            return true;
        }else if(findPassCount() == 3){ // found three pass count
            if(findNotDecisionCount() == 0) { // 3 pass - 1 not pass decision - every player decided
                setBid(whoBid);
                setTurn(whoBid);
                arrowsLayout.goneBidTexts();
                arrowsLayout.nextArrow(whoBid);
                if(whoBid == OWN_TURN){
                    openTrumpSelectionLayout();
                }else if(whoBid == PARTNER_TURN){
                    if (!ProfileInfoSharedPreferences.getIsEsEliOynaMessageShown(context) && !PreferencesUtils.getPreferredEsEliOyna(context)) {
                        ProfileInfoSharedPreferences.setIsEsEliOynaMessageShown(context, true);
                        BaseActivity.showToast(context, "Art\u0131k e\u015finizin elini oynayabilirsiniz, ayarlardan E\u015finizin Elini Oyna'y\u0131 aktif yap\u0131n!", BaseActivity.INFO);
                    }
                    if(PreferencesUtils.getPreferredEsEliOyna(context) == false){ //  E'nin elini oynamıyor
                        disableOwnCardClicks();
                    }else{
                        if(arrowsLayout != null) { arrowsLayout.setLayoutParamsForPartnerArrow(); }
                        partner.addCardsToScreen();
                    }
                    setTrumpCardType(getCompetitorTrump());
                    setupHandState();
                }else if(whoBid == FIRST_COMP_TURN){
                    secondComp.addCardsToScreen();
                    setTrumpCardType(getCompetitorTrump());
                    setupHandState();
                }else{
                    firstComp.addCardsToScreen();
                    setTrumpCardType(getCompetitorTrump());
                    setupHandState();
                }

                return true;
            }else{ // someone has not decided yet
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     *
     *  create players
     *
     * */
    @Override
    public void initializePlayers(){
        // Each player is tied to its seat id. The list order matches the seat constants, and
        // postDropCard passes this list to BatakRules.
        me = new Player(context, this, OWN_TURN);
        partner = new Player(context, this, PARTNER_TURN);
        firstComp = new Player(context, this, FIRST_COMP_TURN);
        secondComp = new Player(context, this, SECOND_COMP_TURN);

        players.add(me);
        players.add(firstComp);
        players.add(partner);
        players.add(secondComp);
    }

    @Override
    protected void startNewHand(){
        // isGameResume is set before super.startNewHand.
        isGameResume = true;
        super.startNewHand();

        // Analytics failures are swallowed so that they cannot stop the deal. The game-start event
        // fires only when handCount is 1.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("game", "game");

            if (handCount == 1) {
                FirebaseAnalytics.getInstance(context).logEvent("play_esli_batak_level_game_started", bundle);
            }
            FirebaseAnalytics.getInstance(context).logEvent("play_esli_batak_level_hand_started", bundle);
        }catch(Exception e){}

        // After HANDLER_LONG_DELAY the user's cards are drawn and the shuffle sound plays; bidding
        // starts 2 × HANDLER_DELAY later. The other hands stay hidden until tryBidIsOver reveals
        // the hand it chooses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                me.addCardsToScreen();
                if(PreferencesUtils.getPreferredSoundEffect(context)) {
                    ((BaseActivity)context).playShuffingSound();
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextBid();
                    }
                }, HANDLER_DELAY * 2);
            }
        }, HANDLER_LONG_DELAY);
    }

    /**
     *
     * flop ettikten sonra kartları oyuncular arasında dağıtıyoruz
     *
     * @return whether both me and partner have a card bigger than ten
     *
     * */
    @Override
    public boolean deliverCardsToPlayers(){
        // Deals in rounds of four: cards i*4 to i*4+3 go to me, partner, firstComp and secondComp
        // in that order. With 52 cards each seat gets 13, and card index 5 goes to the partner.
        // Any remainder beyond a multiple of four is not dealt and is cleared.
        for(int i=0; i<cards.size()/4; i++){
            me.addCard(cards.get(i*4));
            partner.addCard(cards.get((i*4) + 1));
            firstComp.addCard(cards.get((i*4) + 2));
            secondComp.addCard(cards.get((i*4) + 3));
        }
        // The deck is emptied and dropped after the deal; resetObjects creates a new list for the
        // next hand.
        cards.clear();
        cards = null;

        // Returns false if either the user or the partner has no card higher than ten.
        boolean bothHaveBigCard = true;
        if(me.hasAnyCardBiggerThanTen() == false || partner.hasAnyCardBiggerThanTen() == false){
            bothHaveBigCard = false;
        }

        return bothHaveBigCard;
    }

    /**
     * Any value other than 1, 2 or 3, including the -1 turn used between tricks, returns the
     * user's player.
     */
    public Player getPlayer(int turn){
        switch(turn){
            case FIRST_COMP_TURN: return firstComp;
            case PARTNER_TURN: return partner;
            case SECOND_COMP_TURN: return secondComp;
            default: return me;
        }
    }

    /**
     *
     * show trump selection layout to bidder;
     * choose a part from available 4 part;
     *
     * */
    public void openTrumpSelectionLayout(){
        // The trump dialog opens HANDLER_LONG_DELAY after the bidding closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new TrumpSelectLayout(context, EsliBatakLevelGame.this, onTrumpSelectedListener).show();
            }
        }, HANDLER_LONG_DELAY);
    }

    /**
     *
     *  share trump card type choosed by bidder
     *
     * */
    @Override
    public void passTrumpCardType(){
        // Copies the one chosen trump to all four players so each of them plays against the same
        // suit.
        me.setTrumpCradType(trumpCardType);
        partner.setTrumpCradType(trumpCardType);
        firstComp.setTrumpCradType(trumpCardType);
        secondComp.setTrumpCradType(trumpCardType);
    }

    /**
     *
     * 1. everyPlayersDecisionForThisTurn
     * 2. calculateTurnWinner
     * 3. increasePoints
     *
     * */
    @Override
    public void postDropCard(BaseIskambilView baseIskambilView, int playerTurn){ // drop done
        // After the fourth card, BatakRules picks the winning seat from the trump and the dropped
        // cards. That seat's team scores and the cards animate toward it. The turn is -1 during
        // the delay so no seat acts, and then the winner leads the next trick.
        clearAllSaturation(); // clear card on drop
        if(getDropCardsCount() == 4){ // every one drop their card
            int winner = BatakRules.whoWinsTheHand(trumpCardType, getDropCards(), players);
            setPoint(winner);
            animateDroppedCards(winner);
            setTurn(-1); // no turn until the trick is collected
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTurn(winner);
                    startNewMove();
                }
            }, HANDLER_LONG_DELAY + HANDLER_DELAY);
        }else{
            // Before the fourth card, the turn moves on from the seat that just played.
            nextTurn(playerTurn);
            startNewMove();
        }
    }

    /**
     *
     * clearAllDatas
     *
     * */
    @Override
    public void resetObjects(){
        // Per-hand reset: bid goes back to MIN_BID and dealt to false, and players becomes a new
        // empty list that initializePlayers fills. Errors from the activity cast or the clear
        // calls are printed, not rethrown.
        overall = 0;
        gameScore = 0;
        tryScore = 0;
        gameSuccess = false;
        if(arrowsLayout != null) { arrowsLayout.clearLayoutParamsForPartnerArrow(); }
        gameMode = 1;
        dealt = false;
        bid = MIN_BID;
        droppedCardsCount = 0;
        allDroppedCards = new ArrayList<>();
        players = new ArrayList<Player>();
        cards = new ArrayList<>();

        try {
            ((BatakLevelActivity) context).clearTrumpImage();
            clearBids();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both seats of the winning team get a point, so each seat's count equals its team's tricks.
     * For example, a trick won by seat 2 adds one to both me and partner and updates both
     * displays.
     */
    public void setPoint(int turn){
        switch(turn){
            case OWN_TURN:
            case PARTNER_TURN:
                me.addPoint();
                ((BatakLevelActivity)context).setPoint(OWN_TURN, me.getCompPoint());
                partner.addPoint();
                ((BatakLevelActivity)context).setPoint(PARTNER_TURN, partner.getCompPoint());
                break;

            case FIRST_COMP_TURN:
            case SECOND_COMP_TURN:
                firstComp.addPoint();
                ((BatakLevelActivity)context).setPoint(FIRST_COMP_TURN, firstComp.getCompPoint());
                secondComp.addPoint();
                ((BatakLevelActivity)context).setPoint(SECOND_COMP_TURN, secondComp.getCompPoint());
                break;
        }
    }

    /**
     *
     *  let the player in turn drop a card, or wait for the user's card
     *
     * */
    @Override
    public void startNewMove(){
        // Decides who acts next. Computer-played seats drop at once through startDroppingCard. For
        // seats the user controls, unplayable cards are marked and the game waits for a tap unless
        // auto drop is on. The user controls both team seats when the user bid, or when the
        // partner bid with partner play on; otherwise only the user's own seat.
        super.startNewMove();
        // checkHandOver returns true once the hand has ended and a dialog is open, so no move
        // starts then.
        if(checkHandOver() == false) { // hand is not over
            arrowsLayout.nextArrow(turn);
            if(whoBid == OWN_TURN){
                if(getTurn() == FIRST_COMP_TURN || getTurn() == SECOND_COMP_TURN) {
                    startDroppingCard();
                }else if(getTurn() == OWN_TURN){
                    setCanNotDropCardsColor(me.getCards());
                    if(PreferencesUtils.getPreferredAutoDrop(context)) {
                        simulateFirstPlayerDrop();
                    }
                }else if(getTurn() == PARTNER_TURN){
                    setCanNotDropCardsColor(partner.getCards());
                    if(PreferencesUtils.getPreferredAutoDrop(context)) {
                        simulatePlayerDrop(partner);
                    }
                }
            }else if(whoBid == PARTNER_TURN){
                if(PreferencesUtils.getPreferredEsEliOyna(context)){
                    if(getTurn() == FIRST_COMP_TURN || getTurn() == SECOND_COMP_TURN) {
                        startDroppingCard();
                    }else if(getTurn() == OWN_TURN){
                        setCanNotDropCardsColor(me.getCards());
                        if(PreferencesUtils.getPreferredAutoDrop(context)) {
                            simulateFirstPlayerDrop();
                        }
                    }else if(getTurn() == PARTNER_TURN){
                        setCanNotDropCardsColor(partner.getCards());
                        if(PreferencesUtils.getPreferredAutoDrop(context)) {
                            simulatePlayerDrop(partner);
                        }
                    }
                }else {
                    // The partner bid with partner play off, so every seat is played
                    // automatically, including the user's.
                    startDroppingCard();
                }
            }else if(whoBid == FIRST_COMP_TURN || whoBid == SECOND_COMP_TURN){
                if(getTurn() == OWN_TURN){
                    setCanNotDropCardsColor(me.getCards());
                    if(PreferencesUtils.getPreferredAutoDrop(context)) {
                        simulateFirstPlayerDrop();
                    }
                }else{
                    startDroppingCard();
                }
            }
        }
    }

    /**
     * setup which hand played. set information
     *
     * */
    @Override
    protected void setupHandState(){
        // Shows the trump image and starts the first move after the base hand setup.
        super.setupHandState();
        ((BatakLevelActivity)context).setTrumpImage(getTrumpCardType());
        startNewMove();
    }

    public boolean checkHandOver(){
        // A hand ends after 52 drops. Each case adds one user-team seat's score to ownTotalPoint
        // and one opponent seat's score to firstCompTotalPoint, with the seats chosen by whoBid.
        if(droppedCardsCount == 52){
            if (closeEvents == 0) {
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_hand_finished", bundle);
            }

            switch (whoBid) {
                case OWN_TURN:
                    ownTotalPoint += me.calculateCompPoint();
                    firstCompTotalPoint += firstComp.calculateCompPoint();
                    break;
                case PARTNER_TURN:
                    ownTotalPoint += partner.calculateCompPoint();
                    firstCompTotalPoint += firstComp.calculateCompPoint();
                    break;
                case FIRST_COMP_TURN:
                    ownTotalPoint += me.calculateCompPoint();
                    firstCompTotalPoint += firstComp.calculateCompPoint();
                    break;
                case SECOND_COMP_TURN:
                    ownTotalPoint += me.calculateCompPoint();
                    firstCompTotalPoint += secondComp.calculateCompPoint();
                    break;
            }

            // Counts hands the user's team won as bidder with a positive score, and separately
            // those whose bid reached the level's bid. For example, with game.bid 9 and bid 10
            // both counts go up.
            if((this.whoBid == myTurn && me.calculateCompPoint() > 0) ||
                    (this.whoBid == PARTNER_TURN && partner.calculateCompPoint() > 0)){
                totalBidCount += 1;
                if(game.bid <= bid){
                    needBidCount += 1;
                }
            }

            // A mission flag turns to 1 only when the level sets a requirement, such as game.bid
            // above -1 or totalBidCount above 0, and the count reaches it.
            if(game.bid > -1 && needBidCount >= game.needBidCount){
                missionBid = 1;
            }

            if(game.totalBidCount > 0 && totalBidCount >= game.totalBidCount){
                missionTotalBid = 1;
            }

            // checkGameOver opens its own final dialog, so the per-hand ranking dialog is skipped.
            if (checkGameOver()) { return true; }

            // The rewarded rate popup is queued only on hand 2, only if its positive button was
            // never pressed, and only after more than 6 app starts. The listeners show it later.
            if(handCount == 2 && ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context) == false
                    && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6) {
                showRewardedRatePopup = true;
            }

            try {
                // Type 0 is the per-hand ranking, with repeat and next-hand actions.
                RankingDialog.build(context, 0, gameMode, handCount, totalhandCount, ownTotalPoint, firstCompTotalPoint, 0, 0, onRepeatGameListener, onNextHandGameListener).show();
            }catch(Exception e){
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    /**
     *
     * check is game over, evaluate the level missions and show the result dialog.
     *
     * */
    public boolean checkGameOver(){
        // The game goes on only if it is not a 13-bid hand, hands remain, and at least one mission
        // is unmet. Example: with 5 hands and all four missions met at hand 3, the game ends at
        // hand 3.
        if(this.dealt == false && handCount != totalhandCount
                && (missionBid == 0 || missionTotalBid == 0 || missionOrder == 0 || missionPointDifference == 0)){
            return false;
        }

        if(closeEvents == 0) {
            FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_game_finished", bundle);
        }

        isGameResume = false;

        // A 13-bid hand won by the user overrides the running total with 1000 if the user scored
        // and -1000 if not.
        if (this.dealt && this.whoBid == myTurn) {
            if(me.calculateCompPoint() > 0) {
                ownTotalPoint = 1000;
            }else{
                ownTotalPoint = -1000;
            }
        }

        // The place is 1 plus the number of higher opponent totals. There is one opponent total,
        // so the place is 1 or 2, and a tie counts as 1.
        int playerOrder = getPointOrder() + 1;
        if(game.order > -1 && game.order >= playerOrder){
            missionOrder = 1;
        }

        // Example: pointDifference 50, own 120 and opponent 60 give a lead of 60, which meets 50,
        // and place 1 is required.
        if(game.pointDifference > 0 && playerOrder == 1 && ownTotalPoint - firstCompTotalPoint >= game.pointDifference){
            missionPointDifference = 1;
        }

        // On failure the stored try count is kept. On success the bonus tier depends on the try
        // count and game.star. For example, score 100 at try 2 with 3 stars gives (int)(100 × 1.8)
        // = 180. Try 3 with 2 stars gives 0, and tries above 5 give no bonus.
        if(missionBid == 0 || missionTotalBid == 0 || missionOrder == 0 || missionPointDifference == 0){
            gameSuccess = false;
            tryCount = ProfileInfoSharedPreferences.getTryCount(context);
        }else {
            tryCount = ProfileInfoSharedPreferences.getTryCount(context);
            tryScore = 0;
            overall = calculateFactor(tryCount, game.star);

            switch (tryCount) {
                case 1: tryScore = (int)(game.score * 2.5f); break;
                case 2: if (game.star > 1) { tryScore = (int)(game.score * 1.8f); } break;
                case 3: if (game.star > 2) { tryScore = (int)(game.score * 0.8f); } break;
                case 4: if (game.star > 3) { tryScore = (int)(game.score * 0.5f); } break;
                case 5: if (game.star > 4) { tryScore = (int)(game.score * 0.3f); } break;
            }

            gameSuccess = true;
            gameScore = game.score;
            // A win adds score plus bonus and bumps the level count. It resets the try count to 0,
            // so the next level's first construction stores 1.
            activity.addPlayerPoint(gameScore + tryScore);
            ProfileInfoSharedPreferences.setLevelCount(context, ProfileInfoSharedPreferences.getLevelCount(context) + 1);
            ProfileInfoSharedPreferences.setIsTryCountAdShownForThisLevel(context, false);
            ((BatakLevelActivity)activity).setGamesToFirebase(tryCount);
            ProfileInfoSharedPreferences.setTryCount(context, 0);
            ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(overall);
        }

        ProfileInfoSharedPreferences.getAdShowHandCount(context);
        try {
            // Type 1 is the final ranking; its listener opens the score dialog.
            RankingDialog.build(context, 1, gameMode, handCount, totalhandCount, ownTotalPoint, firstCompTotalPoint, 0, 0, onShowScoreTableListener).show();
        }catch(Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Counts opponent totals strictly above the user's; the list has a single entry.
     */
    private int getPointOrder(){
        ArrayList<Integer> points = new ArrayList<>();
        int myPoint = ownTotalPoint;

        points.add(firstCompTotalPoint);

        int order = 0;
        for(int i=0; i<points.size(); i++){
            if(myPoint < points.get(i)){
                order += 1;
            }
        }

        return order;
    }

    /**
     *
     * find the card type which the player in turn has most
     *
     * */
    private int getCompetitorTrump(){
        // Reads the current turn, so callers set the turn to the bidder first. For the user's seat
        // or any other value it returns 0.
        switch(getTurn()){
            case FIRST_COMP_TURN: return BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(firstComp.getCards()));
            case PARTNER_TURN: return BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(partner.getCards()));
            case SECOND_COMP_TURN: return BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(secondComp.getCards()));
        }

        return 0;
    }

    /**
     * let the player in turn drop a card
     * */
    private void startDroppingCard(){
        // Asks the player in the current seat to choose and drop a card; a turn outside 0 to 3
        // does nothing.
        switch(getTurn()){
            case FIRST_COMP_TURN: firstComp.preDropCard(); break; // droping card
            case PARTNER_TURN: partner.preDropCard(); break; // droping card
            case SECOND_COMP_TURN: secondComp.preDropCard(); break; // droping card
            case OWN_TURN: me.preDropCard(); break; // droping card
        }
    }

    /**
     *
     * sıradaki kişinin ihale için atacağı sayı suggest edilir.
     *
     * @return suggestHandCount
     *
     * */
    private int getNewBid(){
        // Asks BidSelectionAI for a computer seat's estimate, which nextBid compares with the
        // current bid. The partner's estimate also depends on whether the user has bid (decision
        // 1). The user's seat returns 0, which never exceeds a bid.
        int count = 0;
        switch( getTurn() ){
            case OWN_TURN:
                return 0;
            case FIRST_COMP_TURN: count = BidSelectionAI.hopeHowManyHandYouCanWin(FIRST_COMP_TURN, false, bid, firstComp.getCards()); break;
            case PARTNER_TURN: count = BidSelectionAI.hopeHowManyHandYouCanWin(PARTNER_TURN, (me.getDecison() == 1), bid, partner.getCards()); break;
            case SECOND_COMP_TURN: count = BidSelectionAI.hopeHowManyHandYouCanWin(SECOND_COMP_TURN, false, bid, secondComp.getCards()); break;
        }

        return count;
    }

    public Player getMe() {
        return me;
    }

    public void setMe(Player me) {
        this.me = me;
    }

    public Player getPartner() {
        return partner;
    }

    public void setPartner(Player partner) {
        this.partner = partner;
    }

    public Player getFirstComp() {
        return firstComp;
    }

    public void setFirstComp(Player firstComp) {
        this.firstComp = firstComp;
    }

    public Player getSecondComp() {
        return secondComp;
    }

    public void setSecondComp(Player secondComp) {
        this.secondComp = secondComp;
    }

    /**
     * Shows the current bid next to the given seat in the activity.
     */
    public void setBid(int playerId){
        ((BatakLevelActivity)context).setBid(playerId, bid);
    }

    public void clearBids(){
        ((BatakLevelActivity)context).clearPointsAndBids();
    }

    /**
     * resetObjects sets gameMode back to 1 every hand, and both RankingDialog calls receive it.
     */
    public void setGameMode(int gameMode){
        this.gameMode = gameMode;
    }
}
