/*
 * Runs one level game of a three-seat card game in which the human sits at seat 0 and two AI
 * competitors sit at seats 1 and 2, and also draws the game's card views. startNewHand deals the
 * cards and then starts an asynchronous bidding loop. In that loop nextBid and tryBidIsOver
 * alternate between the human's BidSelectionLayout and delayed AI bids until a winning bidder is
 * fixed. The winner then chooses trump and swaps cards with the four hidden cards, and
 * setupHandState starts play, where postDropCard scores each trick. checkHandOver and
 * checkGameOver then total the points, judge the level's missions, store progress and open the
 * ranking, score and ad flows.
 */
package com.obrilio.batak.gommeli;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.BatakLevelActivity;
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

/**
 * Game board for one level. Seat numbers 0 to 2 index turns, and each competitor's seat n is
 * stored at competitors index n - 1. A player's decision value is 0 before they act, 1 after they
 * bid and 2 after they pass.
 */
public class GommeliBatakLevelGame extends BaseBatakGame {
    public static final int OWN_TURN = 0;
    public static final int FIRST_COMP_TURN = 1;
    public static final int SECOND_COMP_TURN = 2;

    /**
     * Bid recorded when the human sends the special value -1, which also sets dealt.
     */
    public static final int MIN_CIZ_BID = 14;
    public static final int MIN_BID = 7;

    /**
     * Cards that make up one trick, so one per seat.
     */
    public static final int TOTAL_DROPPED_CARD_PER_HAND = 3;
    public static final int TOTAL_CARD_PER_HAND = 16;
    public static final int TOTAL_PLAYER_COUNT = 3;
    public static final int TOTAL_INVISIBLE_CARD_COUNT = 4;


