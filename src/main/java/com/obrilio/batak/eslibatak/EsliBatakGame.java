/*
 * Runs a four-seat partnership batak game on a view: the human seat, a partner, and two computer
 * opponents. The constructor starts a hand; after delays own cards are shown and `nextBid` runs
 * the auction, with the human answering through `BidSelectionLayout` and computer seats answering
 * through `BidSelectionAI`, until `tryBidIsOver` fixes the bidder and trump. `setupHandState` then
 * starts trick play, which loops through `startNewMove` and `postDropCard` until 52 cards are
 * dropped, when `checkHandOver` scores the hand and `checkGameOver` may end the game. Shared state
 * is `bid`, `whoBid`, `dealt`, the current turn and each player's decision value (0 undecided, 1
 * bid, 2 pass).
 */
package com.obrilio.batak.eslibatak;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;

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
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class EsliBatakGame extends BaseBatakGame {

	/**
	 * Seat ids double as turn values; `initializePlayers` adds players in this numeric order, so
	 * on an empty list each player's index equals its turn constant.
	 */
	public static final int OWN_TURN = 0;
	public static final int FIRST_COMP_TURN = 1;
	public static final int PARTNER_TURN = 2;
	public static final int SECOND_COMP_TURN = 3;
	
	private Context context;
	
	private Player me;
	private Player partner;
	private Player firstComp;
	private Player secondComp;



	/**
	 * The auction starts at `MIN_BID` and falls back to it when everyone passes; `MIN_CIZ_BID` is
	 * the bid a ciz choice sets, and reaching it ends the auction at the next `tryBidIsOver`
	 * check.
	 */
	public static final int MIN_BID = 7;
	public static final int MIN_CIZ_BID = 13;
	
	/**
	 * Each constructor stores `context` before `startNewHand`, because that method's analytics
	 * calls and delayed runnables read it.
	 */
	public EsliBatakGame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		startNewHand();
	}
	
	public EsliBatakGame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		startNewHand();
	}

	public EsliBatakGame(Context context) {
		super(context);
		this.context = context;
		startNewHand();
	}
	
	@Override
	public void initializePlayers() {
		me = new Player(context, this, EsliBatakGame.OWN_TURN);
		partner = new Player(context, this, EsliBatakGame.PARTNER_TURN);
		firstComp = new Player(context, this, EsliBatakGame.FIRST_COMP_TURN);
		secondComp = new Player(context, this, EsliBatakGame.SECOND_COMP_TURN);
		
		// Insertion order 0,1,2,3 keeps list positions in step with the turn constants used by
		// `BatakRules` and `nextTurn`.
		players.add(me);
		players.add(firstComp);
		players.add(partner);
		players.add(secondComp);
	}
	
	/**
	 * Guards against repeated taps: only the first call within `HANDLER_LONG_DELAY` acts, and the
	 * flag is cleared by a delayed runnable that every call posts.
	 */
	private boolean isBidClicked = false;
	private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {
		@Override
		public void onSelected(int selectedBid) {
			isGameResume = true;
			if (!isBidClicked) {
				isBidClicked = true;
				// The layout reports 0 for pass, -1 for ciz and otherwise the bid value; decision
				// 1 marks a bidder and 2 a passer.
				if (selectedBid != 0) { // bid
					whoBid = getTurn();
					me.setDecison(1);
					if (selectedBid == -1) { // ciz
						// Setting `dealt` together with bid 13 makes the next `tryBidIsOver` end
						// the auction; because `nextTurn` has already run, `getPreviousTurn` there
						// resolves back to this seat as the bidder.
						dealt = true;
						bid = EsliBatakGame.MIN_CIZ_BID;
						arrowsLayout.setBids(getTurn(), String.valueOf(bid));
					} else { // regular bid
						bid = selectedBid;
						arrowsLayout.setBids(getTurn(), String.valueOf(bid));
					}
				} else {
					arrowsLayout.setBids(getTurn(), context.getString(R.string.pass));
					me.setDecison(2);
				}
				// Advance the seat first, then let `nextBid` check whether the auction ended
				// before asking the next seat.
				nextTurn();
				nextBid();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isBidClicked = false;
				}
			}, HANDLER_LONG_DELAY);
		}
	};
	
	/**
	 * Same double-tap guard as the bid listener, applied to trump selection.
	 */
	private boolean isTrumpCardSelected = false;
	private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {
		@Override
		public void onSelected(int clickedCardType) {
			if (!isTrumpCardSelected) {
				isTrumpCardSelected = true;
				if (PreferencesUtils.getPreferredSoundEffect(context))
					((BaseActivity) context).playShuffingSound();
				if (arrowsLayout != null) {
					arrowsLayout.setLayoutParamsForPartnerArrow();
				}
				// Once the human has won the bid and named trump, the partner's hand is shown. The
				// bidder is set to lead, and trump is stored before `setupHandState` because that
				// method reads `getTrumpCardType` for the trump image and then starts the first
				// move.
				partner.addCardsToScreen();
				setTurn(whoBid);
				setTrumpCardType(clickedCardType);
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
	
	public void setBid(int bidder) {
		((BatakActivity) context).setBid(bidder, bid);
	}
	
	public void clearBids() {
		((BatakActivity) context).clearPointsAndBids();
	}
	
	/**
	 * The delay lets the final bid arrow update before the trump picker opens.
	 */
	public void openTrumpSelectionLayout() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new TrumpSelectLayout(context, EsliBatakGame.this, onTrumpSelectedListener).show();
			}
		}, HANDLER_LONG_DELAY);
	}
	
	@Override
	public void passTrumpCardType() {
		me.setTrumpCradType(trumpCardType);
		partner.setTrumpCradType(trumpCardType);
		firstComp.setTrumpCradType(trumpCardType);
		secondComp.setTrumpCradType(trumpCardType);
	}
	
	/**
	 * Restores per-hand defaults: bid back to `MIN_BID`, `dealt` cleared, and empty card and
	 * player lists. Activity calls are wrapped so a failure there only prints a stack trace and
	 * the reset still completes.
	 */
	@Override
	public void resetObjects() {
		if (arrowsLayout != null)
			arrowsLayout.clearLayoutParamsForPartnerArrow();
		gameMode = 1;
		dealt = false;
		bid = MIN_BID;
		droppedCardsCount = 0;
		allDroppedCards = new ArrayList<>();
		players = new ArrayList<>();
		cards = new ArrayList<IskambilModel>();
		try {
			((BatakActivity) context).clearTrumpImage();
			clearBids();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deliver cards in the order of private variables. Own, Partner, First
	 * opponent, Second opponent. Returns true 
	 * if Own and Partner has any big cards.
	 */
	@Override
	public boolean deliverCardsToPlayers() {
		// Deals round-robin, four cards per pass; with 52 cards each player gets 13. Any remainder
		// beyond a multiple of four is discarded by `clear`. `cards` is left null until
		// `resetObjects` creates a new list. The result is true only when both `me` and `partner`
		// report a card above ten.
		boolean bothHaveBigCard = false;
		for (int i = 0; i < cards.size() / 4; i++) {
			me.addCard(cards.get(4 * i));
			partner.addCard(cards.get(4 * i + 1));
			firstComp.addCard(cards.get(4 * i + 2));
			secondComp.addCard(cards.get(4 * i + 3));
		}
		cards.clear();
		cards = null;
		if (me.hasAnyCardBiggerThanTen() && partner.hasAnyCardBiggerThanTen())
			bothHaveBigCard = true;
		return bothHaveBigCard;
	}

	/**
	 * A trick won by either partner credits both members of that team and refreshes both score
	 * labels, so teammates always carry the same count. A turn outside 0–3 changes nothing.
	 */
	public void setPoint(int playerTurn) {
		if (playerTurn == EsliBatakGame.OWN_TURN || playerTurn == EsliBatakGame.PARTNER_TURN) {
			me.addPoint();
			((BatakActivity) context).setPoint(EsliBatakGame.OWN_TURN, me.getCompPoint());
			partner.addPoint();
			((BatakActivity) context).setPoint(EsliBatakGame.PARTNER_TURN, partner.getCompPoint());
		} else if (playerTurn == EsliBatakGame.FIRST_COMP_TURN || playerTurn == EsliBatakGame.SECOND_COMP_TURN) {
			firstComp.addPoint();
			((BatakActivity) context).setPoint(EsliBatakGame.FIRST_COMP_TURN, firstComp.getCompPoint());
			secondComp.addPoint();
			((BatakActivity) context).setPoint(EsliBatakGame.SECOND_COMP_TURN, secondComp.getCompPoint());
		}
	}
	
	/**
	 * The game-start event is logged only when `handCount` is 1 after the base call; analytics
	 * failures are swallowed. Own cards appear after `HANDLER_LONG_DELAY`, and bidding opens a
	 * further `2 * HANDLER_DELAY` later. The info toast is guarded by a stored flag that is set
	 * before showing, so it appears only while that flag is unset.
	 */
	@Override
	protected void startNewHand() {
		super.startNewHand();
		try {
			Bundle bundle = new Bundle();
			bundle.putString("game", "game");
			if (handCount == 1) {
				FirebaseAnalytics.getInstance(context).logEvent("play_esli_batak_game_started", bundle);
			}
			FirebaseAnalytics.getInstance(context).logEvent("play_esli_batak_hand_started", bundle);
		} catch (Exception e) { }
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				me.addCardsToScreen();
				if (PreferencesUtils.getPreferredSoundEffect(context))
					((BaseActivity) context).playShuffingSound();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						nextBid();
						if (!ProfileInfoSharedPreferences.getIsKozKesilmeliMessageShown(context)) {
							ProfileInfoSharedPreferences.setIsKozKesilmeliMessageShown(context, true);
							BaseActivity.showToast(context, "Ayarlardan koz seçeneklerini değiştirebilirsiniz.", BaseActivity.INFO);
						}
					}
				}, HANDLER_DELAY * 2);
			}
		}, HANDLER_LONG_DELAY);
	}
	
	/**
	 * The game ends after a ciz hand (`dealt`) or when `handCount` reaches `totalhandCount`. If
	 * the human made the ciz bid, the own total is forced to 1000 when `me.calculateCompPoint()`
	 * is positive, and to -1000 when it is zero or negative.
	 */
	public boolean checkGameOver() {
		if (dealt || handCount == totalhandCount) {
			if (closeEvents == 0) {
				FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_game_finished", bundle);
			}
			// game ended
			isGameResume = false;
			int bidScore = 0;
			int strikeCountScore = 0;
			int playerPoint = 0;
			int scoreMultiplier = 0;
			if (dealt && whoBid == myTurn) {
				if (me.calculateCompPoint() > 0)
					ownTotalPoint = 1000;
				else
					ownTotalPoint = -1000;
			}
			// Order 0 means the own total is not below the opponent total, so a tie counts as a
			// win.
			if (getPointOrder() == 0) {
				FirebaseAnalytics.getInstance(context).logEvent("win", bundle);
				activity.incrementPlayerEvent(activity.getString(R.string.won_event));
				// Integer division rounds the hand count up by half, so a preference of "5" gives
				// 5*3=15 and "4" gives 5*2=10.
				bidScore = 5 * (((Integer.parseInt(PreferencesUtils.getPreferredHandCount(context))) + 1) / 2);
				// The stored streak is incremented. Reaching 3, 5 or 10 wins pays 15, 40 or 100
				// points, and the count returns to 0 after 10; for example, a stored 9 becomes 10,
				// pays 100 and stores 0.
				int lastStrikeCount = ProfileInfoSharedPreferences.getStrikeCount(context);
				int strikeCount = lastStrikeCount + 1;
				if (strikeCount == 3) { // 3 win in a row
					activity.unlockAchievement(activity.getString(R.string.strike_3));
					strikeCountScore = 15;
					ProfileInfoSharedPreferences.setStrikeCount(context, strikeCount);
				} else if (strikeCount == 5) { // 5 win in a row
					activity.unlockAchievement(activity.getString(R.string.strike_5));
					strikeCountScore = 40;
					ProfileInfoSharedPreferences.setStrikeCount(context, strikeCount);
				} else if (strikeCount == 10) { // 10 win in a row
					activity.unlockAchievement(activity.getString(R.string.strike_10));
					strikeCountScore = 100;
					ProfileInfoSharedPreferences.setStrikeCount(context, 0);
				} else
					ProfileInfoSharedPreferences.setStrikeCount(context, strikeCount);
				
				// Tracks consecutive winning days by day of year. A win on the day after the last
				// stored day is appended, and seven entries unlock an achievement and count one
				// week; a win on a non-adjacent earlier day restarts the list with today. A second
				// win on the same day leaves the list unchanged.
				if (BatakApplication.appData != null) {
					Calendar calendar = Calendar.getInstance();
					int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
					ArrayList<Integer> wonDatesList = BatakApplication.appData.wonDates;
					if (wonDatesList != null) {
						if (wonDatesList.size() > 0) {
							int lastWonDay = wonDatesList.get(wonDatesList.size() - 1);
							if ((lastWonDay + 1) == dayOfYear) {
								wonDatesList.add(dayOfYear);
								if (wonDatesList.size() == 7) {
									wonDatesList.clear();
									activity.unlockAchievement(activity.getString(R.string.hastasiyiz_dede), 100);
									activity.revealAchievement(activity.getString(R.string.hastasiyiz_dede_2));
									BatakApplication.appData.wonWeekCount++;
									if (BatakApplication.appData.wonWeekCount == 4) {
										activity.unlockAchievement(activity.getString(R.string.hastasiyiz_dede_2), 500);
									}
								}
							} else if (lastWonDay != dayOfYear) {
								BatakApplication.appData.wonWeekCount = 0;
								wonDatesList.clear();
								wonDatesList.add(dayOfYear);
							}
						} else
							wonDatesList.add(dayOfYear);
						BatakApplication.appData.wonDates = wonDatesList;
						AppData.saveAppData(activity);
					}
					// Counts wins per day in a map keyed by day of year. A new day clears the map
					// and starts at 1. The tenth win unlocks the achievement and clears the map,
					// so the next win that day starts again at 1.
					if (BatakApplication.appData.winCountHashMap != null) {
						int today = calendar.get(Calendar.DAY_OF_YEAR);
						if (BatakApplication.appData.winCountHashMap.containsKey(today)) {
							int wonCount = BatakApplication.appData.winCountHashMap.get(today);
							wonCount++;
							if (wonCount == 10) {
								activity.unlockAchievement(activity.getString(R.string.bugun_benim_gunum), 50);
								BatakApplication.appData.winCountHashMap.clear();
							} else
								BatakApplication.appData.winCountHashMap.put(today, wonCount);
						} else {
							BatakApplication.appData.winCountHashMap.clear();
							BatakApplication.appData.winCountHashMap.put(today, 1);
						}
					}
				}
				
				activity.incrementAchievement(activity.getString(R.string.batak_benim_isim), 40);
				
				scoreMultiplier = 5;
				
				// Only a win adds player points, and only when bid and streak scores are positive;
				// `scoreMultiplier` stays 0 on a loss.
				playerPoint = bidScore + strikeCountScore;
				if (playerPoint > 0)
					activity.addPlayerPoint(playerPoint);
			} else {
				FirebaseAnalytics.getInstance(context).logEvent("lose", bundle);
				ProfileInfoSharedPreferences.setStrikeCount(context, 0); // reset
																			// to
																			// zero
				activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
			}
			
			activity.revealBonusAchievements();
			
			// This achievement needs at least four made bids this game and no failed bid; only
			// `madeBidCount` is cleared here.
			if (!bidFailed && madeBidCount >= 4)
				activity.unlockAchievement(activity.getString(R.string.ihale_benim_isim), 20);
			madeBidCount = 0;
			
			// This overload also takes the quit listener and the score breakdown for display.
			try {
				RankingDialog.build(context, 
					1, 
					gameMode, 
					handCount, 
					totalhandCount, 
					ownTotalPoint, 
					firstCompTotalPoint, 
					0, // second computer point
					0, // third computer point
					onRepeatGameListener, 
					onNextHandGameListener,
					onQuitGameListener,
					bidScore,
					strikeCountScore,
					playerPoint,
					scoreMultiplier).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	public boolean checkHandOver() {
		// 52 dropped cards means all 13 tricks of the four hands have been played.
		if (droppedCardsCount == 52) {
			if (closeEvents == 0) {
				FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_play_hand_finished", bundle);
			}
			// Each team's hand score is read from one member, since `setPoint` credits both
			// members equally. Which member is read depends on `whoBid`: the partner is read when
			// the partner bid, and `secondComp` when that seat bid.
			switch (whoBid) {
				case OWN_TURN:
					ownTotalPoint += me.calculateCompPoint();
					firstCompTotalPoint += firstComp.calculateCompPoint();
					break;
				case FIRST_COMP_TURN:
					ownTotalPoint += me.calculateCompPoint();
					firstCompTotalPoint += firstComp.calculateCompPoint();
					break;
				case PARTNER_TURN:
					ownTotalPoint += partner.calculateCompPoint();
					firstCompTotalPoint += firstComp.calculateCompPoint();
					break;
				case SECOND_COMP_TURN:
					ownTotalPoint += me.calculateCompPoint();
					firstCompTotalPoint += secondComp.calculateCompPoint();
					break;
			}
			
			// if bid is won by myself..
			if (whoBid == myTurn && me.calculateCompPoint() > 0) {
				madeBidCount++;
				activity.unlockAchievement(activity.getString(R.string.welcome_batak), 2);
				if (bid >= 13) {
					activity.unlockAchievement(activity.getString(R.string.esli_batak_13), 100);
				}
				if (bid >= 12) {
					activity.unlockAndRevealAchievement(activity.getString(R.string.esli_batak_12), 
						activity.getString(R.string.esli_batak_13), 40);
					activity.incrementAchievement(activity.getString(R.string.esli_batak_efendisi), 400);
				}
				if (bid >= 11) {
					activity.unlockAndRevealAchievement(activity.getString(R.string.esli_batak_11),
						activity.getString(R.string.esli_batak_12), 10);
					activity.incrementAchievement(activity.getString(R.string.esli_batak_benim_isim), 100);
				}
				if (bid >= 10) {
					activity.unlockAndRevealAchievement(activity.getString(R.string.esli_batak_10),
						activity.getString(R.string.esli_batak_11), 5);
				}
			} else if (whoBid == myTurn && me.calculateCompPoint() < 0) {
				bidFailed = true;
			}
			
			// `checkGameOver` shows its own final dialog, so the per-hand dialog below is skipped.
			if (checkGameOver()) {
				return true;
			}
			// The flag is consumed by `onNext` or `onRepeat`, which show the popup before the next
			// hand.
			if (handCount == 2 && 
					!ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context) && 
					ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context) > 6) {
				showRewardedRatePopup = true;
			}
			try {
				RankingDialog.build(context, 
					0, 
					gameMode, 
					handCount, 
					totalhandCount, 
					ownTotalPoint, 
					firstCompTotalPoint, 
					0, // second computer point - not used in esli batak
					0, // third computer point - not used in esli batak
					onRepeatGameListener, 
					onNextHandGameListener).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Advances past seats whose decision is 2 until the current seat has not passed. `nextBid`
	 * calls `tryBidIsOver` first, which stops the auction at four passes, so this loop always
	 * finds a seat that has not passed.
	 */
	private void jumpThePassedPlayers() {
		boolean jump = true;
		while (jump) {
			jump = false;
			if (getTurn() == EsliBatakGame.OWN_TURN && me.getDecison() == 2) {
				nextTurn();
				jump = true;
			} else if (getTurn() == EsliBatakGame.PARTNER_TURN && partner.getDecison() == 2) {
				nextTurn();
				jump = true;
			} else if (getTurn() == EsliBatakGame.FIRST_COMP_TURN && firstComp.getDecison() == 2) {
				nextTurn();
				jump = true;
			} else if (getTurn() == EsliBatakGame.SECOND_COMP_TURN && secondComp.getDecison() == 2) {
				nextTurn();
				jump = true;
			}
		}
		arrowsLayout.nextArrow(getTurn());
	}
	
	/**
	 * Only the opponent team total is compared, so the result is 0 or 1, and an equal total yields
	 * 0.
	 */
	private int getPointOrder() {
			ArrayList<Integer> playersPoint = new ArrayList<Integer>();
			int ownPoint = ownTotalPoint;
			playersPoint.add(firstCompTotalPoint);
			
			int order = 0;
			
			for (int i = 0; i < playersPoint.size(); i++) {
				if (ownPoint < playersPoint.get(i))
					order++;
			}
			return order;
	}
	
	/**
	 * Ads are considered when `handCount % n == 1`, with `n` defaulting to 2 when the stored value
	 * is 0; for example, with `n` = 2 that is hands 1, 3 and 5. The per-game cap then decides
	 * whether one is actually shown. Afterwards all totals and the hand count are reset before a
	 * fresh hand starts.
	 */
	private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
		@Override
			public void onRepeat() {
				int showAdHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
				if (showAdHandCount == 0)
					showAdHandCount = 2;
				if (handCount % showAdHandCount == 1)
				 {
					if (closeEvents == 0) {
						FirebaseAnalytics.getInstance(context).logEvent(analyticsPrefix + "_game_show_ads_1", bundle);
					}
					// adsShownInGame limits ads per game. A repeated game sets it back to 1.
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
				adsShownInGame = 1;
				handCount = 0;
				ownTotalPoint = 0;
				firstCompTotalPoint = 0;
				startNewHand();
			}
	};
	
	/**
	 * Applies the same ad check as `onRepeat`, then closes the activity after 100 ms; any
	 * exception from `finish` is ignored.
	 */
	private RankingDialog.OnQuitGameListener onQuitGameListener = new RankingDialog.OnQuitGameListener() {
		@Override
		public void onQuit() {
			int showAdHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
			if (showAdHandCount == 0)
				showAdHandCount = 2;
			if (handCount % showAdHandCount == 1)
			 {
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
	 * Applies the same ad and rate-popup handling as `onRepeat`, but keeps the totals and hand
	 * count so the game continues.
	 */
	private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
		@Override
		public void onNext() {
			int showAdHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);
			if (showAdHandCount == 0)
				showAdHandCount = 2;
			if (handCount % showAdHandCount == 1)
			 {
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
	 * Any value other than 1, 2 or 3 returns me.
	 */
	public Player getPlayer(int turn) {
		switch (turn) {
			case FIRST_COMP_TURN: return firstComp;
			case PARTNER_TURN: return partner;
			case SECOND_COMP_TURN: return secondComp;
			default: return me;
		}
	}

	public Player getFirstComp() {
		return firstComp;
	}
	
	public Player getMe() {
		return me;
	}
	
	public Player getPartner() {
		return partner;
	}
	
	public Player getSecondComp() {
		return secondComp;
	}
	
	/**
	 * These setters replace only the field; the `players` list passed to `BatakRules` keeps the
	 * earlier objects.
	 */
	public void setFirstComp(Player firstComp) {
		this.firstComp = firstComp;
	}
	
	/**
	 * `resetObjects` overwrites this value with 1.
	 */
	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}
	
	public void setMe(Player me) {
		this.me = me;
	}
	
	public void setPartner(Player partner) {
		this.partner = partner;
	}
	
	public void setSecondComp(Player secondComp) {
		this.secondComp = secondComp;
	}
	
	/**
	 * Hands the move to the computer logic of the current seat; a turn of -1, used between tricks,
	 * matches no case and does nothing.
	 */
	private void startDroppingCard() {
		switch (getTurn()) {
		case OWN_TURN:
			me.preDropCard();
			break;
		case FIRST_COMP_TURN:
			firstComp.preDropCard();
			break;
		case PARTNER_TURN:
			partner.preDropCard();
			break;
		case SECOND_COMP_TURN:
			secondComp.preDropCard();
			break;
		}
	}
	
	/**
	 * Runs after trump is fixed: it shows the trump image, then starts the first move with the
	 * bidder on turn.
	 */
	@Override
	protected void setupHandState() {
		super.setupHandState();
		((BatakActivity) context).setTrumpImage(getTrumpCardType());
		startNewMove();
	}
	
	/**
	 * Decision 0 marks a seat that has neither bid nor passed yet.
	 */
	private int findNotDecisionCount() {
		int notDecisionCount = 0;
		if (firstComp.getDecison() == 0)
			notDecisionCount++;
		if (secondComp.getDecison() == 0)
			notDecisionCount++;
		if (me.getDecison() == 0)
			notDecisionCount++;
		if (partner.getDecison() == 0)
			notDecisionCount++;
		return notDecisionCount;
	}
	
	private int findPassCount() {
		int passCount = 0;
		if (firstComp.getDecison() == 2)
			passCount++;
		if (secondComp.getDecison() == 2)
			passCount++;
		if (me.getDecison() == 2)
			passCount++;
		if (partner.getDecison() == 2)
			passCount++;
		return passCount;
	}
	
	private void setDecision(int decision) {
		switch (getTurn()) {
		case OWN_TURN:
			me.setDecison(decision);
			break;
		case FIRST_COMP_TURN:
			firstComp.setDecison(decision);
			break;
		case PARTNER_TURN:
			partner.setDecison(decision);
			break;
		case SECOND_COMP_TURN:
			secondComp.setDecison(decision);
			break;
		}
	}
	
	/**
	 * The human seat returns 0 because its bid comes from the layout. The partner's estimate is
	 * told whether the human has bid (decision 1), while the opponents always receive false.
	 * `nextBid` accepts the result only if it exceeds the current bid.
	 */
	private int getNewBid() {
		int newBid = 0;
		switch (getTurn()) {
		case OWN_TURN:
			break;
		case FIRST_COMP_TURN:
			newBid = BidSelectionAI.
				hopeHowManyHandYouCanWin(FIRST_COMP_TURN, false, bid, firstComp.getCards());
			break;
		case PARTNER_TURN:
			newBid = BidSelectionAI.hopeHowManyHandYouCanWin(PARTNER_TURN,
				me.getDecison() == 1 ? true : false, bid, partner.getCards());
			break;
		case SECOND_COMP_TURN:
			newBid = BidSelectionAI.hopeHowManyHandYouCanWin(SECOND_COMP_TURN, 
				false, bid, secondComp.getCards());
			break;
		default: break;
		}
		return newBid;
	}
	
	/**
	 * Called after `setTurn(whoBid)`, so a computer bidder's trump becomes the suit in which it
	 * holds the most cards.
	 */
	private int getCompetitorTrump() {
		int competitor_trump = 0;
		switch (getTurn()) {
		case OWN_TURN:
			break;
		case FIRST_COMP_TURN:
			competitor_trump = BidSelectionAI.
				getTypeWhichIsMaxCount(BidSelectionAI
				.cardCountsInOneCardType(firstComp.getCards()));
			break;
		case PARTNER_TURN:
			competitor_trump = BidSelectionAI.
				getTypeWhichIsMaxCount(BidSelectionAI
				.cardCountsInOneCardType(partner.getCards()));
			break;
		case SECOND_COMP_TURN:
			competitor_trump = BidSelectionAI.
				getTypeWhichIsMaxCount(BidSelectionAI
				.cardCountsInOneCardType(secondComp.getCards()));
			break;
		default: break;
		}
		return competitor_trump;
	}
	
	/**
	 * Continues the auction one seat at a time. The human seat opens the bid layout with the
	 * current bid; a computer seat decides after `HANDLER_LONG_DELAY * 2` and calls back here,
	 * forming a delayed loop that runs until `tryBidIsOver` returns true.
	 */
	private void nextBid() {
		if (tryBidIsOver())
			return;
		jumpThePassedPlayers();
		if (getTurn() == OWN_TURN) { // start own bid
			new BidSelectionLayout(context, onBidSelectedListener, this, bid, 0).show();
		} else {
			isGameResume = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int newBid = getNewBid();
					if (newBid > bid) {
						bid = newBid;
						whoBid = getTurn();
						arrowsLayout.setBids(getTurn(), String.valueOf(bid));
						setDecision(1);
					} else {
						arrowsLayout.setBids(getTurn(), context.getString(R.string.pass));
						setDecision(2);
					}
					nextTurn();
					nextBid();
				}
			}, HANDLER_LONG_DELAY * 2);
		}
	}
	
	/**
	 * Three outcomes are possible. On a ciz, the bidder is the seat before the current one. On
	 * four passes, or when `dealt` is set, the current seat takes the contract at `MIN_BID`. With
	 * three passes and no undecided seat, `whoBid` stays with the last raiser: if the human bids 8
	 * and the others pass, the human bids 8. The ciz case is checked first because ciz also sets
	 * `dealt`.
	 */
	private boolean tryBidIsOver() {
		// bidding also ends once three players passed and nobody is left undecided
		if (bid == MIN_CIZ_BID || findPassCount() == 4 || dealt
				|| (findPassCount() == 3 && findNotDecisionCount() == 0)) {
			if (bid == MIN_CIZ_BID) {
				whoBid = getPreviousTurn(getTurn());
				bid = MIN_CIZ_BID;
			} else if (findPassCount() == 4 || dealt) {
				whoBid = getTurn();
				bid = MIN_BID;
			}
			setBid(whoBid);
			setTurn(whoBid);
			arrowsLayout.goneBidTexts();
			arrowsLayout.nextArrow(whoBid);
			switch (whoBid) {
			case EsliBatakGame.OWN_TURN:
				openTrumpSelectionLayout();
				break;
			case EsliBatakGame.PARTNER_TURN:
				if (!ProfileInfoSharedPreferences.getIsEsEliOynaMessageShown(context)
						&& !PreferencesUtils.getPreferredEsEliOyna(context)) {
					ProfileInfoSharedPreferences.setIsEsEliOynaMessageShown(context, true);
					BaseActivity.showToast(context, "Artık eşinizin elini oynayabilirsiniz, ayarlardan Eşinizin Elini Oyna'yı aktif yapın!", BaseActivity.INFO);
				}
				// With the partner-play preference off, the human's cards are locked and the
				// partner plays by computer; with it on, the partner's cards are shown for the
				// human to play.
				if (!PreferencesUtils.getPreferredEsEliOyna(context))
					disableOwnCardClicks();
				else {
					if (arrowsLayout != null) {
						arrowsLayout.setLayoutParamsForPartnerArrow();
					}
					partner.addCardsToScreen();
				}
				setTrumpCardType(getCompetitorTrump());
				setupHandState();
				break;
			case EsliBatakGame.FIRST_COMP_TURN:
				// When an opponent wins the bid, the other opponent's hand is put on screen.
				secondComp.addCardsToScreen();
				setTrumpCardType(getCompetitorTrump());
				setupHandState();
				break;
			case EsliBatakGame.SECOND_COMP_TURN:
				firstComp.addCardsToScreen();
				setTrumpCardType(getCompetitorTrump());
				setupHandState();
				break;
			}
			return true;
		} else
			return false;
	}
	
	/**
	 * After the base call and the hand-over check, each seat either plays by computer via
	 * `startDroppingCard`, or has its unplayable cards marked for the human and optionally
	 * auto-dropped. The human controls the partner seat only when the human won the bid, or when
	 * the partner won it with the partner-play preference on.
	 */
	@Override
	public void startNewMove() {
		super.startNewMove();
		if (checkHandOver())
			return;
		arrowsLayout.nextArrow(turn);
		if (whoBid == EsliBatakGame.OWN_TURN) {
			if (getTurn() == EsliBatakGame.FIRST_COMP_TURN || 
				getTurn() == EsliBatakGame.SECOND_COMP_TURN) {
				startDroppingCard();
			} else if (getTurn() == EsliBatakGame.OWN_TURN) {
				setCanNotDropCardsColor(me.getCards());
				if (PreferencesUtils.getPreferredAutoDrop(context)) 
					simulateFirstPlayerDrop();
			} else if (getTurn() == EsliBatakGame.PARTNER_TURN) {
				setCanNotDropCardsColor(partner.getCards());
				if (PreferencesUtils.getPreferredAutoDrop(context))
					simulatePlayerDrop(partner);
			}
		} else if (whoBid == EsliBatakGame.PARTNER_TURN) {
			if (PreferencesUtils.getPreferredEsEliOyna(context)) {
				if (getTurn() == EsliBatakGame.FIRST_COMP_TURN || 
						getTurn() == EsliBatakGame.SECOND_COMP_TURN) {
					startDroppingCard();
				} else if (getTurn() == EsliBatakGame.OWN_TURN) {
					setCanNotDropCardsColor(me.getCards());
					if (PreferencesUtils.getPreferredAutoDrop(context)) 
						simulateFirstPlayerDrop();
				} else if (getTurn() == EsliBatakGame.PARTNER_TURN) {
					setCanNotDropCardsColor(partner.getCards());
					if (PreferencesUtils.getPreferredAutoDrop(context)) 
						simulatePlayerDrop(partner);
				}
			} else
				startDroppingCard();
		} else if (whoBid == EsliBatakGame.FIRST_COMP_TURN || 
			whoBid == EsliBatakGame.SECOND_COMP_TURN) {
			if (getTurn() != EsliBatakGame.OWN_TURN)
				startDroppingCard();
			else {
				setCanNotDropCardsColor(me.getCards());
				if (PreferencesUtils.getPreferredAutoDrop(context))
					simulateFirstPlayerDrop();
			}
		}
	}

	/**
	 * After the fourth card the trick winner is found, its team is credited and the cards are
	 * animated. The turn is set to -1 during the delay so no seat acts, then the winner leads the
	 * next trick. Otherwise play moves on from the seat that just dropped.
	 */
	@Override
	public void postDropCard(BaseIskambilView dropCard, int playerTurn) {
		clearAllSaturation();
		if (getDropCardsCount() == 4) {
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
			nextTurn(playerTurn);
			startNewMove();
		}
	}

}
