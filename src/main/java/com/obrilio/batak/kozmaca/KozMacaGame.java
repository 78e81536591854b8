/*
 * Runs one four-player card game in which spades are always trump: it deals the cards, collects
 * one bid from each seat, plays tricks and scores each hand and the whole game. Seat 0 is the
 * human player, held in me, and seats 1 to 3 are computer players, held in competitors at index
 * seat minus 1. A hand runs from startNewHand through nextBid until every seat has bid, then
 * setupHandState and a chain of startNewMove and postDropCard calls until checkHandOver shows a
 * ranking dialog. The dialog listeners start the next hand, repeat the game or quit, and
 * checkGameOver awards points, strikes and achievements once the last hand ends.
 */
package com.obrilio.batak.kozmaca;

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
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class KozMacaGame extends BaseBatakGame {

	private Context context;

	/**
	 * Computer players in seat order; index i holds the player in seat i + 1, so each seat lookup
	 * subtracts 1.
	 */
	private ArrayList<Player> competitors = new ArrayList<>();
	private Player me;

	/**
	 * Starting bid that resetObjects stores for each new hand.
	 */
	public static final int MIN_BID = 0;

	/**
	 * Seat numbers used as turn values; the AI, setPoint and the bid labels all depend on seat 0
	 * being the human player.
	 */
	public static final int OWN_TURN = 0;
	public static final int FIRST_COMP_TURN = 1;
	public static final int SECOND_COMP_TURN = 2;
	public static final int THIRD_COMP_TURN = 3;

	/**
	 * Guards the bid dialog against a second tap; onSelected sets it and clears it again after
	 * HANDLER_LONG_DELAY.
	 */
	private boolean isBidClicked = false;

	public KozMacaGame(Context context) {
		super(context);

		this.context = context;

		startNewHand();
	}

	public KozMacaGame(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		startNewHand();
	}

	public KozMacaGame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		startNewHand();
	}

	/**
	 * Receives the human player's bid, records it on the player, the activity and the arrow
	 * labels, marks the seat as decided and passes the turn to nextBid. A second call before the
	 * delayed reset is ignored, but every call still posts its own reset.
	 */
	private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {

		@Override
		public void onSelected(int bid) {

			isGameResume = true;

			if (!isBidClicked) {
				isBidClicked = true;

				me.setBid(bid);
				setBid(getTurn(), bid);
				arrowsLayout.setBids(getTurn(), String.valueOf(bid));
				me.setDecison(Player.NOT_PASSED);

				nextTurn();
				arrowsLayout.nextArrow(getTurn());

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

	public void clearBids() {

		((BatakActivity) context).clearPointsAndBids();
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

	/**
	 * Counts seats, the human one included, whose decision is still NOT_DECIDED; bidding is over
	 * when this reaches 0.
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
	 * Returns how many computer players have a strictly higher total than the human player: 0
	 * means first place and 3 means last. Ties count as not above, so with totals 40, 40, 30 and
	 * 20 for seats 0 to 3 the result is 0.
	 */
	private int getPointOrder() {

		ArrayList<Integer> playerPoints = new ArrayList<>();

		playerPoints.add(firstCompTotalPoint);
		playerPoints.add(secondCompTotalPoint);
		playerPoints.add(thirdCompTotalPoint);

		int count = 0;

		for (int i = 0; i < playerPoints.size(); i++) {
			if (ownTotalPoint < playerPoints.get(i)) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Advances bidding by one seat. For the human seat it shows the bid dialog and waits for the
	 * listener. For a computer seat it waits twice HANDLER_LONG_DELAY, asks BidSelectionAI for a
	 * bid from that seat's cards, records it, moves the turn and calls itself again, so bidding
	 * runs as a chain of posted callbacks and not as a loop.
	 */
	private void nextBid() {

		if (tryBidIsOver()) {
			return;
		}

		if (getTurn() == OWN_TURN) {
			new BidSelectionLayout(context, onBidSelectedListener, this, -1,
					1).show();
		} else {

			isGameResume = true;
			// The seat is captured before the delay so the callback bids for the seat whose turn
			// it was when it was posted.
			final int bidder = getTurn();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					if (bidder != OWN_TURN) {

						int bid = BidSelectionAI
								.hopeHowManyHandYouCanWin(competitors.get(
										bidder - 1).getCards());

						competitors.get(bidder - 1).setBid(bid);
						setBid(bidder, bid);
						arrowsLayout.setBids(bidder, "" + bid);
						competitors.get(bidder - 1).setDecison(Player.NOT_PASSED);
					}

					nextTurn();
					arrowsLayout.nextArrow(getTurn());

					nextBid();
				}
			}, HANDLER_LONG_DELAY * 2);
		}
	}

	/**
	 * Once no seat is undecided, hides the bid labels, points the arrow at the current turn and
	 * hands off to setupHandState, which starts play. Returns true so nextBid stops.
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

	public void setBid(int turn, int bid) {
		((BatakActivity) context).setBid(turn, bid);
	}

	/**
	 * Scores the finished game once handCount reaches totalhandCount, and returns false otherwise.
	 * Last place resets the win streak and logs a loss. Any other place logs a win and gives
	 * points from the preferred hand count: first place gives half of it, rounded up, times 5, so
	 * 11 hands give (11 + 1) / 2 * 5 = 30; second place gives times 2 and third place times 1.
	 */
	public boolean checkGameOver() {

		if (handCount == totalhandCount) {

			if (closeEvents == 0) {
				FirebaseAnalytics.getInstance(context).logEvent(
						analyticsPrefix + "_play_game_finished", bundle);
			}

			isGameResume = false;

			int point = 0;
			int strike = 0;
			int totalPoint = 0;
			int multipler = 0;

			// pointOrder 3 means all three computer players finished above the human player.
			int pointOrder = getPointOrder();

			if (pointOrder == 3) {
				FirebaseAnalytics.getInstance(context).logEvent("lose", bundle);
				ProfileInfoSharedPreferences.setStrikeCount(context, 0);
				activity
						.incrementPlayerEvent(activity.getString(R.string.lost_event));
			} else {
				FirebaseAnalytics.getInstance(context).logEvent("win", bundle);
				activity
						.incrementPlayerEvent(activity.getString(R.string.won_event));
				multipler = 5;
				if (pointOrder == 0) {
					point = ((Integer.parseInt(PreferencesUtils
							.getPreferredHandCount(context)) + 1) / 2)
							* multipler;

					// Streak bonus: a first place that brings the stored streak to 3 gives 15, to
					// 5 gives 40 and to 10 gives 100 and sets the streak back to 0. Other counts
					// give no bonus.
					int strikeCount = ProfileInfoSharedPreferences
							.getStrikeCount(context);
					strikeCount += 1;
					if (strikeCount == 3) {
						activity
								.unlockAchievement(activity.getString(R.string.strike_3));
						strike = 15;
					} else if (strikeCount == 5) {
						activity
								.unlockAchievement(activity.getString(R.string.strike_5));
						strike = 40;
					} else if (strikeCount == 10) {
						activity
								.unlockAchievement(activity.getString(R.string.strike_10));
						strike = 100;
						strikeCount = 0;
					}

					ProfileInfoSharedPreferences.setStrikeCount(context,
							strikeCount);

					// Daily win tracking by day of year. A win on the day after the last stored
					// day extends the run. A run of 7 days clears the list, unlocks an achievement
					// and counts one more won week, and a fourth week unlocks a second one. A win
					// on the same day changes nothing, and any other gap starts a new run at
					// today.
					if (BatakApplication.appData != null) {
						Calendar cal = Calendar.getInstance();
						int day = cal.get(Calendar.DAY_OF_YEAR);

						ArrayList<Integer> wonDates = BatakApplication.appData.wonDates;

						if (wonDates != null) {

							if (wonDates.size() > 0) {
								int lastWonDay = wonDates
										.get(wonDates.size() - 1);

								if (lastWonDay + 1 == day) {

									wonDates.add(day);

									if (wonDates.size() == 7) {
										wonDates.clear();
										activity
												.unlockAchievement(
														activity.getString(R.string.hastasiyiz_dede),
														100);
										activity
												.revealAchievement(activity
														.getString(R.string.hastasiyiz_dede_2));
										BatakApplication.appData.wonWeekCount = BatakApplication.appData.wonWeekCount + 1;
										if (BatakApplication.appData.wonWeekCount == 4) {
											activity
													.unlockAchievement(
															activity.getString(R.string.hastasiyiz_dede_2),
															500);
										}
									}
								} else if (lastWonDay != day) {
									BatakApplication.appData.wonWeekCount = 0;
									wonDates.clear();
									wonDates.add(day);
								}

							} else {
								wonDates.add(day);
							}

							BatakApplication.appData.wonDates = wonDates;
							AppData.saveAppData(activity);
						}

						// Only today's entry is kept in winCountHashMap: a new day clears the map
						// and starts at 1. A tenth win on one day unlocks an achievement and
						// clears the map.
						if (BatakApplication.appData.winCountHashMap != null) {
							int today = cal.get(Calendar.DAY_OF_YEAR);

							if (BatakApplication.appData.winCountHashMap
									.containsKey(today)) {
								int winCount = BatakApplication.appData.winCountHashMap
										.get(today);
								winCount++;

								if (winCount == 10) {
									activity
											.unlockAchievement(
													activity.getString(R.string.bugun_benim_gunum),
													50);
									BatakApplication.appData.winCountHashMap
											.clear();
								} else {
									BatakApplication.appData.winCountHashMap
											.put(today, winCount);
								}
							} else {
								BatakApplication.appData.winCountHashMap
										.clear();
								BatakApplication.appData.winCountHashMap.put(
										today, 1);
							}
						}

					}

					activity
							.incrementAchievement(
									activity.getString(R.string.batak_benim_isim),
									40);
				} else if (pointOrder == 1) {
					point = ((Integer.parseInt(PreferencesUtils
							.getPreferredHandCount(context)) + 1) / 2) * 2;
					multipler = 2;
					ProfileInfoSharedPreferences.setStrikeCount(context, 0);
				} else {
					point = ((Integer.parseInt(PreferencesUtils
							.getPreferredHandCount(context)) + 1) / 2) * 1;
					multipler = 1;
					ProfileInfoSharedPreferences.setStrikeCount(context, 0);
				}
			}

			// totalPoint is the place points plus the streak bonus; the last-place path leaves
			// both at 0, so nothing is added.
			totalPoint = point + strike;
			if(totalPoint > 0){
				activity.addPlayerPoint(totalPoint);
			}

			activity.revealBonusAchievements();

			// The final ranking dialog is built with all three listeners and the point breakdown.
			// Any exception while showing it is only printed, so the method still returns true.
			try {
				RankingDialog
						.build(context, RankingDialog.FINISH_GAME_TYPE, gameMode, handCount,
								totalhandCount, ownTotalPoint,
								firstCompTotalPoint, secondCompTotalPoint,
								thirdCompTotalPoint, onRepeatGameListener,
								onNextHandGameListener, onQuitGameListener,
								point, strike, totalPoint, multipler).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		}

		return false;
	}

	/**
	 * Runs once droppedCardsCount reaches TOTAL_CARD_COUNT. It adds each seat's hand score to its
	 * running total and unlocks achievements for a positive human score. A negative score sets
	 * bidFailed. If the game is also over, checkGameOver shows its own dialog and this one is
	 * skipped; otherwise the hand ranking dialog offers repeat or next hand.
	 */
	public boolean checkHandOver() {

		if (droppedCardsCount == TOTAL_CARD_COUNT) {

			if (closeEvents == 0) {
				FirebaseAnalytics.getInstance(context).logEvent(
						analyticsPrefix + "_play_hand_finished", bundle);
			}

			ownTotalPoint += me.calculateCompPointForKozMaca();
			firstCompTotalPoint += competitors.get(0)
					.calculateCompPointForKozMaca();
			secondCompTotalPoint += competitors.get(1)
					.calculateCompPointForKozMaca();
			thirdCompTotalPoint += competitors.get(2)
					.calculateCompPointForKozMaca();

			if (me.calculateCompPointForKozMaca() > 0) {
				activity.unlockAchievement(
						activity.getString(R.string.welcome_batak), 2);
				// The bid checks are cumulative: a successful bid of 11 also meets the 10 and 8
				// conditions, so all three blocks run.
				if (me.getBid() >= 11) {
					activity.incrementAchievement(
							activity.getString(R.string.koz_maca_batak_efendisi),
							1000);
				}
				if (me.getBid() >= 10) {
					activity.unlockAchievement(
							activity.getString(R.string.koz_maca_10), 40);
				}
				if (me.getBid() >= 8) {
					activity.unlockAndRevealAchievement(
							activity.getString(R.string.koz_maca_8), activity.getString(R.string.koz_maca_10), 5);
					activity.incrementAchievement(
							activity.getString(R.string.koz_maca_benim_isim),
							160);
				}
			} else if (me.calculateCompPointForKozMaca() < 0) {
				bidFailed = true;
			}

			if (checkGameOver()) {
				return true;
			}

			// The rewarded rate popup is only flagged here, after hand 2; the repeat or next-hand
			// listener shows it.
			if (handCount == 2
					&& !ProfileInfoSharedPreferences
							.getIsRewardedRatePopupPositiveButtonClicked(context)
					&& ProfileInfoSharedPreferences
							.getAppStartCountForRewardedRateApp(context) > 6) {
				showRewardedRatePopup = true;
			}

			try {
				RankingDialog
						.build(context, RankingDialog.FINISH_HAND_TYPE, gameMode, handCount,
								totalhandCount, ownTotalPoint,
								firstCompTotalPoint, secondCompTotalPoint,
								thirdCompTotalPoint, onRepeatGameListener,
								onNextHandGameListener).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		}

		return false;
	}

	/**
	 * Deals in rounds of four: in round i the human player gets card 4i and computer players 1 to
	 * 3 get cards 4i + 1 to 4i + 3. The deck list is then emptied and set to null, so a new list
	 * must be created before the next deal.
	 */
	@Override
	public boolean deliverCardsToPlayers() {

		for (int i = 0; i < cards.size() / 4; i++) {

			me.addCard(cards.get(4 * i));

			for (int j = 0; j < competitors.size(); j++) {
				competitors.get(j).addCard(cards.get((4 * i) + j + 1));
			}
		}

		cards.clear();
		cards = null;

		return me.hasAnyCardBiggerThanTen();
	}

	@Override
	public void passTrumpCardType() {

		me.setTrumpCradType(trumpCardType);

		for (int i = 0; i < competitors.size(); i++) {
			competitors.get(i).setTrumpCradType(trumpCardType);
		}
	}

	/**
	 * Handles a card that has just been played. The view is moved to the child index matching the
	 * number of dropped cards, which keeps played cards stacked in play order. When the trick is
	 * full, BatakRules picks the winner, who gets the trick point and leads the next move after a
	 * delay; otherwise the turn passes on from the seat that played.
	 */
	@Override
	public void postDropCard(BaseIskambilView card, int turn) {

		clearAllSaturation();

		card.setCardType(BaseIskambilView.DROPPED_CARD);

		int cardIndex = indexOfChild(card);
		int droppedCardsCount = getDropCardsCount();

		if (cardIndex > 0) {
			removeViewAt(cardIndex);
			addView(card, droppedCardsCount - 1);
		}

		if (droppedCardsCount == TOTAL_DROPPED_CARD_PER_HAND) {
			final int winner = BatakRules.whoWinsTheHand(trumpCardType,
					getDropCards(), players);
			setPoint(winner);
			animateDroppedCards(winner);
			// Turn -1 matches no seat while the trick animates, so no one can play until the
			// delayed callback gives the turn to the winner.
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

	/**
	 * Resets per-hand state with spades as trump and replaces competitors, players and the deck
	 * with new empty lists. The seats have to be filled again by initializePlayers before cards
	 * are dealt. Errors while clearing the activity's trump image and bids are only printed.
	 */
	@Override
	public void resetObjects() {

		gameMode = KOZ_MACA;
		trumpCardType = IskambilModel.SPADE;
		bid = MIN_BID;
		droppedCardsCount = 0;
		allDroppedCards = new ArrayList<>();
		competitors = new ArrayList<>();
		cards = new ArrayList<>();
		players = new ArrayList<>();

		try {
			((BatakActivity)context).clearTrumpImage();
			clearBids();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Quitting runs the same ad rule as the other dialog buttons, then closes the activity after
	 * 100 ms; any error while closing is ignored.
	 */
	private RankingDialog.OnQuitGameListener onQuitGameListener = new RankingDialog.OnQuitGameListener() {
		@Override
		public void onQuit() {

			int tempHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);

			if(tempHandCount == 0){
				tempHandCount = 2;
			}

			// The ad rule runs on hand parity: a stored value of 0 becomes 2 so the modulo never
			// divides by zero, and with 2 ads fall after hands 1, 3, 5 and so on. adsShownInGame
			// caps how many ads one game can show.
			if (handCount % tempHandCount == 1) {

				if (closeEvents == 0) {
					FirebaseAnalytics.getInstance(context).logEvent(
							analyticsPrefix + "_game_show_ads_1", bundle);
				}

				if (adsShownInGame < ProfileInfoSharedPreferences
						.getAdShowCountInGame(context)) {
					adsShownInGame++;

					if (closeEvents == 0) {
						FirebaseAnalytics.getInstance(context).logEvent(
								analyticsPrefix + "_game_show_ads_2", bundle);
					}

					activity.showMaxAd();
				}
			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						((BaseActivity) context).finish();
					} catch (Exception ex) {
					}
				}
			}, 100);
		}
	};

	/**
	 * Repeat applies the ad rule, shows the rate popup if checkHandOver flagged it, then starts a
	 * new game.
	 */
	private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {
		@Override
		public void onRepeat() {

			int tempHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);

			if(tempHandCount == 0){
				tempHandCount = 2;
			}

			if (handCount % tempHandCount == 1) {

				if (closeEvents == 0) {
					FirebaseAnalytics.getInstance(context).logEvent(
							analyticsPrefix + "_game_show_ads_1", bundle);
				}

				if (adsShownInGame < ProfileInfoSharedPreferences
						.getAdShowCountInGame(context)) {
					adsShownInGame++;

					if (closeEvents == 0) {
						FirebaseAnalytics.getInstance(context).logEvent(
								analyticsPrefix + "_game_show_ads_2", bundle);
					}

					activity.showMaxAd();
				}
			}

			if (showRewardedRatePopup) {
				showRewardedRatePopup = false;
				RateMePopup.showRewarded((BaseActivity) context);
			}

			// Repeat starts a new game, so totals and the hand counter reset and adsShownInGame
			// goes back to 1.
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
	 * Next hand applies the same ad rule and rate popup step as repeat but keeps the running
	 * totals and hand counter, so the scores add up across hands.
	 */
	private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {
		@Override
		public void onNext() {

			int tempHandCount = ProfileInfoSharedPreferences.getAdShowHandCount(context);

			if(tempHandCount == 0){
				tempHandCount = 2;
			}

			if (handCount % tempHandCount == 1) {

				if (closeEvents == 0) {
					FirebaseAnalytics.getInstance(context).logEvent(
							analyticsPrefix + "_game_show_ads_1", bundle);
				}

				if (adsShownInGame < ProfileInfoSharedPreferences
						.getAdShowCountInGame(context)) {
					adsShownInGame++;

					if (closeEvents == 0) {
						FirebaseAnalytics.getInstance(context).logEvent(
								analyticsPrefix + "_game_show_ads_2", bundle);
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
	 * Gives a trick point to the seat that won the trick and shows that seat's updated count in
	 * the activity; seat 0 is the human player and any other seat maps to competitors at index
	 * seat minus 1.
	 */
	public void setPoint(int turn) {

		if (turn == OWN_TURN) {
			me.addPoint();
			((BatakActivity) context).setPoint(turn, me.getCompPoint());
		} else {
			competitors.get(turn - 1).addPoint();
			((BatakActivity) context).setPoint(turn, competitors.get(turn - 1)
					.getCompPoint());
		}
	}

	/**
	 * Starts each move after the base class step. If the hand has just ended, checkHandOver has
	 * already shown a dialog and nothing more happens. Otherwise a computer seat plays through
	 * preDropCard. On the human turn, cards that may not be played are marked, and the first card
	 * is played automatically when auto drop is on.
	 */
	@Override
	public void startNewMove() {

		super.startNewMove();

		boolean isHandOver = checkHandOver();

		if (isHandOver) {
			return;
		}

		arrowsLayout.nextArrow(turn);

		if (getTurn() != OWN_TURN) {
			competitors.get(getTurn() - 1).preDropCard();
		} else {

			setCanNotDropCardsColor(me.getCards());

			if (PreferencesUtils.getPreferredAutoDrop(context)) {
				simulateFirstPlayerDrop();
			}
		}
	}

	/**
	 * Called when bidding ends: after the base setup it shows the trump image and starts the first
	 * move of the hand.
	 */
	@Override
	protected void setupHandState() {
		super.setupHandState();
		((BatakActivity)context).setTrumpImage(getTrumpCardType());
		startNewMove();
	}

	/**
	 * Creates the four seats. players holds them in seat order 0 to 3, which is the list
	 * BatakRules uses to find a trick's winner, and competitors holds only seats 1 to 3.
	 */
	@Override
	public void initializePlayers() {

		me = new Player(context, this, OWN_TURN);
		Player player1 = new Player(context, this, FIRST_COMP_TURN);
		Player player2 = new Player(context, this, SECOND_COMP_TURN);
		Player player3 = new Player(context, this, THIRD_COMP_TURN);

		competitors.add(player1);
		competitors.add(player2);
		competitors.add(player3);

		players.add(me);
		players.add(player1);
		players.add(player2);
		players.add(player3);
	}

	/**
	 * Begins a hand after the base class step. Analytics are logged, and the game-started event is
	 * logged only when handCount is 1. After HANDLER_DELAY the shuffle sound plays and the human
	 * player's cards are shown, and after twice HANDLER_DELAY more bidding starts through nextBid.
	 * Analytics errors are ignored.
	 */
	@Override
	protected void startNewHand() {

		super.startNewHand();

		try {
			Bundle bundle = new Bundle();
			bundle.putString("game", "game");

			if (handCount == 1) {
				FirebaseAnalytics.getInstance(context).logEvent(
						"play_kozmaca_game_started", bundle);
			}

			FirebaseAnalytics.getInstance(context).logEvent(
					"play_kozmaca_hand_started", bundle);
		} catch (Exception ex) {
		}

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

		// The spades-trump tips popup is shown only the first time, because the flag is saved
		// before the popup opens.
		if (!ProfileInfoSharedPreferences.isKozMacaTipsShown(context)) {
			ProfileInfoSharedPreferences.setIsKozMacaTipsShown(context, true);
			activity.showKozMacaPopup();
		}
	}
}