    /**
     * Card-swap panel shown to the human after choosing trump; onChangeCardListener dismisses it.
     */
    private ChangeCardLayout changeCardLayout;
    private Player me;
    private ArrayList<Player> competitors = new ArrayList<>();
    private Context context;
    /**
     * The four cards held back from the deal, which the winning bidder takes in exchange for cards
     * they drop.
     */
    private ArrayList<IskambilModel> invisibleCards = new ArrayList<>();
    /**
     * Cards the winning bidder puts down before play. The human fills this through
     * addNewSelectedCard and removeSelectedCard, and for an AI winner it is replaced with the AI's
     * choice.
     */
    private ArrayList<IskambilModel> selectedDroppedCards = new ArrayList<>();
    /**
     * Positions of the human's picked cards; the swap only goes ahead once exactly four are held.
     */
    private ArrayList<Integer> selectedCardIndexes = new ArrayList<>();
    private boolean isBidClicked = false;
    /**
     * Handles the human's bid: 0 means pass, -1 is the special bid, and any other value becomes
     * the new bid. It then advances the turn and re-enters nextBid. isBidClicked makes repeat taps
     * within HANDLER_LONG_DELAY do nothing, but isGameResume is still set on every call.
     */
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {
        @Override
        public void onSelected(int bid) {
            isGameResume = true;
            if (!isBidClicked) {
                isBidClicked = true;
                if (bid != 0) {

                    // The human is marked as the latest bidder; tryBidIsOver hands the contract to
                    // whoBid once the others have passed.
                    whoBid = getTurn();
                    me.setDecison(1);
                    if (bid == -1) {
                        dealt = true;
                        GommeliBatakLevelGame.this.bid = MIN_CIZ_BID;
                        arrowsLayout.setBidsForGommeli(getTurn(), MIN_CIZ_BID + "");
                    } else {
                        GommeliBatakLevelGame.this.bid = bid;
                        arrowsLayout.setBidsForGommeli(getTurn(), bid + "");
                    }
                } else {
                    me.setDecison(2);
                    arrowsLayout.setBidsForGommeli(getTurn(), context.getString(R.string.pass));

                }
                // The turn moves first, so that tryBidIsOver can treat the previous turn as the
                // player who just acted.
                nextTurn();
                nextBid();
            }
            // The flag is cleared on every call, so a tap arriving after the delay is accepted
            // again even if the first one was ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBidClicked = false;
                }
            }, HANDLER_LONG_DELAY);
        }
    };
    private boolean isTrumpCardSelected = false;
    /**
     * Handles the human's trump choice when the human won the bidding. It sets trump on all
     * players, gives the turn back to the bidder, makes cards still waiting to be played
     * selectable, and opens the swap panel. Repeat calls within HANDLER_LONG_DELAY are ignored.
     */
    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {
        @Override
        public void onSelected(int type) {
            if (!isTrumpCardSelected) {
                isTrumpCardSelected = true;
                setTrumpCardType(type);
                passTrumpCardType();
                setTurn(whoBid);
                ((BatakLevelActivity) context).setTrumpImage(getTrumpCardType());
                // Only views in WILL_DROP_CARD state become clickable WILL_SELECTION_CARD views,
                // so the human can pick the cards to put down.
                setClickListenerForOwnCardViews();
                changeCardLayout = new ChangeCardLayout(activity, onChangeCardListener, GommeliBatakLevelGame.this, ChangeCardLayout.CENTER);
                changeCardLayout.show();

            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTrumpCardSelected = false;
                }
            }, HANDLER_LONG_DELAY);
        }
    };


    private boolean isChangeCardClicked = false;
    /**
     * Confirms the human's swap. Exactly four picked indexes are required, and anything else only
     * shows a warning toast. On success the picked cards leave the hand, the four hidden cards
     * join it, and the hand's views are rebuilt. The hidden cards are then shown in a dialog whose
     * done callback starts play.
     */
    private ChangeCardLayout.OnChangeCardListener onChangeCardListener = new ChangeCardLayout.OnChangeCardListener() {
        @Override
        public void onChanged() {
            if (!isChangeCardClicked) {
                isChangeCardClicked = true;
                if (selectedCardIndexes.size() == 4) {
                    changeCardLayout.dismiss();
                    // The dialog opens 200 ms later, after the panel's dismissal. Its done
                    // callback is what starts play, so if building it fails, play does not begin.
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
                    for (int i = 0; i < selectedDroppedCards.size(); i++) {
                        me.removeSelectedOwnCardForGommeli(selectedDroppedCards.get(i));
                    }
                    for (int i = 0; i < invisibleCards.size(); i++) {
                        me.addCard(invisibleCards.get(i));
                    }
                    // Every OwnGommeliIskambilView is removed before addCardsToScreen redraws the
                    // hand, so the new cards do not stack on top of the old views.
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
    /**
     * Runs after the hidden cards have been shown. It puts the turn on the winning bidder and
     * starts play through setupHandState.
     */
    private ReverseCardDialog.OnReverseCardDialogListener onReverseCardDialogListener = new ReverseCardDialog.OnReverseCardDialogListener() {
        @Override
        public void done() {
            setTurn(whoBid);
            setupHandState();
        }
    };

    /**
     * Counts the seats, the human's included, that have neither bid nor passed. It reaches 0 once
     * every seat has acted at least once.
     */
    private int findNotDecisionCount() {
        int notDecCount = 0;
        for (int i = 0; i < competitors.size(); i++) {
            if (competitors.get(i).getDecison() == 0) {
                notDecCount++;
            }
        }
        if (me.getDecison() == 0) {
            notDecCount++;
        }
        return notDecCount;
    }

    /**
     * Counts the seats, the human's included, that have passed. The three results of tryBidIsOver
     * depend on this count being 3 or 2.
     */
    private int findPassCount() {
        int passCount = 0;
        for (int i = 0; i < competitors.size(); i++) {
            if (competitors.get(i).getDecison() == 2) {
                passCount++;
            }
        }
        if (me.getDecison() == 2) {
            passCount++;
        }
        return passCount;
    }


    /**
     * Each constructor starts a hand and then reads the level's hand count and settings from the
     * hosting BatakLevelActivity. It also adds one to the stored try count and sends it to
     * Firebase with -1 as the overall value. The bidding that startNewHand schedules runs from a
     * posted delay, so these fields are set before it begins.
     */
    public GommeliBatakLevelGame(Context context) {
        super(context);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);
        initializeGameMissions();
    }

    public GommeliBatakLevelGame(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);
        initializeGameMissions();
    }

    public GommeliBatakLevelGame(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        startNewHand();
        totalhandCount = ((BatakLevelActivity) activity).getGame().handCount;
        kozKesilemeli = ((BatakLevelActivity) activity).getGame().kozKesilmeli;
        game = ((BatakLevelActivity) activity).getGame();
        chapter = ((BatakLevelActivity) activity).getChapter();
        ProfileInfoSharedPreferences.setTryCount(context, ProfileInfoSharedPreferences.getTryCount(context) + 1);
        ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);
        initializeGameMissions();
    }

    /**
     * Checks whether bidding has ended. If it has, it fixes the winning bidder and moves on to the
     * trump or swap step, then returns true so nextBid stops. There are three ways to end: all
     * three passed; the bid reached 16 or the special bid was made; or two passed after every seat
     * acted. In the last case, for example, seat 1 bids 9, seats 2 and 0 pass, and seat 1 wins at
     * 9.
     */
    private boolean tryBidIsOver() {
        if (findPassCount() == 3) {
            // everyone passed: the current player gets the minimum bid
            int which = getTurn();
            // With all three passed, the contract falls to the seat whose turn follows the last
            // pass, at MIN_BID.
            whoBid = which;
            bid = MIN_BID;
            setBid(which);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(which);
            if (which == 0) {
                openTrumpSelectionLayout();
            } else {
                // An AI winner takes the suit it holds most of as trump. It then picks the cards
                // to drop, and its hand is rebuilt from those drops and the hidden cards.
                setTrumpCardType(getCompetitorTrump());
                selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType, competitors.get(whoBid - 1).getCards());
                competitors.get(whoBid - 1).setCards(CardSelectionAI.getCompetitorNewCardsForGommeliDroppedCards(selectedDroppedCards, competitors.get(whoBid - 1).getCards(), invisibleCards));
                // When the preference is on, the hidden cards are shown first and the dialog's
                // done callback starts play; otherwise play starts at once.
                if (PreferencesUtils.getPreferredShowGomulu(context)) {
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
                } else {
                    setupHandState();
                }
            }
            return true;
        } else if (bid == 16 || dealt) {
            // the highest bid or a ciz bid ends the bidding at once
            int which = getPreviousTurn(getTurn());
            // nextTurn ran right after the last bid, so the previous turn is the seat that made
            // it. For example, seat 2 bids 16, the turn moves to 0, and getPreviousTurn(0) gives
            // 2.
            whoBid = which;
            setBid(which);
            setTurn(which);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(which);
            if (which == 0) {
                openTrumpSelectionLayout();
            } else {
                setTrumpCardType(getCompetitorTrump());
                selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType, competitors.get(whoBid - 1).getCards());
                competitors.get(whoBid - 1).setCards(CardSelectionAI.getCompetitorNewCardsForGommeliDroppedCards(selectedDroppedCards, competitors.get(whoBid - 1).getCards(), invisibleCards));
                if (PreferencesUtils.getPreferredShowGomulu(context)) {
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
                } else {
                    setupHandState();
                }
            }
            return true;
        } else if (findPassCount() == 2 && findNotDecisionCount() == 0) {
            // whoBid still holds the last seat that raised, because a pass does not change it.
            int which = whoBid;
            setBid(which);
            setTurn(which);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(which);
            if (which == 0) {
                openTrumpSelectionLayout();
            } else {
                setTrumpCardType(getCompetitorTrump());
                selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType, competitors.get(whoBid - 1).getCards());
                competitors.get(whoBid - 1).setCards(CardSelectionAI.getCompetitorNewCardsForGommeliDroppedCards(selectedDroppedCards, competitors.get(whoBid - 1).getCards(), invisibleCards));
                if (PreferencesUtils.getPreferredShowGomulu(context)) {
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
                } else {
                    setupHandState();

                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the suit of the winning AI competitor's most numerous cards, by passing the per-suit
     * counts to BidSelectionAI. whoBid must already be a competitor seat, 1 or 2.
     */
    private int getCompetitorTrump() {
        return BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(competitors.get(whoBid - 1).getCards()));
    }

    /**
     * One step of the bidding loop, which ends only through tryBidIsOver. Passed seats are skipped
     * first. The human gets a bid panel seeded with the current bid, and that panel's listener
     * calls back into this method. An AI acts after twice HANDLER_LONG_DELAY and then calls this
     * method itself.
     */
    private void nextBid() {

        if (tryBidIsOver()) {
            return;
        }
        jumpThePassedPlayers();
        if (getTurn() == 0) {
            new BidSelectionLayout(context, onBidSelectedListener, this, bid, BidSelectionLayout.GOMMELI_TYPE).show();
        } else {
            isGameResume = true;
            final int bidder = getTurn();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Turn -1 means input is blocked, so a step that was queued under it does
                    // nothing.
                    if (bidder == -1) {
                        return;
                    }
                    if (bidder != 0) {
                        // The AI raises only when the number of tricks it expects to win is higher
                        // than the current bid. For example, with the bid at 8, an estimate of 10
                        // makes the bid 10, while an estimate of 8 is a pass.
                        int maxHandCount = BidSelectionAI.hopeHowManyHandYouCanWin(bid, competitors.get(bidder - 1).getCards(), getGameMode());
                        if (maxHandCount > bid) {
                            bid = maxHandCount;
                            whoBid = bidder;
                            arrowsLayout.setBidsForGommeli(bidder, bid + "");
                            competitors.get(bidder - 1).setDecison(1);
                        } else {
                            competitors.get(bidder - 1).setDecison(2);
                            arrowsLayout.setBidsForGommeli(bidder, context.getString(R.string.pass));
                        }
                    }
                    nextTurn();
                    nextBid();
                }
            }, HANDLER_LONG_DELAY * 2);
        }
    }

    /**
     * Sets the first four cards of the deck aside as the hidden cards and deals the rest in turn.
     * Index i*3 goes to the human and i*3+1 and i*3+2 go to the two competitors. A 52-card deck
     * leaves 48 cards, which gives 16 rounds, matching TOTAL_CARD_PER_HAND. The deck list is
     * cleared and set to null afterwards, and the result is the human hand's check for any card
     * above ten.
     */
    @Override
    public boolean deliverCardsToPlayers() {
        // the first cards of the deck are kept aside as the hidden cards
        for (int i = 0; i < TOTAL_INVISIBLE_CARD_COUNT; i++) {
            invisibleCards.add(cards.get(0));
            cards.remove(0);
        }
        for (int i = 0; i < cards.size() / TOTAL_PLAYER_COUNT; i++) {
            me.addCard(cards.get(i * TOTAL_PLAYER_COUNT));
            for (int j = 0; j < competitors.size(); j++) {
                competitors.get(j).addCard(cards.get(j + 1 + i * TOTAL_PLAYER_COUNT));
            }
        }
        cards.clear();
        cards = null;
        return me.hasAnyCardBiggerThanTen();
    }


    /**
     * Moves the turn forward past every seat that has passed, then points the arrow at the seat it
     * stops on. The loop ends only if some seat has not passed, which holds whenever tryBidIsOver
     * has just returned false.
     */
    private void jumpThePassedPlayers() {
        while (true) {
            boolean free = true;
            if (getTurn() == OWN_TURN) {
                if (me.getDecison() == 2) {
                    free = false;
                    nextTurn();
                }
            } else if (competitors.get(getTurn() - 1).getDecison() == 2) {
                free = false;
                nextTurn();
            }
            if (free) {
                break;
            }
        }
        arrowsLayout.nextArrowForGommeli(getTurn());
    }

    /**
     * Logs the game-start event only on the first hand and the hand-start event on every hand, and
     * analytics errors are ignored. After HANDLER_DELAY the shuffle sound plays and the human's
     * cards are drawn. Bidding starts after twice HANDLER_DELAY more.
     */
    @Override
    protected void startNewHand() {
        isGameResume = true;
        super.startNewHand();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("game","game");
            if(handCount==1){
                FirebaseAnalytics.getInstance(context).logEvent("play_gommeli_batak_level_game_started",bundle);
            }
            FirebaseAnalytics.getInstance(context).logEvent("play_gommmeli_batak_level_hand_started",bundle);
        }catch (Exception e){}
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferencesUtils.getPreferredSoundEffect(context)) {
                    ((BaseActivity) context).playShuffingSound();
                }
                me.addCardsToScreen();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextBid();
                    }
                }, HANDLER_DELAY * 2);
            }
        }, HANDLER_DELAY);
    }

    /**
     * The human is added to players first and the competitors after, so a seat number is also the
     * index into players.
     */
    @Override
    public void initializePlayers() {
        me = new Player(context, this, OWN_TURN);
        Player player1 = new Player(context, this, FIRST_COMP_TURN);
        Player player2 = new Player(context, this, SECOND_COMP_TURN);
        competitors.add(player1);
        competitors.add(player2);
        players.add(me);
        players.add(player1);
        players.add(player2);
    }

    /**
     * Moves the turn to the next seat and wraps around, so 2 becomes 0.
     */
    @Override
    public void nextTurn() {
        turn = (turn + 1) % TOTAL_PLAYER_COUNT;
    }

    /**
     * Steps back one seat and wraps around; adding TOTAL_PLAYER_COUNT before the modulo keeps the
     * result at or above zero, so 0 gives 2.
     */
    @Override
    public int getPreviousTurn(int turn) {
        turn = ((turn - 1) + TOTAL_PLAYER_COUNT) % TOTAL_PLAYER_COUNT;
        return turn;
    }

    @Override
    public int getGameMode() {
        return gameMode;
    }

    /**
     * Opens the trump panel after HANDLER_LONG_DELAY, and its choice goes to
     * onTrumpSelectedListener.
     */
    public void openTrumpSelectionLayout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new TrumpSelectLayout(context, GommeliBatakLevelGame.this, onTrumpSelectedListener).show();
            }
        }, HANDLER_LONG_DELAY);


    }

    /**
     * Copies the chosen trump to the human and to each competitor.
     */
    @Override
    public void passTrumpCardType() {
        me.setTrumpCradType(trumpCardType);
        for (int i = 0; i < competitors.size(); i++) {
            competitors.get(i).setTrumpCradType(trumpCardType);
        }
    }

    /**
     * Places a played card and advances play. When the third card of a trick lands, BatakRules
     * picks the winner, who scores the trick and leads next after the animation. Otherwise the
     * turn moves on from the seat that played.
     */
    @Override
    public void postDropCard(BaseIskambilView cardView, int turn) {
        clearAllSaturation();
        cardView.setCardType(BaseIskambilView.DROPPED_CARD);
        // The view is moved to position dropCardsCount - 1, so the played cards keep the order in
        // which they were played among the child views.
        int pos = indexOfChild(cardView);
        int dropCardsCount = getDropCardsCount();
        if (pos > 0) {
            removeViewAt(pos);
            addView(cardView, dropCardsCount - 1);
        }
        if (dropCardsCount == TOTAL_DROPPED_CARD_PER_HAND) {
            final int winner = BatakRules.whoWinsTheHand(trumpCardType, getDropCards(), players);
            setPoint(winner);

            animateDroppedCards(winner);
            // Turn -1 blocks input while the trick animates, and the winner gets the turn after
            // HANDLER_DELAY + HANDLER_LONG_DELAY.
            setTurn(-1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTurn(winner);
                    startNewMove();
                }
            }, HANDLER_DELAY + HANDLER_LONG_DELAY);
        } else {
            // This advances from the seat that played, not from the stored turn field.
            nextTurn(turn);
            startNewMove();
        }
    }

    /**
     * Resets the scores, flags and lists for a fresh hand. droppedCardsCount starts at the four
     * hidden cards, so 48 played cards bring it to the 52 that checkHandOver waits for. If
     * clearing the activity's trump image or bids fails, the error is printed and the reset goes
     * on.
     */
    @Override
    public void resetObjects() {
        overall = 0;
        gameScore = 0;
        tryScore = 0;
        gameSuccess = false;
        dealt = false;
        gameMode = GOMMELI_MODE;
        bid = MIN_BID;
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void clearBids() {
        ((BatakLevelActivity) context).clearPointsAndBids();

    }

    /**
     * Shows the current bid beside the given seat.
     */
    public void setBid(int turn) {
        ((BatakLevelActivity) context).setBid(turn, bid);
    }

    /**
     * Gives one trick point to the given seat and shows that player's new total. Seat 0 is the
     * human, and seats 1 and 2 map to competitors 0 and 1.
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
     * Returns true once all 52 cards are down. It then adds each seat's hand points to the running
     * totals and updates the bid missions. If checkGameOver ends the game it returns there;
     * otherwise it opens the per-hand ranking dialog. startNewMove uses a true result to stop
     * play.
     */
    public boolean checkHandOver() {
        if (droppedCardsCount == 52) {
            if (closeEvents == 0) {
                FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_hand_finished", bundle);
            }
            ownTotalPoint += me.calculateCompPoint();
            firstCompTotalPoint += competitors.get(0).calculateCompPoint();
            secondCompTotalPoint += competitors.get(1).calculateCompPoint();
            // A hand counts toward the bid missions only if the human won the bidding and scored
            // above zero. It also counts toward needBidCount when the bid reached game.bid.
            if (whoBid == myTurn && me.calculateCompPoint() > 0) {
                totalBidCount++;
                if (game.bid <= bid) {
                    needBidCount++;
                }
            }

            // A value of -1 for game.bid or 0 for game.totalBidCount leaves that mission unset.
            if (game.bid > -1 && needBidCount >= game.needBidCount) {
                missionBid = 1;
            }
            if (game.totalBidCount > 0 && totalBidCount >= game.totalBidCount) {
                missionTotalBid = 1;
            }
            if (checkGameOver()) {
                return true;
            }
            // The rewarded rate popup is flagged after the second hand when its button has not
            // been used and the app has started more than six times. It is shown by the next
            // ranking listener.
            if (handCount == 2) {
                if (!ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context) && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6) {
                    showRewardedRatePopup = true;
                }
            }
            try {
                RankingDialog.build(context, 0, gameMode, handCount, totalhandCount, ownTotalPoint, firstCompTotalPoint, secondCompTotalPoint, -1, onRepeatGameListener, onNextHandGameListener).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false while the game goes on. The game ends when the special bid was made, when all
     * hands are played, or when all four missions are met. On the end it scores the order and
     * point-difference missions and, if all missions are met, awards points and stores the level's
     * progress. It then opens the final ranking dialog.
     */
    public boolean checkGameOver() {
        if (!(dealt || handCount == totalhandCount
                || (missionBid != 0 && missionTotalBid != 0 && missionOrder != 0 && missionPointDifference != 0))) {
            return false;
        }
        if (closeEvents == 0) {
            FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_game_finished", bundle);
        }
        isGameResume = false;
        // After the special bid, the human's total becomes 1000 if they took any points as bidder
        // and -1000 if they did not. The total is left alone when a competitor made the bid.
        if (dealt) {
            if (whoBid == myTurn) {
                if (me.calculateCompPoint() > 0) {
                    ownTotalPoint = 1000;
                } else {
                    ownTotalPoint = -1000;
                }
            }
        }
        // order 1 means no competitor has more points. With game.order 2, finishing first or
        // second meets the order mission.
        int order = getPointOrder() + 1;
        if (game.order > -1 && game.order >= order) {
            missionOrder = 1;
        }
        // The point-difference mission can only be met when the human finishes first.
        if (game.pointDifference > 0 && order == 1) {
            if (getPointDiffrence() >= game.pointDifference) {
                missionPointDifference = 1;
            }
        }
        if (missionBid != 0 && missionTotalBid != 0
                && missionOrder != 0 && missionPointDifference != 0) {
            tryCount = ProfileInfoSharedPreferences.getTryCount(context);
            tryScore = 0;
            overall = calculateFactor(tryCount, game.star);
            // The bonus shrinks with each try and needs more stars for later tries. For example,
            // with score 100, try 1 gives 250 for a total of 350, and try 2 with more than one
            // star gives 180. A try above 5 gives no bonus.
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
            activity.addPlayerPoint(game.score + tryScore);
            ProfileInfoSharedPreferences.setLevelCount(context, ProfileInfoSharedPreferences.getLevelCount(context) + 1);
            ProfileInfoSharedPreferences.setIsTryCountAdShownForThisLevel(context, false);
            ((BatakLevelActivity)activity).setGamesToFirebase(tryCount);
            // The try count goes back to 0 after a win, so the next level starts from its first
            // try.
            ProfileInfoSharedPreferences.setTryCount(context, 0);
            ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(overall);
        }else {
            tryCount = ProfileInfoSharedPreferences.getTryCount(context);
            gameSuccess=false;
        }

        try {
            RankingDialog.build(context, 1, gameMode, handCount, totalhandCount, ownTotalPoint, firstCompTotalPoint, secondCompTotalPoint, -1, onShowScoreTableListener).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Restarts the level after the hand-ranking dialog. It may first show an ad and the rate
     * popup. It then clears all totals and mission counters, counts a new try, and starts a new
     * hand.
     */
    private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
        @Override
        public void onRepeat() {
            // A stored value of 0 falls back to 2. The ad is offered when handCount leaves 1 after
            // division by this value, so with 2 that is hands 1, 3 and 5. adsShownInGame caps how
            // many ads one game shows.
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
            if (handCount % adShowHandCount == 1) {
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
            // The ad counter is set to 1 here, not 0.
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
            ((BatakLevelActivity)activity).setLevelOverallAndTryCountToFirebase(-1);
            initializeGameMissions();
            startNewHand();
        }
    };
    /**
     * Continues with the next hand after the ranking dialog, using the same ad and rate-popup
     * rules as onRepeatGameListener.
     */
    private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
        @Override
        public void onNext() {
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
            if (handCount % adShowHandCount == 1) {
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
     * Runs after the final ranking dialog. It applies the same ad rule, then opens the score
     * dialog with this level's missions, scores, try count and overall value.
     */
    private RankingDialog.OnShowScoreTableListener onShowScoreTableListener = new RankingDialog.OnShowScoreTableListener() {
        @Override
        public void show() {
            int adShowHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
            if (adShowHandCount == 0) {
                adShowHandCount = 2;
            }
            if (handCount % adShowHandCount == 1) {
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
            int oldIndex;
            if(game.level==1){
                oldIndex = 0;
            }else{
                // Level 1 uses 0. Any other level reads lastGameIndex from the chapters entry at
                // index level - 2.
                oldIndex = ((BatakApplication)((Activity)context).getApplication()).chapters.get((game.level-1)-1).lastGameIndex;
            }
            try {
                ScoreInfoDialog.build(context, game, chapter, oldIndex, onNextGameListener, onRepeatGameListener, getMissionBid(), getMissionTotalBid(), getMissionOrder(), getMissionPointDifference(), gameSuccess, gameScore, tryScore, tryCount, overall).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Asks the hosting activity to set up the next game.
     */
    private ScoreInfoDialog.OnNextGameListener onNextGameListener = new ScoreInfoDialog.OnNextGameListener() {
        @Override
        public void onNext() {
            ((BatakLevelActivity) activity).initializeGame();
        }
    };

    /**
     * After the base step, it does nothing more if the hand just ended. Otherwise an AI seat plays
     * its card, or the human's unplayable cards are marked and auto-drop plays for them when that
     * preference is on.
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

    /**
     * Wrapping the index in an Integer makes remove find the matching value, not the element at
     * that position.
     */
    public void removeIndex(int index) {
        selectedCardIndexes.remove(new Integer(index));
    }

    private void removeAllGommeliCardViews() {
        int childCount = getChildCount();
        // removing a view shifts the following children, so the index only moves past kept views
        int index=0;
        for(int i=0;i<childCount;i++){
            if(getChildAt(index) instanceof OwnGommeliIskambilView){
                removeView(getChildAt(index));
            }else{
                index++;
            }
        }
    }

    /**
     * Marks every human card view in SELECTED_CARD state as REMOVED_CARD, then slides those views
     * left by the screen's width.
     */
    private void removeSelectedCardViews() {
        ArrayList<BaseIskambilView> cardList = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeliIskambilView) {
                OwnGommeliIskambilView cardView = (OwnGommeliIskambilView) getChildAt(i);
                if (cardView.getCardType() == BaseIskambilView.SELECTED_CARD) {
                    cardView.setCardType(BaseIskambilView.REMOVED_CARD);
                    cardList.add(cardView);
                }
            }
        }
        Animations.animateRemoveTransitionX(context,
                cardList,
                -BatakApplication.getMetrics(context).widthPixels, this,
                GONE_TRANSITION_DURATION, 2 * GONE_TRANSITION_DELAY);
    }

    private void setClickListenerForOwnCardViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeliIskambilView) {
                OwnGommeliIskambilView cardView = (OwnGommeliIskambilView) getChildAt(i);
                if (cardView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    cardView.setCardType(BaseIskambilView.WILL_SELECTION_CARD);
                    cardView.setOnClickListener(cardView);
                }
            }
        }
    }

    /**
     * Adds the cards put down before play to allDroppedCards and marks every card in that list as
     * dropped.
     */
    private void setDroppedCardsBeforeGameStart() {
        allDroppedCards.addAll(selectedDroppedCards);
        for (int i = 0; i < allDroppedCards.size(); i++) {
            allDroppedCards.get(i).isDroppedCard = true;
        }

    }

    /**
     * Sets the turn field to the seat after the given one, ignoring the field's current value.
     */
    @Override
    public void nextTurn(int turn) {
        turn = (turn + 1) % TOTAL_PLAYER_COUNT;
        this.turn = turn;
    }

    /**
     * Starts play once the contract is settled. It records the cards put down, applies trump to
     * all players and shows its image, enables the human's card clicks, and begins the first move.
     */
    @Override
    protected void setupHandState() {
        setDroppedCardsBeforeGameStart();
        passTrumpCardType();
        ((BatakLevelActivity) context).setTrumpImage(getTrumpCardType());
        enableOwnGommeliClicks();
        startNewMove();
    }

    public ArrayList<Player> getCompetitors() {
        return competitors;
    }

    public Player getMe() {
        return me;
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

    /**
     * Returns the smaller of the human's leads over the two competitors, capped at 1000 by the
     * starting value. For example, with 50 against 30 and 45, it returns 5.
     */
    private int getPointDiffrence() {
        ArrayList<Integer> diffList = new ArrayList<>();
        diffList.add(ownTotalPoint - firstCompTotalPoint);
        diffList.add(ownTotalPoint - secondCompTotalPoint);
        int min = 1000;
        for (int i = 0; i < diffList.size(); i++) {
            if (diffList.get(i) < min) {
                min = diffList.get(i);
            }
        }
        return min;
    }

    /**
     * Counts the competitors with strictly more points than the human, so ties do not lower the
     * human's place.
     */
    private int getPointOrder() {
        ArrayList<Integer> points = new ArrayList<>();
        int own = ownTotalPoint;
        points.add(firstCompTotalPoint);
        points.add(secondCompTotalPoint);
        int count = 0;
        for (int i = 0; i < points.size(); i++) {
            if (own < points.get(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The swap requires exactly four entries here, so the human's selections must add and remove
     * indexes in step.
     */
    public void addNewIndex(int index) {
        selectedCardIndexes.add(index);
    }

    public void addNewSelectedCard(IskambilModel card) {
        selectedDroppedCards.add(card);
    }

    public void removeSelectedCard(IskambilModel card) {
        this.selectedDroppedCards.remove(card);
    }

    public ArrayList<Integer> getSelectedCardIndexes() {
        return selectedCardIndexes;
    }
}
