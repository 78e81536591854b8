/*
 * Hosts one card game session. onCreate reads the game mode and player stats from the launching
 * intent's extras and picks a layout. It then wires the views, creates banner and interstitial
 * ads, assigns random competitor avatars and builds the game view. That game view calls back
 * through setBid, setPoint, setPreviousPoint, setTrumpImage and clearPointsAndBids, where player 0
 * is the user and 1 to 3 are competitors. Funnel events such as game_open and the ad request, load
 * and show events are logged only while closeEvents is zero. Leaving goes through finish, which
 * shows a ready interstitial if none was shown yet and records a loss when a game is still
 * running.
 */
package com.obrilio.batak;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseGameActivity;
import com.obrilio.batak.batak.BatakGame;
import com.obrilio.batak.components.RankingLayout;
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.gommeli.Gommeli358BatakGame;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.kozmaca.KozMacaGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.utils.OvalTransform;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BatakActivity extends BaseGameActivity implements View.OnClickListener {

	/**
	 * Request codes for activities started for a result; onActivityResult reacts only to
	 * FROM_APP_RATE.
	 */
	public final static int FROM_SETTINGS = 0;
	public final static int FROM_APP_RATE = 1;

	/**
	 * Current game view, replaced by setGame; its concrete class decides which label row player 2
	 * maps to in the setBid, setPoint and setPreviousPoint methods.
	 */
	private BaseBatakGame batakGame;
	private ImageView ownImageIV, secondCompetitorImageIV, thirdCompetitorImageIV, firstCompetitorImageIV, trumpImg, rankingImg;
	private ImageView volumeImg, vibrateImg;
	private LinearLayout.LayoutParams params;
	private LinearLayout gameContainerLL;
	private FrameLayout bannerAdContainer, rankingLayoutFL, secondCompetitorFL;
	private TextView ownPointTV, secondCompetitorPointTV, thirdCompetitorPointTV, firstCompetitorPointTV;
	private TextView ownNameTV, secondCompetitorNameTV, thirdCompetitorNameTV, firstCompetitorNameTV, ownTotalPointTV,
			firstCompetitorTotalPointTV, secondCompetitorTotalPointTV, thirdCompetitorTotalPointTV;
	private RankingLayout rankingLayout;
	/**
	 * Taken from the "gameMode" extra, staying 0 when the intent has no extras, and matched
	 * against the BaseBatakGame mode constants.
	 */
	private int gameMode = 0;

	public static final String TAG = "BatakActivity";

	/**
	 * Shared parameter bundle holding a single "game" entry, attached to every funnel event this
	 * activity logs.
	 */
	private Bundle bundleGame;
	/**
	 * Read once in onCreate from preferences; any nonzero value suppresses the funnel events.
	 */
	private int closeEvents;
	/**
	 * Count of consecutive failed interstitial loads, reset to 0 on a successful load and used to
	 * size the retry delay.
	 */
	private int retryAttempt;

	/**
	 * Needs bannerAdContainer, so setViews must run first; the banner is sized, attached to the
	 * container and only then asked to load.
	 */
	private void createBannerAd() {
		// Create a Banner Ad.
		adView = new MaxAdView(getString(R.string.applovin_banner_ad_id), this);

		// Each paid banner impression is logged twice, as ad_impression and paid_ad_impression,
		// with the same bundle; any exception while building it is only printed, so analytics
		// cannot break the ad callback.
		adView.setRevenueListener(new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(@NonNull MaxAd ad) {
				if(ad != null){
					try {
						FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(BatakActivity.this);
						Bundle impressionParameters = new Bundle();
						impressionParameters.putString("ad_platform", "MAX");
						impressionParameters.putString("ad_source", ad.getNetworkName());
						impressionParameters.putString("ad_format", ad.getFormat().getLabel());
						impressionParameters.putString("ad_unit_name", "Batak_Banner_Ad");
						impressionParameters.putDouble("value", ad.getRevenue());
						impressionParameters.putString("currency", "USD");
						impressionParameters.putString("location_id", AppLovinSdk.getInstance(BatakActivity.this).getConfiguration().getCountryCode());
						mFirebaseAnalytics.logEvent("ad_impression", impressionParameters);
						mFirebaseAnalytics.logEvent("paid_ad_impression", impressionParameters);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});

		int width = ViewGroup.LayoutParams.MATCH_PARENT; // Stretch to the width of the screen

		// The adaptive banner height comes in dp and is converted to pixels for this device before
		// being used as the fixed layout height.
		int heightPx = AppLovinSdkUtils.dpToPx(this, MaxAdFormat.BANNER.getAdaptiveSize(this).getHeight());

		adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
		adView.setExtraParameter("adaptive_banner", "true");
		adView.setLocalExtraParameter("adaptive_banner_width", 400);
		adView.getAdFormat().getAdaptiveSize(400, this).getHeight();

		// Add MAX ad to the parent.
		bannerAdContainer.addView(adView);

		// Load the ad.
		adView.loadAd();
	}

	/**
	 * Does nothing unless setAds has created interstitialAd; it starts a load and attaches the
	 * load and revenue listeners, and every exception is only printed.
	 */
	private void requestNewMaxInterstitial() {
		try {
			if (interstitialAd != null) {

				if (closeEvents == 0) {
					FirebaseAnalytics.getInstance(this).logEvent(hasInternetState + "_game_request_ads_2", bundleGame);
				}
				interstitialAd.loadAd();
				interstitialAd.setListener(new MaxAdListener() {
					@Override
					public void onAdLoaded(MaxAd maxAd) {
						// A successful load clears the failure count so the next failure starts
						// again at the shortest delay.
						Log.d("MAX ADS", "onAdLoaded");
						retryAttempt = 0;
						if (closeEvents == 0) {
							FirebaseAnalytics.getInstance(BatakActivity.this).logEvent(hasInternetState + "_game_load_ads",
									bundleGame);
						}
					}

					public void onAdDisplayed(MaxAd maxAd) {
						Log.d("MAX ADS", "onAdDisplayed");
					}

					public void onAdHidden(MaxAd maxAd) {

					}

					public void onAdClicked(MaxAd maxAd) { }

					@Override
					public void onAdLoadFailed(String adUnitId, MaxError maxError) {
						if (maxError != null){
							Log.d("MAX ADS", "onAdLoadFailed " + maxError.getCode());
						}

						if (closeEvents == 0) {
							FirebaseAnalytics.getInstance(BatakActivity.this).logEvent(hasInternetState + "_game_fail_load_ads",
									bundleGame);
						}
						// Each failure grows the delay: attempts 1, 2 and 3 wait 2, 4 and 8
						// seconds, and attempt 6 or later waits the 64 second cap.
						retryAttempt++;
						// Exponential backoff, capped at 2^6 seconds
						long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

						// The retry reuses the same listener, so another failure schedules the
						// next, longer delay.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								interstitialAd.loadAd();
							}
						}, delayMillis);
					}

					@Override
					public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) { }
				});

				// Same paid impression logging as the banner, told apart only by the ad_unit_name
				// value.
				interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
					@Override
					public void onAdRevenuePaid(MaxAd ad) {
						if(ad != null){
							try {
								FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(BatakActivity.this);
								Bundle impressionParameters = new Bundle();
								impressionParameters.putString("ad_platform", "MAX");
								impressionParameters.putString("ad_source", ad.getNetworkName());
								impressionParameters.putString("ad_format", ad.getFormat().getLabel());
								impressionParameters.putString("ad_unit_name", "Batak_FullScreen_Ad");
								impressionParameters.putDouble("value", ad.getRevenue());
								impressionParameters.putString("currency", "USD");
								impressionParameters.putString("location_id", AppLovinSdk.getInstance(BatakActivity.this).getConfiguration().getCountryCode());
								mFirebaseAnalytics.logEvent("ad_impression", impressionParameters);
								mFirebaseAnalytics.logEvent("paid_ad_impression", impressionParameters);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				});
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Only creates the interstitial; its loading starts when loadAds runs, while the banner begins
	 * loading at once.
	 */
	private void setAds() {
		interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_fullscreen_ad_id), this);
		createBannerAd();
	}

	/**
	 * Rebuilds the game from scratch: the second competitor row is shown by default and hidden
	 * again for both Gommeli modes, then a fresh RankingLayout is built for the new game's mode.
	 */
	private void setGame() {
		setThirdPlayerVisibilty(View.VISIBLE);
		gameContainerLL.removeAllViews();
		if (gameMode == BaseBatakGame.SINGLE_MODE){
			batakGame = new BatakGame(BatakActivity.this);
		}else if (gameMode == BaseBatakGame.ESLI_MODE){
			batakGame = new EsliBatakGame(BatakActivity.this);
		}else if (gameMode == BaseBatakGame.KOZ_MACA){
			batakGame = new KozMacaGame(BatakActivity.this);
		}else if (gameMode == BaseBatakGame.GOMMELI_MODE){
			setThirdPlayerVisibilty(View.GONE);
			batakGame = new GommeliBatakGame(BatakActivity.this);
		}else if (gameMode == BaseBatakGame.GOMMELI_358_MODE){
			setThirdPlayerVisibilty(View.GONE);
			batakGame = new Gommeli358BatakGame(BatakActivity.this);
		}
		gameContainerLL.addView(batakGame, params);
		rankingLayoutFL.removeAllViews();
		rankingLayout = new RankingLayout(this, rankingLayoutFL, batakGame.getGameMode());
	}

	/**
	 * Draws three distinct avatar indices, never the user's own, so avatarIds needs at least four
	 * entries.
	 */
	private void setPlayerAvatarsAndNames() {

		List<Integer> avatars = new ArrayList<>();

		for (int i = 0; i < avatarIds.length; i++) {
			avatars.add(i);
		}

		// Exclude the player's own avatar from the competitors
		avatars.remove(ProfileInfoSharedPreferences.getAvatarIndex(this));

		// Example: with 10 avatars and user index 3 the list is 0,1,2,4,...,9; nextInt(9) giving 3
		// picks avatar 4, which is then removed so later draws cannot repeat it.
		int random = new Random().nextInt(avatars.size());
		int avatarIndex = avatars.get(random);
		avatars.remove(random);

		try {
			Picasso.get().load(avatarIds[avatarIndex]).transform(new OvalTransform()).into(firstCompetitorImageIV);
		}catch(Exception e){
			e.printStackTrace();
		}
		firstCompetitorNameTV.setText(avatarNames[avatarIndex]);
		// The picked avatar and name are saved, so the next launch shows them briefly in setViews
		// before this method replaces them.
		PreferencesUtils.setPreferredFirstCompAvatar(this, avatarIndex);
		PreferencesUtils.setPreferredFirstCompName(this, avatarNames[avatarIndex]);

		random = new Random().nextInt(avatars.size());
		avatarIndex = avatars.get(random);
		avatars.remove(random);

		try {
			Picasso.get().load(avatarIds[avatarIndex]).transform(new OvalTransform()).into(secondCompetitorImageIV);
		}catch(Exception e){
			e.printStackTrace();
		}
		secondCompetitorNameTV.setText(avatarNames[avatarIndex]);
		PreferencesUtils.setPreferredSecondCompAvatar(this, avatarIndex);
		PreferencesUtils.setPreferredSecondCompName(this, avatarNames[avatarIndex]);

		random = new Random().nextInt(avatars.size());
		avatarIndex = avatars.get(random);
		avatars.remove(random);

		try {
			Picasso.get().load(avatarIds[avatarIndex]).transform(new OvalTransform()).into(thirdCompetitorImageIV);
		}catch(Exception e){
			e.printStackTrace();
		}
		thirdCompetitorNameTV.setText(avatarNames[avatarIndex]);
		PreferencesUtils.setPreferredThirdCompAvatar(this, avatarIndex);
		PreferencesUtils.setPreferredThirdCompName(this, avatarNames[avatarIndex]);
	}

	/**
	 * Despite its name, toggles the second competitor's name, point, bid and avatar views
	 * together.
	 */
	private void setThirdPlayerVisibilty(int visibility) {
		secondCompetitorNameTV.setVisibility(visibility);
		secondCompetitorPointTV.setVisibility(visibility);
		secondCompetitorTotalPointTV.setVisibility(visibility);
		secondCompetitorFL.setVisibility(visibility);
	}

	/**
	 * Must run before setAds, setPlayerAvatarsAndNames and setGame, which all use the views found
	 * here.
	 */
	private void setViews() {

		ownImageIV = (ImageView) findViewById(R.id.ownImageIV);

        String urlImage = ProfileInfoSharedPreferences.getProfileImageUrl(this);
		try {
			// Falls back to the stored avatar when the user is not logged in or has no profile
			// image URL; Picasso errors are only printed.
			if (!ProfileInfoSharedPreferences.isLogin(this) || urlImage == null || urlImage.equals("")){
				Picasso.get().load(avatarIds[ProfileInfoSharedPreferences.getAvatarIndex(this)])
						.transform(new OvalTransform()).into(ownImageIV);
			}else{
				Picasso.get().load(urlImage).transform(new OvalTransform()).into(ownImageIV);
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		secondCompetitorImageIV = (ImageView) findViewById(R.id.secondCompetitorImageIV);
		thirdCompetitorImageIV = (ImageView) findViewById(R.id.thirdCompetitorImageIV);
		firstCompetitorImageIV = (ImageView) findViewById(R.id.firstCompetitorImageIV);

		bannerAdContainer = (FrameLayout) findViewById(R.id.bannerAdContainer);
		rankingLayoutFL = (FrameLayout) findViewById(R.id.rankingLayoutFL);
		gameContainerLL = (LinearLayout) findViewById(R.id.gameContainerLL);
		secondCompetitorFL = (FrameLayout) findViewById(R.id.secondCompetitorFL);

		firstCompetitorPointTV = (TextView) findViewById(R.id.firstCompetitorPointTV);
		secondCompetitorPointTV = (TextView) findViewById(R.id.secondCompetitorPointTV);
		thirdCompetitorPointTV = (TextView) findViewById(R.id.thirdCompetitorPointTV);

		ownNameTV = (TextView) findViewById(R.id.ownNameTV);

		ownPointTV = (TextView) findViewById(R.id.ownPointTV);
		ownTotalPointTV = (TextView) findViewById(R.id.ownTotalPointTV);

		firstCompetitorTotalPointTV = (TextView) findViewById(R.id.firstCompetitorTotalPointTV);
		secondCompetitorTotalPointTV = (TextView) findViewById(R.id.secondCompetitorTotalPointTV);
		thirdCompetitorTotalPointTV = (TextView) findViewById(R.id.thirdCompetitorTotalPointTV);

		// Competitor names start from the values saved by the previous session.
		firstCompetitorNameTV = (TextView) findViewById(R.id.firstCompetitorNameTV);
		firstCompetitorNameTV.setText(PreferencesUtils.getPreferredFirstCompName(this));

		secondCompetitorNameTV = (TextView) findViewById(R.id.secondCompetitorNameTV);
		secondCompetitorNameTV.setText(PreferencesUtils.getPreferredSecondCompName(this));

		thirdCompetitorNameTV = (TextView) findViewById(R.id.thirdCompetitorNameTV);
		thirdCompetitorNameTV.setText(PreferencesUtils.getPreferredThirdCompName(this));

		trumpImg = (ImageView) findViewById(R.id.trumpImg);
		// The trump icon stays hidden until setTrumpImage reports a trump suit.
		trumpImg.setVisibility(View.GONE);

		rankingImg = (ImageView) findViewById(R.id.rankingImg);
		rankingImg.setOnClickListener(this);

		// Layout params that make the game view fill gameContainerLL, reused by setGame.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		volumeImg = (ImageView) findViewById(R.id.volumeImg);
		volumeImg.setOnClickListener(this);
		// The toggle icons mirror the stored preferences; onClick flips them later.
		if (PreferencesUtils.getPreferredSoundEffect(this)) {
			volumeImg.setImageResource(R.drawable.volume_high);
		} else {
			volumeImg.setImageResource(R.drawable.volume_off);
		}

		vibrateImg = (ImageView) findViewById(R.id.vibrateImg);
		vibrateImg.setOnClickListener(this);
		if (PreferencesUtils.getPreferredVibration(this)) {
			vibrateImg.setImageResource(R.drawable.vibrate);
		} else {
			vibrateImg.setImageResource(R.drawable.vibrate_off);
		}
	}

	/**
	 * Bid slots are blanked and trick points reset to "0"; the null checks let the game call this
	 * before the views exist.
	 */
	@Override
	public void clearPointsAndBids() {
		if (ownTotalPointTV != null)
			ownTotalPointTV.setText("");
		if (firstCompetitorTotalPointTV != null)
			firstCompetitorTotalPointTV.setText("");
		if (secondCompetitorTotalPointTV != null)
			secondCompetitorTotalPointTV.setText("");
		if (thirdCompetitorTotalPointTV != null)
			thirdCompetitorTotalPointTV.setText("");
		if (ownPointTV != null)
			ownPointTV.setText("0");
		if (firstCompetitorPointTV != null)
			firstCompetitorPointTV.setText("0");
		if (secondCompetitorPointTV != null)
			secondCompetitorPointTV.setText("0");
		if (thirdCompetitorPointTV != null)
			thirdCompetitorPointTV.setText("0");
	}

	@Override
	public void clearTrumpImage() {
		if (trumpImg != null) {
			trumpImg.setVisibility(View.GONE);
		}
	}

	/**
	 * The interstitial is offered before super.finish and only if none was shown yet, since
	 * showMaxAd sets adShown.
	 */
	@Override
	public void finish() {
		if (!adShown) {
			showMaxAd();
		}
		setResult(RESULT_OK, new Intent());
		super.finish();

		// Leaving a running game counts as a loss
		if (batakGame.isGameResume()) {
			Bundle bundle = new Bundle();
			bundle.putString("game", "game");
			FirebaseAnalytics.getInstance(this).logEvent("lose_exit", bundle);
			incrementPlayerEvent(getString(R.string.lost_event));
			ProfileInfoSharedPreferences.setStrikeCount(this, 0);

			revealBonusAchievements();
		}
	}

	/**
	 * Waits 3000 ms before logging the first request event and starting the interstitial load.
	 */
	@Override
	public void loadAds() {
		BatakApplication.infoLog("ADS", "LOADING NEW ADS");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (closeEvents == 0) {
					FirebaseAnalytics.getInstance(BatakActivity.this).logEvent(hasInternetState + "_game_request_ads_1",
							bundleGame);
				}
				requestNewMaxInterstitial();
			}
		}, 3000);
	}

	/**
	 * The reward toast appears for FROM_APP_RATE whatever resultCode was returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FROM_APP_RATE) {
			BaseActivity.showToast(this, "Tebrikler, 500 puan kazand\u0131n\u0131z!", BaseActivity.CONFIRM);
		}
	}

	/**
	 * While a game runs, the dialog cannot be cancelled: yes goes through finish, and so through
	 * its loss handling, while no just closes the dialog.
	 */
	@Override
	public void onBackPressed() {

		if (batakGame != null && batakGame.isGameResume()) {
			try {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.warning));
				alert.setMessage(getString(R.string.quitMessage))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								BatakActivity.this.finish();
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The ranking icon shows the current totals and hand counts; the volume and vibration icons
	 * flip their preference and redraw from the stored value.
	 */
	@Override
	public void onClick(View view) {
		if (view == rankingImg) {
			if (rankingLayout == null)
				rankingLayout = new RankingLayout(this, rankingLayoutFL, batakGame.getGameMode());

			if (batakGame != null) {
				rankingLayout.sendValues(batakGame.getOwnTotalPoint(), batakGame.getFirstCompTotalPoint(),
						batakGame.getSecondCompTotalPoint(), batakGame.getThirdCompTotalPoint(), batakGame.getHandCount(),
						batakGame.getTotalhandCount());
				rankingLayout.show();
			}
		} else if (view == volumeImg) {
			PreferencesUtils.setPreferredSoundEffect(this, !PreferencesUtils.getPreferredSoundEffect(this));
			if (PreferencesUtils.getPreferredSoundEffect(this)) {
				volumeImg.setImageResource(R.drawable.volume_high);
			} else {
				volumeImg.setImageResource(R.drawable.volume_off);
			}
		} else if (view == vibrateImg) {
			PreferencesUtils.setPreferredVibration(this, !PreferencesUtils.getPreferredVibration(this));
			if (PreferencesUtils.getPreferredVibration(this)) {
				vibrateImg.setImageResource(R.drawable.vibrate);
			} else {
				vibrateImg.setImageResource(R.drawable.vibrate_off);
			}
		}
	}

	/**
	 * Shows the Play Games display name, using the localized "you" string when it is null or
	 * empty; a failed task leaves the label unchanged.
	 */
	@Override
	public void onConnected(GoogleSignInAccount googleSignInAccount) {
		Log.d(TAG, "onConnected(): Connection successful");
		if (playersClient != null)
			playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
				@Override
				public void onComplete(@NonNull Task<Player> task) {
					if (task.isSuccessful() && task.getResult() != null) {
						try {
							String displayName = task.getResult().getDisplayName();
							if (displayName != null && !displayName.equals("")){
								ownNameTV.setText(displayName);
							}else{
								ownNameTV.setText(getString(R.string.you));
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			});
	}

	/**
	 * Layout choice depends only on ESLI_MODE; every other mode uses activity_batak.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			gameMode = bundle.getInt("gameMode");
			ownPlayerLevel = bundle.getInt("level");
			playerWinCount = bundle.getLong("win");
			playerLoseCount = bundle.getLong("lose");
			playerScore = bundle.getLong("score");
		}

		if (gameMode != BaseBatakGame.ESLI_MODE) {
			setContentView(R.layout.activity_batak);
		} else {
			setContentView(R.layout.activity_esli_batak);
		}

		closeEvents = ProfileInfoSharedPreferences.getCloseEvents(this);
		bundleGame = new Bundle();
		bundleGame.putString("game", "game");

		// The connectivity probe with 3000 runs only when closeInternetCheck is 0; otherwise
		// hasInternetState keeps its inherited value.
		if (ProfileInfoSharedPreferences.getCloseInternetCheck(this) == 0) {
			hasInternet = Utils.internetConnectionAvailable(3000);
			if (hasInternet) {
				hasInternetState = "has_internet";
			} else {
				hasInternetState = "no_internet";
			}
		}

		if (closeEvents == 0) {
			FirebaseAnalytics.getInstance(this).logEvent(hasInternetState + "_game_open", bundleGame);
			FirebaseAnalytics.getInstance(this).logEvent("game_open", bundleGame);
		}

		// App data is loaded here and saved on each onStop.
		AppData.loadAppData(this);

		// Views come before ads, avatars and the game because those steps write into the views.
		setViews();
		setAds();

		setPlayerAvatarsAndNames();
		setGame();

		// Keeps the screen on for the whole session; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Ad teardown errors are ignored so super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (adView != null) {
				adView.destroy();
			}
			if (interstitialAd != null) {
				interstitialAd.destroy();
			}
		} catch (Exception e) { }
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A destroy that did not come from finish still runs finish, including its ad and loss
		// handling.
		if (!this.isFinishing())
			finish();
	}

	/**
	 * Falls back to the locally stored name, then to the localized "you" string when that is
	 * empty.
	 */
	@Override
	public void onDisconnected() {
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");

		if (!ProfileInfoSharedPreferences.getProfileLocalName(this).equals("")) {
			ownNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(this));
		} else {
			ownNameTV.setText(getString(R.string.you));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppData.saveAppData(this);
	}

	/**
	 * Bids show in parentheses in the total slot, for example a bid of 5 shows "(5)"; unknown
	 * player numbers are ignored.
	 */
	@Override
	public void setBid(int playerNumber, int bid) {
		switch (playerNumber) {
		case 0:
			ownTotalPointTV.setText("(" + bid + ")");
			break;
		case 1:
			firstCompetitorTotalPointTV.setText("(" + bid + ")");
			break;
		case 2:
			// Gommeli games hide the second competitor's views
			if (batakGame instanceof GommeliBatakGame || batakGame instanceof Gommeli358BatakGame){
				thirdCompetitorTotalPointTV.setText("(" + bid + ")");
			}else{
				secondCompetitorTotalPointTV.setText("(" + bid + ")");
			}
			break;
		case 3:
			thirdCompetitorTotalPointTV.setText("(" + bid + ")");
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the number as plain text, using the same player 2 mapping as setBid.
	 */
	@Override
	public void setPoint(int playerNumber, int point) {
		switch (playerNumber) {
		case 0:
			ownPointTV.setText("" + point);
			break;
		case 1:
			firstCompetitorPointTV.setText("" + point);
			break;
		case 2:
			if (batakGame instanceof GommeliBatakGame || batakGame instanceof Gommeli358BatakGame){
				thirdCompetitorPointTV.setText("" + point);
			}else{
				secondCompetitorPointTV.setText("" + point);
			}
			break;
		case 3:
			thirdCompetitorPointTV.setText("" + point);
			break;
		default:
			break;
		}
	}

	/**
	 * Only positive values get a label, for example 7 shows "+7"; zero or a negative point clears
	 * the label.
	 */
	@Override
	public void setPreviousPoint(int playerNumber, int point) {
		String pointText = "";
		if (point > 0)
			pointText = "+" + point;
		switch (playerNumber) {
		case 0:
			ownPointTV.setText(pointText);
			break;
		case 1:
			firstCompetitorPointTV.setText(pointText);
			break;
		case 2:
			if (batakGame instanceof GommeliBatakGame || batakGame instanceof Gommeli358BatakGame){
				thirdCompetitorPointTV.setText(pointText);
			}else{
				secondCompetitorPointTV.setText(pointText);
			}
			break;
		case 3:
			thirdCompetitorPointTV.setText(pointText);
			break;
		default:
			break;
		}
	}

	/**
	 * An unknown suit still makes the icon visible but leaves its previous image.
	 */
	@Override
	public void setTrumpImage(int trumpType) {
		trumpImg.setVisibility(View.VISIBLE);
		switch (trumpType) {
		case IskambilModel.CLUB:
			trumpImg.setImageResource(R.drawable.club);
			break;
		case IskambilModel.DIAMOND:
			trumpImg.setImageResource(R.drawable.diamond);
			break;
		case IskambilModel.SPADE:
			trumpImg.setImageResource(R.drawable.spade);
			break;
		case IskambilModel.HEART:
			trumpImg.setImageResource(R.drawable.heart);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only a loaded interstitial and marks adShown first, so finish will not try again; both
	 * Error and Exception are caught and printed.
	 */
	@Override
	public void showMaxAd() {
		Log.i(TAG, "showMaxAd");
		try {
			try {
				if (interstitialAd != null && interstitialAd.isReady()) {
					setAdShown(true);
					interstitialAd.showAd();
					if (closeEvents == 0) {
						FirebaseAnalytics.getInstance(BatakActivity.this).logEvent(hasInternetState + "_game_show_ads_3",
								bundleGame);
					}
				}
			} catch (Error error) {
				error.printStackTrace();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public final class BuildConfig {
		public static final boolean DEBUG = false;
	}
}
