/*
 * Serves as the shared game board for several Batak variants: a FrameLayout whose child views are
 * the card views, with subclasses supplying player setup, dealing, trump handling and drop
 * handling through abstract methods. startNewHand drives a deal by resetting state, clearing
 * views, building a deck with buildAndShuffleDeck or prepareDeck, and retrying until
 * deliverCardsToPlayers succeeds; setupHandState then passes the trump type and turns card clicks
 * on or off. Seats are tracked as an absolute turn and as a relativeTurn counted from myTurn, both
 * wrapping modulo 4. Card state lives in the child views, so drop queries, click toggling and
 * gray-out all scan the children by card type, while CardSelectionAI scores hands for auto-play
 * and coloring. Timing values are static and rewritten by every constructor from the velocity
 * preference.
 */
package com.obrilio.batak.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.batak.BatakGame;
import com.obrilio.batak.components.ArrowsLayout;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.components.OwnGommeli358IskambilView;
import com.obrilio.batak.components.OwnGommeliIskambilView;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.gommeli.Gommeli358BatakGame;
import com.obrilio.batak.gommeli.Gommeli358BatakLevelGame;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.gommeli.GommeliBatakLevelGame;
import com.obrilio.batak.kozmaca.KozMacaGame;
import com.obrilio.batak.kozmaca.KozMacaLevelGame;
import com.obrilio.batak.model.Chapter;
import com.obrilio.batak.model.Game;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public abstract class BaseBatakGame extends FrameLayout {

    /**
     * Applied to every canvas in dispatchDraw and onDraw; it clears no flags and sets
     * FILTER_BITMAP_FLAG, so card bitmaps drawn at a scaled size are filtered rather than sampled.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
            Paint.FILTER_BITMAP_FLAG);

    //game modes
    public static final int SINGLE_MODE = 0,
            ESLI_MODE = 1,
            KOZ_MACA = 2,
            GOMMELI_MODE = 3,
            GOMMELI_358_MODE = 4;

    public static final int CARD_SEQUENCE_DUZ = 0, CARD_SEQUENCE_BUKET = 1;

    public static final float FAST = 0.7F;
    public static final float NORMAL = 0.9F;
    public static final float SLOW = 1.2F;

    /**
     * Static, so one value is shared by every game instance: each constructor rewrites it from the
     * velocity preference, and the most recently built game sets the delay used by all scheduled
     * drops and animations. For example, a velocity value of 0.7 gives 500 * 0.7 = 350 ms.
     */
    public static int HANDLER_DELAY;
    /**
     * Scaled from a 750 base in the same way; a velocity value of 1.2 gives 900 ms.
     */
    public static int HANDLER_LONG_DELAY;
    /**
     * The 40 and 250 here are only initial values; each constructor replaces them with 40 and 350
     * scaled by velocity, so the duration of 250 is gone once any game is built.
     */
    public static int GONE_TRANSITION_DELAY = 40;
    public static int GONE_TRANSITION_DURATION = 250;

    public static final int CARD_DIRECTION_DUZ = 0;
    public static final int CARD_DIRECTION_TERS = 1;

    public static final int TOTAL_CARD_COUNT = 52;
    public static final float CARD_BIG_SIZE_MULTIPLEXER = 1.22f;
    public static final float CARD_NORMAL_SIZE_MULTIPLEXER = 1.07f;

    public static final int TOTAL_CARD_PER_HAND = 13;
    public static final int TOTAL_PLAYER_COUNT = 4;

    public static final int TOTAL_DROPPED_CARD_PER_HAND = 4;

    public static final int SMALL_TO_BIG = 0, BIG_TO_SMALL = 1; // asagidan yukariya, yukaridan asagiya

    // index / 4 + 2 is the card number, index % 4 is the card type
    public static final int[] cardDrawables = {R.drawable.two_of_clubs, R.drawable.two_of_diamonds,
            R.drawable.two_of_spades, R.drawable.two_of_hearts, R.drawable.three_of_clubs, R.drawable.three_of_diamonds,
            R.drawable.three_of_spades, R.drawable.three_of_hearts, R.drawable.four_of_clubs,
            R.drawable.four_of_diamonds, R.drawable.four_of_spades, R.drawable.four_of_hearts, R.drawable.five_of_clubs,
            R.drawable.five_of_diamonds, R.drawable.five_of_spades, R.drawable.five_of_hearts, R.drawable.six_of_clubs,
            R.drawable.six_of_diamonds, R.drawable.six_of_spades, R.drawable.six_of_hearts, R.drawable.seven_of_clubs,
            R.drawable.seven_of_diamonds, R.drawable.seven_of_spades, R.drawable.seven_of_hearts,
            R.drawable.eight_of_clubs, R.drawable.eight_of_diamonds, R.drawable.eight_of_spades,
            R.drawable.eight_of_hearts, R.drawable.nine_of_clubs, R.drawable.nine_of_diamonds,
            R.drawable.nine_of_spades, R.drawable.nine_of_hearts, R.drawable.ten_of_clubs, R.drawable.ten_of_diamonds,
            R.drawable.ten_of_spades, R.drawable.ten_of_hearts, R.drawable.jack_of_clubs, R.drawable.jack_of_diamonds,
            R.drawable.jack_of_spades, R.drawable.jack_of_hearts, R.drawable.queen_of_clubs,
            R.drawable.queen_of_diamonds, R.drawable.queen_of_spades, R.drawable.queen_of_hearts,
            R.drawable.king_of_clubs, R.drawable.king_of_diamonds, R.drawable.king_of_spades, R.drawable.king_of_hearts,
            R.drawable.ace_of_clubs, R.drawable.ace_of_diamonds, R.drawable.ace_of_spades, R.drawable.ace_of_hearts};

    protected Context context;
    /**
     * Same object as context, cast in every constructor; a context that is not a BaseGameActivity
     * throws ClassCastException there.
     */
    protected BaseGameActivity activity;
    /**
     * The deck; buildAndShuffleDeck and prepareDeck replace it with a fresh 52-card list on every
     * deal, and getCards hands out this live list.
     */
    protected ArrayList<IskambilModel> cards = new ArrayList<>();
    /**
     * Every card played so far, kept free of number-and-type duplicates by addAllDroppedCards and
     * passed to CardSelectionAI when a hand is scored.
     */
    protected ArrayList<IskambilModel> allDroppedCards = new ArrayList<>();
    /**
     * Filled by the subclass in initializePlayers; simulateFirstPlayerDrop reads index 0, so it
     * needs at least one player.
     */
    protected ArrayList<Player> players = new ArrayList<>();

    /**
     * turn is an absolute seat from 0 to 3 and relativeTurn is a seat counted from myTurn;
     * droppedCardsCount grows through increaseDroppedCardsCount and is checked in startNewMove;
     * handCount counts hands begun and is raised by startNewHand before dealing.
     */
    protected int trumpCardType, bid, whoBid, turn, myTurn, droppedCardsCount = 0, handCount = 0,
            relativeTurn = 0, tryCount, tryScore;
    /**
     * Holds 5 only until a constructor parses the hand-count preference into it; a non-numeric
     * preference string makes Integer.parseInt throw NumberFormatException during construction.
     */
    public int totalhandCount = 5;
    protected int madeBidCount = 0;
    protected boolean bidFailed = false;

    protected int totalBidCount, needBidCount, gameScore;

    protected int ownTotalPoint = 0, firstCompTotalPoint = 0, secondCompTotalPoint = 0, thirdCompTotalPoint = 0;
    protected int adsShownInGame = 0;

    public boolean isGameResume;
    protected boolean showRewardedRatePopup = false;
    protected boolean dealt;
    protected boolean pendingFlag = false;

    protected boolean canWatchVideoAwardsAd = false;
    protected boolean gameSuccess = false;

    public ArrowsLayout arrowsLayout;

    protected int gameMode;
    protected Game game;
    protected Chapter chapter;
    protected double overall;


    /**
     * Each holds MISSION_NOT_AVALIABLE, MISSION_NOT_COMPLETED or MISSION_COMPLETED;
     * initializeGameMissions sets the first two from game, and completion arrives through the
     * setters.
     */
    protected int missionBid, missionTotalBid, missionOrder, missionPointDifference;
    public static final int MISSION_NOT_AVALIABLE = -1;
    public static final int MISSION_NOT_COMPLETED = 0;
    public static final int MISSION_COMPLETED = 1;

    protected boolean tryCountAdShown = false;

    /**
     * Read from preferences at construction and passed through isKozKesilemeli to CardSelectionAI,
     * so it changes which cards are scored as playable.
     */
    protected boolean kozKesilemeli;

    /**
     * Prefix for Firebase event names; with a prefix P, startNewHand logs P +
     * "_play_hand_started".
     */
    protected String analyticsPrefix = "";
    /**
     * Value that getRelativeTurn substitutes when relativeTurn holds -1.
     */
    protected int initialRelativeTurn = 0;

    /**
     * Built in each constructor with the single pair "game" to "game"; startNewHand builds its own
     * local Bundle with the same content instead of using this one.
     */
    protected Bundle bundle;
    protected int closeEvents;

    /**
     * Returns 1.0 when star is at least tries. Otherwise the result drops by 1/(star+5) for each
     * unit that tries exceeds star, floored at 0. Example: tries=10, star=5 gives 1 - 5/10 = 0.5;
     * tries=20, star=5 gives -0.5, clamped to 0.
     */
    protected double calculateFactor(int tries, int star) {
        if (star >= tries) {
            return 1.0;
        }
        // The division is done in doubles, so star = -5 yields infinity rather than an exception,
        // and the result clamps to 0.
        double factor = 1.0 - (tries - star) * (1.0 / (star + 5));
        return factor < 0.0 ? 0.0 : factor;
    }

    /**
     * Auto-plays a card for player only when CardSelectionAI leaves exactly one playable card;
     * with none or several, nothing happens and the player chooses. Click and touch listeners are
     * removed at once so the card can't be tapped during the HANDLER_DELAY wait, then the drop is
     * started by the method that matches the view's class. A view of any other class keeps its
     * listeners removed and is not dropped.
     */
    protected void simulatePlayerDrop(Player player) {
        int cardIndex = findOnlySuitableCardIndex(player.getCards());
        if (cardIndex > -1) {
            final BaseIskambilView selectedIskambilView = player.getSelectedIskambilView(cardIndex);
            if (selectedIskambilView != null) {
                selectedIskambilView.setOnClickListener(null);
                selectedIskambilView.setOnTouchListener(null);
                // A no-argument Handler binds to the calling thread's Looper, so this must be
                // called on a thread that has one, normally the UI thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (selectedIskambilView instanceof OwnIskambilView) {
                            ((OwnIskambilView) selectedIskambilView).simulateDropCard();
                        } else if (selectedIskambilView instanceof OwnGommeliIskambilView) {
                            ((OwnGommeliIskambilView) selectedIskambilView).simulateDropCard();
                        } else if (selectedIskambilView instanceof OwnGommeli358IskambilView) {
                            ((OwnGommeli358IskambilView) selectedIskambilView).simulateDropCard();
                        } else if (selectedIskambilView instanceof CompetitorOpenIskambilView) {
                            ((CompetitorOpenIskambilView) selectedIskambilView).simulateDropCardForPartner();
                        }
                    }
                }, HANDLER_DELAY);
            }
        }
    }

    public int getMissionBid() {
        return this.missionBid;
    }

    public int getMissionTotalBid() {
        return this.missionTotalBid;
    }

    public int getMissionOrder() {
        return this.missionOrder;
    }

    public int getMissionPointDifference() {
        return this.missionPointDifference;
    }

    public void setMissionBid(int missionBid) {
        this.missionBid = missionBid;
    }

    public void setMissionTotalBid(int missionTotalBid) {
        this.missionTotalBid = missionTotalBid;
    }

    public void setMissionOrder(int missionOrder) {
        this.missionOrder = missionOrder;
    }

    public void setMissionPointDifference(int missionPointDifference) {
        this.missionPointDifference = missionPointDifference;
    }

    /**
     * Every constructor does the same setup: scale the static timing values by the velocity
     * preference, read the hand count, koz option and close-event count from preferences, take the
     * analytics prefix from the activity and seed bundle.
     */
    public BaseBatakGame(Context context) {
        super(context);
        this.context = context;
        this.activity = (BaseGameActivity) context;
        // The int cast truncates toward zero; a velocity value of 0.9 gives 450 ms.
        HANDLER_DELAY = (int) (500 * PreferencesUtils.getPreferredGameVelocityValue(context));
        HANDLER_LONG_DELAY = (int) (750 * PreferencesUtils.getPreferredGameVelocityValue(context));
        GONE_TRANSITION_DELAY = (int) (40 * PreferencesUtils.getPreferredGameVelocityValue(context));
        GONE_TRANSITION_DURATION = (int) (350 * PreferencesUtils.getPreferredGameVelocityValue(context));
        this.totalhandCount = Integer.parseInt(PreferencesUtils.getPreferredHandCount(context));
        this.kozKesilemeli = PreferencesUtils.getPreferredKozOption(context);
        this.analyticsPrefix = this.activity.getHasInternetString();
        this.closeEvents = ProfileInfoSharedPreferences.getCloseEvents(context);
        this.bundle = new Bundle();
        this.bundle.putString("game", "game");
    }

    /**
     * Same setup as the single-argument constructor; a change to one has to be copied to all
     * three.
     */
    public BaseBatakGame(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.activity = (BaseGameActivity) context;
        HANDLER_DELAY = (int) (500 * PreferencesUtils.getPreferredGameVelocityValue(context));
        HANDLER_LONG_DELAY = (int) (750 * PreferencesUtils.getPreferredGameVelocityValue(context));
        GONE_TRANSITION_DELAY = (int) (40 * PreferencesUtils.getPreferredGameVelocityValue(context));
        GONE_TRANSITION_DURATION = (int) (350 * PreferencesUtils.getPreferredGameVelocityValue(context));
        this.totalhandCount = Integer.parseInt(PreferencesUtils.getPreferredHandCount(context));
        this.kozKesilemeli = PreferencesUtils.getPreferredKozOption(context);
        this.analyticsPrefix = this.activity.getHasInternetString();
        this.closeEvents = ProfileInfoSharedPreferences.getCloseEvents(context);
        this.bundle = new Bundle();
        this.bundle.putString("game", "game");
    }

    /**
     * Same setup as the other two constructors.
     */
    public BaseBatakGame(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        this.activity = (BaseGameActivity) context;
        HANDLER_DELAY = (int) (500 * PreferencesUtils.getPreferredGameVelocityValue(context));
        HANDLER_LONG_DELAY = (int) (750 * PreferencesUtils.getPreferredGameVelocityValue(context));
        GONE_TRANSITION_DELAY = (int) (40 * PreferencesUtils.getPreferredGameVelocityValue(context));
        GONE_TRANSITION_DURATION = (int) (350 * PreferencesUtils.getPreferredGameVelocityValue(context));
        this.totalhandCount = Integer.parseInt(PreferencesUtils.getPreferredHandCount(context));
        this.kozKesilemeli = PreferencesUtils.getPreferredKozOption(context);
        this.analyticsPrefix = this.activity.getHasInternetString();
        this.closeEvents = ProfileInfoSharedPreferences.getCloseEvents(context);
        this.bundle = new Bundle();
        this.bundle.putString("game", "game");
    }

    public int getMyTurn() {
        return this.myTurn;
    }

    public void setMyTurn(int myTurn) {
        this.myTurn = myTurn;
    }

    /**
     * Implemented by each game type; setupHandState calls it once per hand, before card clicks are
     * turned on.
     */
    public abstract void passTrumpCardType();

    /**
     * Schedules an ad load 4 seconds later when droppedCardsCount is exactly 22, the hand is not
     * the first, and handCount modulo the configured interval is 1. An interval of 0 falls back to
     * 2, which also avoids a modulo by zero. Example: interval 3 and handCount 4 give 4 % 3 = 1,
     * so ads load; handCount 5 gives 2 and nothing happens. An interval of 1 never matches, since
     * any count modulo 1 is 0. The first hand's ad load happens in setupHandState instead.
     */
    public void startNewMove() {
        BatakApplication.infoLog("BATAK", "droppedCardsCount=" + this.droppedCardsCount);
        if (this.handCount != 1 && this.droppedCardsCount == 22) {
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(this.context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
            if (this.handCount % adShowHandCount == 1) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        BaseBatakGame.this.activity.loadAds();
                    }
                }, 4000);
            }
        }
    }

    /**
     * As a member class it is inherited, so an unqualified BuildConfig inside this class and its
     * subclasses names this class and BuildConfig.DEBUG reads false there.
     */
    public final class BuildConfig {
        public static final boolean DEBUG = false;
    }

    /**
     * After HANDLER_DELAY, collects every child view typed DROPPED_CARD, retypes it REMOVED_CARD
     * and slides the group off the board. Retyping happens before the animation, so getDropCards
     * and getDropCardsCount stop counting these cards at once. direction 0 passes the game height
     * to the Y transition, 1 the game width to X, 3 the negative width to X, and 2 the negative
     * height to Y, or the negative width to X for the four Gommeli classes. Any other value marks
     * the cards removed but animates nothing.
     */
    protected void animateDroppedCards(final int direction) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ArrayList<BaseIskambilView> droppedViews = new ArrayList<>();
                for (int i = 0; i < BaseBatakGame.this.getChildCount(); i++) {
                    if (BaseBatakGame.this.getChildAt(i) instanceof BaseIskambilView) {
                        BaseIskambilView baseIskambilView = (BaseIskambilView) BaseBatakGame.this.getChildAt(i);
                        if (baseIskambilView.getCardType() == BaseIskambilView.DROPPED_CARD) {
                            baseIskambilView.setCardType(BaseIskambilView.REMOVED_CARD);
                            droppedViews.add(baseIskambilView);
                        }
                    }
                }
                if (direction != 0) {
                    if (direction == 1) {
                        Animations.animateRemoveTransitionX(context, droppedViews, activity.getGameWidth(), BaseBatakGame.this, GONE_TRANSITION_DURATION, 0);
                    } else if (direction == 2) {
                        if (BaseBatakGame.this instanceof GommeliBatakGame || (BaseBatakGame.this instanceof Gommeli358BatakGame) || (BaseBatakGame.this instanceof GommeliBatakLevelGame) || (BaseBatakGame.this instanceof Gommeli358BatakLevelGame)) {
                            Animations.animateRemoveTransitionX(context, droppedViews, -activity.getGameWidth(), BaseBatakGame.this, GONE_TRANSITION_DURATION, 0);
                        } else {
                            Animations.animateRemoveTransitionY(context, droppedViews, -activity.getGameHeight(), BaseBatakGame.this, GONE_TRANSITION_DURATION, 0);
                        }
                    } else if (direction == 3) {
                        Animations.animateRemoveTransitionX(context, droppedViews, -activity.getGameWidth(), BaseBatakGame.this, GONE_TRANSITION_DURATION, 0);
                    }
                } else {
                    Animations.animateRemoveTransitionY(context, droppedViews, activity.getGameHeight(), BaseBatakGame.this, GONE_TRANSITION_DURATION, 0);
                }
            }
        }, HANDLER_DELAY);
    }

    /**
     * Prepares play for the current hand. On the first hand an ad load is scheduled 4 seconds
     * later unless the activity reports an ad already shown; handCount is 1 then because
     * startNewHand raises it before dealing. passTrumpCardType runs next, own cards follow the
     * rule below, and open competitor cards still to be played are made clickable.
     */
    protected void setupHandState() {
        if (this.handCount == 1 && !this.activity.isAdShown()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    BaseBatakGame.this.activity.loadAds();
                }
            }, 4000);
        }
        passTrumpCardType();
        // In ESLI_MODE, when whoBid is 2, own cards stay clickable only if the
        // getPreferredEsEliOyna preference is on. Every other case enables them.
        if (this.gameMode != ESLI_MODE || this.whoBid != 2) {
            enableOwnCardClicks();
        } else if (!PreferencesUtils.getPreferredEsEliOyna(this.context)) {
            disableOwnCardClicks();
        } else {
            enableOwnCardClicks();
        }
        enableCompetitorClicks();
    }

    // Logs the analytics events, picks the starting turn and deals until a valid hand is delivered.
    protected void startNewHand() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("game", "game");
            // handCount is 0 only before the first increment of a game, so the game-started event
            // is logged once, ahead of that hand's hand-started event.
            if (this.handCount == 0) {
                FirebaseAnalytics.getInstance(this.context).logEvent(this.analyticsPrefix + "_play_game_started", bundle);
            }
            FirebaseAnalytics.getInstance(this.context).logEvent(this.analyticsPrefix + "_play_hand_started", bundle);
        } catch (Exception e) {
            // analytics failures are ignored
        }
        // isGommeli covers GommeliBatakGame alone; the turn choice below also checks the other
        // three Gommeli classes, while the deck choice further down checks only the two non-level
        // ones.
        boolean isGommeli = this instanceof GommeliBatakGame;
        if (!isGommeli && !(this instanceof Gommeli358BatakGame) && !(this instanceof Gommeli358BatakLevelGame)
                && !(this instanceof GommeliBatakLevelGame)) {
            // The starting seat rotates with the hand number: hands 0, 1, 2, 3, 4 start at seats
            // 0, 1, 2, 3, 0. The Gommeli classes rotate over three seats, so hand 3 starts again
            // at 0.
            this.turn = this.handCount % 4;
        } else {
            this.turn = this.handCount % 3;
        }
        // Raised before dealing, so during the first hand handCount is 1, which setupHandState and
        // startNewMove rely on.
        this.handCount++;
        boolean delivered = false;
        // Each pass rebuilds from scratch in this order: state reset, all child views removed,
        // players recreated, a new deck, then a delivery attempt. The loop ends only when
        // deliverCardsToPlayers returns true; otherwise the whole deal repeats.
        while (!delivered) {
            resetObjects();
            removeAllCardViews();
            initializePlayers();
            // BatakGame, EsliBatakGame, KozMacaGame and the two non-level Gommeli classes call
            // buildAndShuffleDeck directly; any other subclass goes through prepareDeck, which
            // gives KozMacaLevelGame a plain full shuffle and calls buildAndShuffleDeck otherwise.
            if (!(this instanceof BatakGame) && !(this instanceof EsliBatakGame) && !(this instanceof KozMacaGame)
                    && !isGommeli && !(this instanceof Gommeli358BatakGame)) {
                prepareDeck();
            } else {
                buildAndShuffleDeck();
            }
            delivered = deliverCardsToPlayers();
            // Recreated on every pass, and createArrowsLayout dismisses the previous layout first,
            // so only the last pass's layout stays on screen.
            createArrowsLayout();
        }
    }

    /**
     * Treats the value already in relativeTurn as an absolute seat and converts it to a seat
     * counted from myTurn. Example: myTurn 1 and relativeTurn 2 give (4 - 1 + 2 + 4) % 4 = 1. The
     * two added 4s keep the sum non-negative for seats 0 to 3 before the modulo.
     */
    public void calculateRelativeTurn() {
        this.relativeTurn = (4 - this.myTurn + this.relativeTurn + 4) % 4;
    }

    /**
     * Same conversion for an explicit absolute seat: myTurn 1 and turn 0 give (4 - 1 + 0 + 4) % 4
     * = 3, so the seat just before the local player is relative seat 3.
     */
    public void calculateRelativeTurn(int turn) {
        this.relativeTurn = (4 - this.myTurn + turn + 4) % 4;
    }

    /**
     * Advances the absolute seat with wraparound, so 3 becomes 0.
     */
    public void nextTurn() {
        this.turn = (this.turn + 1) % 4;
    }

    /**
     * Adding 4 before the modulo keeps 0 from turning into -1; 0 becomes 3.
     */
    public void previousRelativeTurn() {
        this.relativeTurn = (this.relativeTurn - 1 + 4) % 4;
    }

    public void nextRelativeTurn() {
        this.relativeTurn = (this.relativeTurn + 1) % 4;
    }

    public void nextRelativeTurn(int relativeTurn) {
        this.relativeTurn = (relativeTurn + 1) % 4;
    }

    public int getTurn() {
        return this.turn;
    }

    /**
     * Seat before the given one, so 0 gives 3; it only computes and never changes this.turn.
     */
    public int getPreviousTurn(int turn) {
        return (turn - 1 + 4) % 4;
    }

    public void nextTurn(int turn) {
        this.turn = (turn + 1) % 4;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getBid() {
        return this.bid;
    }

    /**
     * -1 counts as unset and is replaced by initialRelativeTurn on the first read; the replacement
     * is stored, so later reads return it directly.
     */
    public int getRelativeTurn() {
        if (this.relativeTurn == -1) {
            this.relativeTurn = this.initialRelativeTurn;
        }
        return this.relativeTurn;
    }

    public void setRelativeTurn(int relativeTurn) {
        this.relativeTurn = relativeTurn;
    }

    public void setHandCount(int handCount) {
        this.handCount = handCount;
    }

    public int getHandCount() {
        return this.handCount;
    }

    public int getTotalhandCount() {
        return this.totalhandCount;
    }

    /**
     * Read by startNewMove, which acts only when this count is exactly 22.
     */
    public void increaseDroppedCardsCount() {
        this.droppedCardsCount++;
    }

    /**
     * Puts every OwnGommeli358IskambilView back to WILL_DROP_CARD, which makes
     * enableOwnGommeli358Clicks and getNotDropCards include it again.
     */
    protected void resetOwnGommeli358CardTypes() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeli358IskambilView) {
                OwnGommeli358IskambilView ownGommeli358IskambilView = (OwnGommeli358IskambilView) getChildAt(i);
                if (ownGommeli358IskambilView != null) {
                    ownGommeli358IskambilView.setCardType(BaseIskambilView.WILL_DROP_CARD);
                }
            }
        }
    }

    public boolean isGameResume() {
        return this.isGameResume;
    }

    public void setGameResume(boolean isGameResume) {
        this.isGameResume = isGameResume;
    }

    /**
     * Dismisses any existing layout before creating the new one so two are never shown at once;
     * the four Gommeli classes use showForGommeli and every other game uses show, both with the
     * current absolute turn.
     */
    public void createArrowsLayout() {
        if (this.arrowsLayout != null) {
            this.arrowsLayout.dismiss();
        }
        this.arrowsLayout = new ArrowsLayout(this.context, this);
        if (this instanceof Gommeli358BatakGame) {
            this.arrowsLayout.showForGommeli(getTurn());
        } else if (this instanceof GommeliBatakGame) {
            this.arrowsLayout.showForGommeli(getTurn());
        } else if (this instanceof GommeliBatakLevelGame) {
            this.arrowsLayout.showForGommeli(getTurn());
        } else if (this instanceof Gommeli358BatakLevelGame) {
            this.arrowsLayout.showForGommeli(getTurn());
        } else {
            this.arrowsLayout.show(getTurn());
        }
    }

    public int getNeedBidCount() {
        return this.needBidCount;
    }

    public void setNeedBidCount(int needBidCount) {
        this.needBidCount = needBidCount;
    }

    public int getTryCount() {
        return this.tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public int getTryScore() {
        return this.tryScore;
    }

    public void setTryScore(int tryScore) {
        this.tryScore = tryScore;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Game getGame() {
        return this.game;
    }

    public void setGameScore(int gameScore) {
        this.gameScore = gameScore;
    }

    public int getGameScore() {
        return this.gameScore;
    }

    public ArrayList<IskambilModel> getCards() {
        return this.cards;
    }

    /**
     * Returns a position in cards only when exactly one score is positive, which is how the
     * auto-play methods tell that the choice is forced. Example: scores [0, 4, 0] give 1; [2, 0,
     * 5] give -1 because two cards qualify; a null or empty score list gives -1.
     */
    protected int findOnlySuitableCardIndex(ArrayList<IskambilModel> cards) {
        ArrayList<Integer> scores = findSuitableCards(cards);
        if (scores == null || scores.size() == 0) {
            return -1;
        }
        int suitableCount = 0;
        int suitableIndex = -1;
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i) > 0) {
                suitableCount++;
                suitableIndex = i;
            }
        }
        return suitableCount == 1 ? suitableIndex : -1;
    }

    /**
     * Returns null for a null or empty hand, which findOnlySuitableCardIndex turns into -1 and
     * setCanNotDropCardsColor treats as nothing to color.
     */
    protected ArrayList<Integer> findSuitableCards(ArrayList<IskambilModel> hand) {
        if (hand != null) {
            if (hand.size() != 0) {
                // Scores come back one per card, in the same order as hand. Callers index the
                // two lists together.
                return CardSelectionAI.findSuitableCardsForMe(this.context, getTurn(), this.trumpCardType, getDropCards(), hand, getAllDroppedCards(), this.gameMode, getWhoBid(), isKozKesilemeli());
            }
        }
        return null;
    }

    public void setCards(ArrayList<IskambilModel> cards) {
        this.cards = cards;
    }

    public boolean isGameSuccess() {
        return this.gameSuccess;
    }

    public void setGameSuccess(boolean gameSuccess) {
        this.gameSuccess = gameSuccess;
    }

    public boolean isCanWatchVideoAwardsAd() {
        return this.canWatchVideoAwardsAd;
    }

    public void setCanWatchVideoAwardsAd(boolean canWatchVideoAwardsAd) {
        this.canWatchVideoAwardsAd = canWatchVideoAwardsAd;
    }

    public int getWhoBid() {
        return this.whoBid;
    }

    public void setOwnTotalPoint(int ownTotalPoint) {
        this.ownTotalPoint = ownTotalPoint;
    }

    public void setFirstCompTotalPoint(int firstCompTotalPoint) {
        this.firstCompTotalPoint = firstCompTotalPoint;
    }

    public void setSecondCompTotalPoint(int secondCompTotalPoint) {
        this.secondCompTotalPoint = secondCompTotalPoint;
    }

    public void setThirdCompTotalPoint(int thirdCompTotalPoint) {
        this.thirdCompTotalPoint = thirdCompTotalPoint;
    }

    public int getOwnTotalPoint() {
        return this.ownTotalPoint;
    }

    public int getFirstCompTotalPoint() {
        return this.firstCompTotalPoint;
    }

    public int getSecondCompTotalPoint() {
        return this.secondCompTotalPoint;
    }

    public int getThirdCompTotalPoint() {
        return this.thirdCompTotalPoint;
    }

    public double getOverall() {
        return this.overall;
    }

    public void setOverall(float overall) {
        this.overall = overall;
    }

    /**
     * Blocks input on all four groups of card views, then after 1.5 times
     * BaseIskambilView.TRANSITION_DURATION turns all four back on, whatever their state was
     * before, for views still typed WILL_DROP_CARD at that moment.
     */
    public void deactiveClickeventForAMoment() {
        disableOwnCardClicks();
        disableCompetitorClicks();
        disableOwnGommeliClicks();
        disableOwnGommeli358Clicks();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                BaseBatakGame.this.enableOwnCardClicks();
                BaseBatakGame.this.enableCompetitorClicks();
                BaseBatakGame.this.enableOwnGommeliClicks();
                BaseBatakGame.this.enableOwnGommeli358Clicks();
            }
        }, (int) (BaseIskambilView.TRANSITION_DURATION * 1.5f));
    }

    public void setTryCountAdShown(boolean tryCountAdShown) {
        this.tryCountAdShown = tryCountAdShown;
    }

    public boolean isTryCountAdShown() {
        return this.tryCountAdShown;
    }

    /**
     * Ascending by number; cards built here have numbers 2 to 14, so the subtraction cannot
     * overflow.
     */
    public static class SortSmallToBigNumberComparator implements Comparator<IskambilModel> {
        public int compare(IskambilModel iskambilModel, IskambilModel iskambilModel2) {
            return iskambilModel.number - iskambilModel2.number;
        }
    }

    /**
     * Descending, by swapping the operands of the same subtraction.
     */
    public static class SortBigToSmallNumberComparator implements Comparator<IskambilModel> {
        public int compare(IskambilModel iskambilModel, IskambilModel iskambilModel2) {
            return iskambilModel2.number - iskambilModel.number;
        }
    }

    /**
     * Buckets the hand by type, sorts each bucket by number in the direction set by the card-sort
     * preference (0 ascending, any other value descending) and joins types 0 to 3 in order.
     * Example, ascending: 9 of type 2, 3 of type 0, 11 of type 0 becomes 3 of type 0, 11 of type
     * 0, 9 of type 2. A type outside 0 to 3 throws ArrayIndexOutOfBoundsException, and the input
     * list is left unchanged.
     */
    public ArrayList<IskambilModel> sortCards(ArrayList<IskambilModel> hand) {
        if (hand == null) {
            return null;
        }
        ArrayList[] suits = new ArrayList[4];
        ArrayList<IskambilModel> sortedCards = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            suits[i] = new ArrayList();
        }
        for (int i = 0; i < hand.size(); i++) {
            IskambilModel iskambilModel = hand.get(i);
            suits[iskambilModel.type].add(iskambilModel);
        }
        for (int i = 0; i < 4; i++) {
            // Collections.sort is stable, so cards with equal numbers keep their order from hand.
            Collections.sort(suits[i], PreferencesUtils.getPreferredCardSortValue(this.context) == 0 ? new SortSmallToBigNumberComparator() : new SortBigToSmallNumberComparator());
            sortedCards.addAll(suits[i]);
        }
        return sortedCards;
    }

    public void setAllDroppedCards(ArrayList<IskambilModel> allDroppedCards) {
        this.allDroppedCards = allDroppedCards;
    }

    public ArrayList<IskambilModel> getAllDroppedCards() {
        return this.allDroppedCards;
    }

    /**
     * Adds the card unless one with the same number and type is already present, so recording the
     * same drop twice leaves one entry; the empty-list branch only skips the scan. Example: with 5
     * of type 1 held, another 5 of type 1 changes nothing, while 5 of type 2 is appended.
     */
    public void addAllDroppedCards(IskambilModel iskambilModel) {
        if (this.allDroppedCards.size() == 0) {
            this.allDroppedCards.add(iskambilModel);
            return;
        }
        boolean alreadyAdded = false;
        for (int i = 0; i < this.allDroppedCards.size(); i++) {
            IskambilModel droppedCard = this.allDroppedCards.get(i);
            if (droppedCard.number == iskambilModel.number && droppedCard.type == iskambilModel.type) {
                alreadyAdded = true;
            }
        }
        if (!alreadyAdded) {
            this.allDroppedCards.add(iskambilModel);
        }
    }

    /**
     * These four queries read state from the child views, not from players: a card counts as on
     * the table while its view is DROPPED_CARD and as still in hand while WILL_DROP_CARD. Results
     * follow child order, and REMOVED_CARD views appear in neither.
     */
    public int getDropCardsCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if ((getChildAt(i) instanceof BaseIskambilView) && ((BaseIskambilView) getChildAt(i)).getCardType() == BaseIskambilView.DROPPED_CARD) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<IskambilModel> getDropCards() {
        ArrayList<IskambilModel> dropCards = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                BaseIskambilView baseIskambilView = (BaseIskambilView) getChildAt(i);
                if (baseIskambilView.getCardType() == BaseIskambilView.DROPPED_CARD) {
                    dropCards.add(baseIskambilView.getIskambilModel());
                }
            }
        }
        return dropCards;
    }

    public int getNotDropCardsCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if ((getChildAt(i) instanceof BaseIskambilView) && ((BaseIskambilView) getChildAt(i)).getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<IskambilModel> getNotDropCards() {
        ArrayList<IskambilModel> notDropCards = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                BaseIskambilView baseIskambilView = (BaseIskambilView) getChildAt(i);
                if (baseIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    notDropCards.add(baseIskambilView.getIskambilModel());
                }
            }
        }
        return notDropCards;
    }

    /**
     * Matches by number and type rather than object identity, so a model taken from another list
     * still finds its view; returns the first match in child order, or null.
     */
    public BaseIskambilView getIskambilView(IskambilModel iskambilModel) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                BaseIskambilView baseIskambilView = (BaseIskambilView) getChildAt(i);
                if (baseIskambilView.getIskambilModel().number == iskambilModel.number && baseIskambilView.getIskambilModel().type == iskambilModel.type) {
                    return baseIskambilView;
                }
            }
        }
        return null;
    }

    public int getGameMode() {
        return this.gameMode;
    }

    public boolean isKozKesilemeli() {
        return this.kozKesilemeli;
    }

    public void setKozKesilemeli(boolean kozKesilemeli) {
        this.kozKesilemeli = kozKesilemeli;
    }

    public int getTotalBidCount() {
        return this.totalBidCount;
    }

    public void setTotalBidCount(int totalBidCount) {
        this.totalBidCount = totalBidCount;
    }

    public int getTrumpCardType() {
        return this.trumpCardType;
    }

    public void setTrumpCardType(int trumpCardType) {
        this.trumpCardType = trumpCardType;
    }

    /**
     * Recycles the bitmap of each card view; an exception on one view is printed and the loop goes
     * on with the rest.
     */
    public void clearAllBitmap() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                try {
                    BaseIskambilView baseIskambilView = (BaseIskambilView) getChildAt(i);
                    if (baseIskambilView != null) {
                        clearBitmap(baseIskambilView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only bitmap-backed drawables are recycled and anything else is left alone. Android throws
     * when a recycled bitmap is drawn, so the view must not be drawn with this drawable again.
     */
    public static void clearBitmap(BaseIskambilView baseIskambilView) {
        Drawable drawable = baseIskambilView.getDrawable();
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            try {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every child of this layout, whatever its class.
     */
    public void removeAllCardViews() {
        removeAllViews();
    }

    /**
     * This and the five similar methods touch only views of the class tested that are typed
     * WILL_DROP_CARD, so dropped or removed cards never get listeners back.
     */
    protected void enableOwnCardClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnIskambilView) {
                OwnIskambilView ownIskambilView = (OwnIskambilView) getChildAt(i);
                if (ownIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    ownIskambilView.setEventListener();
                }
            }
        }
    }

    protected void disableOwnCardClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnIskambilView) {
                OwnIskambilView ownIskambilView = (OwnIskambilView) getChildAt(i);
                if (ownIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    ownIskambilView.setDisableEventListener();
                }
            }
        }
    }

    protected void enableOwnGommeliClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeliIskambilView) {
                OwnGommeliIskambilView ownGommeliIskambilView = (OwnGommeliIskambilView) getChildAt(i);
                if (ownGommeliIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    ownGommeliIskambilView.setEventListener();
                }
            }
        }
    }

    protected void disableOwnGommeliClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeliIskambilView) {
                OwnGommeliIskambilView ownGommeliIskambilView = (OwnGommeliIskambilView) getChildAt(i);
                if (ownGommeliIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    ownGommeliIskambilView.setDisableEventListener();
                }
            }
        }
    }

    protected void enableOwnGommeli358Clicks() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeli358IskambilView) {
                OwnGommeli358IskambilView ownGommeli358IskambilView = (OwnGommeli358IskambilView) getChildAt(i);
                if (ownGommeli358IskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    ownGommeli358IskambilView.setEventListener();
                }
            }
        }
    }

    protected void disableOwnGommeli358Clicks() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeli358IskambilView) {
                OwnGommeli358IskambilView ownGommeli358IskambilView = (OwnGommeli358IskambilView) getChildAt(i);
                if (ownGommeli358IskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    ownGommeli358IskambilView.setDisableEventListener();
                }
            }
        }
    }

    protected void enableCompetitorClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CompetitorOpenIskambilView) {
                CompetitorOpenIskambilView competitorOpenIskambilView = (CompetitorOpenIskambilView) getChildAt(i);
                if (competitorOpenIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    competitorOpenIskambilView.setEventListener();
                }
            }
        }
    }

    protected void disableCompetitorClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CompetitorOpenIskambilView) {
                CompetitorOpenIskambilView competitorOpenIskambilView = (CompetitorOpenIskambilView) getChildAt(i);
                if (competitorOpenIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    competitorOpenIskambilView.setDisableEventListener();
                }
            }
        }
    }

    public ArrayList<Player> getPlayers() {
        return this.players;
    }

    // Builds the deck and places two randomly chosen high cards at fixed positions.
    protected void buildAndShuffleDeck() {
        // placedCards receives the two high cards set aside; highCards collects indices 40 to 51.
        ArrayList<IskambilModel> placedCards = new ArrayList<>();
        ArrayList<IskambilModel> highCards = new ArrayList<>();
        this.cards = new ArrayList<>();
        for (int i = 0; i < cardDrawables.length; i++) {
            IskambilModel iskambilModel = new IskambilModel();
            iskambilModel.image = cardDrawables[i];
            iskambilModel.number = (i / 4) + 2;
            iskambilModel.type = i % 4;
            // Indices below 40 are numbers 2 to 11 and go straight into the deck; indices 40 to
            // 51, numbers 12 to 14, are held back.
            if (i < 40) {
                this.cards.add(iskambilModel);
            } else {
                highCards.add(iskambilModel);
            }
        }
        // Two of the twelve held-back cards are picked at random and the other ten rejoin the
        // deck, so cards has 50 entries when it is shuffled.
        Collections.shuffle(highCards, new Random(System.nanoTime()));
        placedCards.add(highCards.get(0));
        placedCards.add(highCards.get(1));
        highCards.remove(0);
        highCards.remove(0);
        this.cards.addAll(highCards);
        highCards.clear();
        Log.d("KAGIT", placedCards.get(0).number + " " + placedCards.get(0).type);
        Log.d("KAGIT", placedCards.get(1).number + " " + placedCards.get(1).type);
        Collections.shuffle(this.cards, new Random(System.nanoTime()));
        if ((this instanceof GommeliBatakGame) || (this instanceof Gommeli358BatakGame) || (this instanceof GommeliBatakLevelGame) || (this instanceof Gommeli358BatakLevelGame)) {
            // Inserting at 10 shifts later entries by one, so the second card lands at index 13 of
            // the final 52; which hands these positions reach depends on deliverCardsToPlayers.
            this.cards.add(10, placedCards.get(0));
            this.cards.add(13, placedCards.get(1));
            return;
        }
        // Same scheme at indices 8 and 12 for every game outside the four Gommeli classes.
        this.cards.add(8, placedCards.get(0));
        this.cards.add(12, placedCards.get(1));
    }

    /**
     * KozMacaLevelGame gets all 52 cards in a plain shuffle with no placed high cards; every other
     * caller falls through to buildAndShuffleDeck.
     */
    protected void prepareDeck() {
        if (this instanceof KozMacaLevelGame) {
            this.cards = new ArrayList<>();
            for (int i = 0; i < cardDrawables.length; i++) {
                IskambilModel iskambilModel = new IskambilModel();
                iskambilModel.image = cardDrawables[i];
                iskambilModel.number = (i / 4) + 2;
                iskambilModel.type = i % 4;
                this.cards.add(iskambilModel);
            }
            Collections.shuffle(this.cards, new Random(System.nanoTime()));
            return;
        }
        buildAndShuffleDeck();
    }

    /**
     * Called first on every pass of the deal loop in startNewHand.
     */
    public abstract void resetObjects();

    /**
     * Called after all child views are removed and before the deck is built.
     */
    public abstract void initializePlayers();

    /**
     * Returning false makes startNewHand discard the deal and rebuild from resetObjects onward.
     */
    public abstract boolean deliverCardsToPlayers();

    public abstract void postDropCard(BaseIskambilView baseIskambilView, int playerTurn);

    /**
     * Same forced-play logic as simulatePlayerDrop, fixed to players.get(0); an empty players list
     * throws IndexOutOfBoundsException.
     */
    protected void simulateFirstPlayerDrop() {
        int cardIndex = findOnlySuitableCardIndex(this.players.get(0).getCards());
        if (cardIndex > -1) {
            final BaseIskambilView selectedIskambilView = this.players.get(0).getSelectedIskambilView(cardIndex);
            if (selectedIskambilView != null) {
                selectedIskambilView.setOnClickListener(null);
                selectedIskambilView.setOnTouchListener(null);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (selectedIskambilView instanceof OwnIskambilView) {
                            ((OwnIskambilView) selectedIskambilView).simulateDropCard();
                        } else if (selectedIskambilView instanceof OwnGommeliIskambilView) {
                            ((OwnGommeliIskambilView) selectedIskambilView).simulateDropCard();
                        } else if (selectedIskambilView instanceof OwnGommeli358IskambilView) {
                            ((OwnGommeli358IskambilView) selectedIskambilView).simulateDropCard();
                        } else if (selectedIskambilView instanceof CompetitorOpenIskambilView) {
                            ((CompetitorOpenIskambilView) selectedIskambilView).simulateDropCardForPartner();
                        }
                    }
                }, HANDLER_DELAY);
            }
        }
    }

    /**
     * Marks each mission MISSION_NOT_COMPLETED when game asks for it and MISSION_NOT_AVALIABLE
     * otherwise. bid and order count from 0 (anything above -1), while totalBidCount and
     * pointDifference must be positive, so a bid of 0 is an active mission but a pointDifference
     * of 0 is not. game must be set through setGame first.
     */
    public void initializeGameMissions() {
        if (this.game.bid > -1) {
            this.missionBid = 0;
        } else {
            this.missionBid = -1;
        }
        if (this.game.totalBidCount > 0) {
            this.missionTotalBid = 0;
        } else {
            this.missionTotalBid = -1;
        }
        if (this.game.order > -1) {
            this.missionOrder = 0;
        } else {
            this.missionOrder = -1;
        }
        if (this.game.pointDifference > 0) {
            this.missionPointDifference = 0;
        } else {
            this.missionPointDifference = -1;
        }
    }

    /**
     * Sets the filter on the canvas before children draw, so every card view inside is drawn with
     * bitmap filtering.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.paintFlagsDrawFilter != null) {
            canvas.setDrawFilter(this.paintFlagsDrawFilter);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Same filter for this layout's own drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.paintFlagsDrawFilter != null) {
            canvas.setDrawFilter(this.paintFlagsDrawFilter);
        }
        super.onDraw(canvas);
    }

    /**
     * Uses the same CardSelectionAI scores as auto-play; a null or empty score list leaves every
     * view as it was.
     */
    protected void setCanNotDropCardsColor(ArrayList<IskambilModel> hand) {
        ArrayList<Integer> scores = findSuitableCards(hand);
        if (scores != null && scores.size() != 0) {
            // Score i belongs to hand.get(i). A positive score shows the card in color and
            // any other score shows it in gray. Cards without a view are skipped.
            for (int i = 0; i < scores.size(); i++) {
                BaseIskambilView iskambilView = getIskambilView(hand.get(i));
                if (iskambilView != null) {
                    if (scores.get(i).intValue() > 0) {
                        iskambilView.clearWhiteAndBlackSaturation();
                    } else {
                        iskambilView.setWhiteAndBlackSaturation();
                    }
                }
            }
        }
    }

    /**
     * Restores full color on every card view, undoing setCanNotDropCardsColor across the whole
     * board.
     */
    protected void clearAllSaturation() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                ((BaseIskambilView) getChildAt(i)).clearWhiteAndBlackSaturation();
            }
        }
    }
}
