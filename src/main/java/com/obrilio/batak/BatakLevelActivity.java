/*
 * Runs one level of the card game's level mode. On creation it loads app data, binds the seat
 * views, sets up AppLovin MAX banner and interstitial ads, picks random opponent avatars, and
 * looks up the current level's Game and Chapter from the application. After a short delay a
 * LevelInfoDialog appears, and continuing it builds the game view for the level's mode and
 * attaches a RankingLayout. The game view calls back into setPoint, setPreviousPoint, setBid and
 * the trump methods to update seat labels, while Firebase holds per-game try counters and per-user
 * level records. Analytics events are logged only while the stored close-events value is 0.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseGameActivity;
import com.obrilio.batak.batak.BatakLevelGame;
import com.obrilio.batak.components.LevelInfoDialog;
import com.obrilio.batak.components.RankingLayout;
import com.obrilio.batak.eslibatak.EsliBatakLevelGame;
import com.obrilio.batak.gommeli.Gommeli358BatakLevelGame;
import com.obrilio.batak.gommeli.GommeliBatakLevelGame;
import com.obrilio.batak.kozmaca.KozMacaLevelGame;
import com.obrilio.batak.model.Chapter;
import com.obrilio.batak.model.Game;
import com.obrilio.batak.model.GameTryCount;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.utils.OvalTransform;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BatakLevelActivity extends BaseGameActivity implements View.OnClickListener {

    public static final String TAG = "BatakLevelActivity";
    /**
     * Request codes checked in onActivityResult; only FROM_APP_RATE triggers a reaction here.
     */
    public static final int FROM_SETTINGS = 0;
    public static final int FROM_APP_RATE = 1;
    /**
     * Copied from the level's Game in initializeGame and compared against the BaseBatakGame mode
     * constants in setGame to pick the game view class and board layout.
     */
    private int gameMode = 0;

    //Views
    private LinearLayout.LayoutParams params;
    private TextView firstCompetitorNameTV, secondCompetitorNameTV, thirdCompetitorNameTV;
    private TextView firstCompetitorPointTV, secondCompetitorPointTV, thirdCompetitorPointTV;
    private TextView firstCompetitorTotalPointTV, secondCompetitorTotalPointTV, thirdCompetitorTotalPointTV;
    private TextView ownNameTV, ownPointTV, ownTotalPointTV;
    private ImageView ownImageIV;
    private ImageView secondCompetitorImageIV;
    private ImageView thirdCompetitorImageIV;
    private ImageView infoImg, infoBadge, rankingImg, volumeImg, vibrateImg;
    private ImageView firstCompetitorImageIV;
    private FrameLayout marketImg, secondCompetitorFL;
    private FrameLayout bannerAdContainer, rankingLayoutFL;
    private LinearLayout gameContainerLL;
    private BaseBatakGame batakGame;
    private RankingLayout rankingLayout;
    private ImageView trumpImg;
    /**
     * Read once in onCreate from ProfileInfoSharedPreferences; every analytics call in this class
     * is guarded by closeEvents == 0, so any nonzero value silences them all.
     */
    private int closeEvents;
    /**
     * Counts consecutive interstitial load failures for the backoff delay; reset to 0 whenever an
     * ad loads.
     */
    private int retryAttempt;
    private Game game;
    private Chapter chapter;
    /**
     * Game index where the previous chapter ended, 0 for the first chapter; passed to
     * LevelInfoDialog with game and chapter.
     */
    private int lastGameIndexInPreviousChapter;
    /**
     * Shared parameter bundle sent with every game-related analytics event; its only entry is
     * "game" -> "game".
     */
    private Bundle bundleGame;

    /**
     * Builds the adaptive MAX banner and starts loading it; needs bannerAdContainer, so setViews
     * must run before setAds.
     */
    private void createBannerAd() {
        adView = new MaxAdView(getString(R.string.applovin_banner_ad_id), this);
        adView.setRevenueListener((MaxAd ad) ->
                createABPaidEvent(ad));

        // Adaptive banner height arrives in dp; it is converted to pixels because
        // FrameLayout.LayoutParams expects pixels. For example, 50 dp at density 2.0 gives 100 px.
        int dpHeight = MaxAdFormat.BANNER.getAdaptiveSize(this).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(this, dpHeight);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        // Turns on adaptive sizing, with the width passed as a local extra so the SDK sizes the
        // creative for a 400-wide slot.
        adView.setExtraParameter("adaptive_banner", "true");
        adView.setLocalExtraParameter("adaptive_banner_width", 400);
        adView.getAdFormat().getAdaptiveSize(400, this).getHeight();
        // The view is attached to its container before loadAd, so the loaded banner has a place to
        // render.
        bannerAdContainer.addView(adView);
        adView.loadAd();

    }

    /**
     * Reports banner ad revenue to Firebase Analytics; a null ad is ignored and any exception is
     * only printed, so a reporting failure never breaks the banner.
     */
    private void createABPaidEvent(MaxAd ad) {
        if (ad != null) {
            try {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(BatakLevelActivity.this);
                // Sends an impression-level ad revenue event to Firebase.
                Bundle adParams = new Bundle();

                adParams.putString(FirebaseAnalytics.Param.AD_PLATFORM, "MAX");
                adParams.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
                adParams.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
                adParams.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "Batak_Banner_Ad");
                adParams.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
                adParams.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                // The AppLovin country code is added before both logEvent calls, so ad_impression
                // and paid_ad_impression carry the same full bundle.
                adParams.putString("location_id", AppLovinSdk.getInstance(BatakLevelActivity.this).getConfiguration().getCountryCode());
                mFirebaseAnalytics.logEvent("ad_impression", adParams);

                mFirebaseAnalytics.logEvent("paid_ad_impression", adParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an interstitial load and installs its load and revenue listeners on the existing
     * interstitialAd; does nothing when setAds has not created it yet.
     */
    private void requestNewMaxInterstitial() {
        try {

            if (interstitialAd != null) {
                if (closeEvents == 0)
                    FirebaseAnalytics.getInstance(BatakLevelActivity.this).logEvent(hasInternetState + "_game_request_ads_2", bundleGame);
                interstitialAd.loadAd();
                interstitialAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        Log.d("MAX ADS", "onAdLoaded");
                        // A successful load resets the backoff, so the next failure starts over at
                        // a 2-second wait.
                        retryAttempt = 0;

                        if (closeEvents == 0)
                            FirebaseAnalytics.getInstance(BatakLevelActivity.this).logEvent(hasInternetState + "_game_load_ads", bundleGame);
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        Log.d("MAX ADS", "onAdDisplayed");
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {

                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        if (error != null) {
                            Log.d("MAX ADS", "onAdLoadFailed " + error.getCode());
                        }

                        if (closeEvents == 0)
                            FirebaseAnalytics.getInstance(BatakLevelActivity.this).logEvent(hasInternetState + "_game_fail_load_ads", bundleGame);
                        // Retry with exponential backoff, capped at 2^6 seconds
                        retryAttempt++;
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                        // The retry reloads directly on interstitialAd rather than calling
                        // requestNewMaxInterstitial again, so the listeners are not replaced and
                        // retryAttempt keeps growing until a load succeeds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                interstitialAd.loadAd();
                            }
                        }, delayMillis);
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                    }
                });

                interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        // Same revenue report as createABPaidEvent but for the full-screen unit;
                        // it is skipped when the SDK passes a null ad.
                        if (ad != null) {
                            try {
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(BatakLevelActivity.this);
                                // Sends an impression-level ad revenue event to Firebase.
                                Bundle adParams = new Bundle();
                                adParams.putString(FirebaseAnalytics.Param.AD_PLATFORM, "MAX");
                                adParams.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
                                adParams.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
                                adParams.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "Batak_FullScreen_Ad");
                                adParams.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
                                adParams.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                                mFirebaseAnalytics.logEvent("ad_impression", adParams);

                                // location_id is put only after ad_impression is logged, so just
                                // paid_ad_impression carries the country code in this listener.
                                adParams.putString("location_id", AppLovinSdk.getInstance(BatakLevelActivity.this).getConfiguration().getCountryCode());
                                mFirebaseAnalytics.logEvent("paid_ad_impression", adParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAds() {
        BatakApplication.infoLog("ADS", "LOADING NEW ADS");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeEvents == 0)
                    FirebaseAnalytics.getInstance(BatakLevelActivity.this).logEvent(hasInternetState + "_game_request_ads_1", bundleGame);
                requestNewMaxInterstitial();
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setViews comes before setAds because createBannerAd adds the banner to
        // bannerAdContainer, which only exists once setViews has looked it up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batak_level);
        AppData.loadAppData(this);
        setViews();
        setAds();

        // Keeps the screen on for the whole game; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // closeEvents and bundleGame must be set before any analytics call below, because every
        // event is gated on the former and carries the latter.
        closeEvents = ProfileInfoSharedPreferences.getCloseEvents(this);
        bundleGame = new Bundle();
        bundleGame.putString("game", "game");

        // hasInternetState is set only when this preference is 0. Otherwise it keeps its existing
        // value, which becomes the prefix of the event names.
        if (ProfileInfoSharedPreferences.getCloseInternetCheck(BatakLevelActivity.this) == 0) {
            // Utils.internetConnectionAvailable gets 3000 as its argument; the true/false result
            // becomes the "has_internet" or "no_internet" prefix of later event names.
            hasInternet = Utils.internetConnectionAvailable(3000);

            if (hasInternet) {
                hasInternetState = "has_internet";
            } else {
                hasInternetState = "no_internet";
            }
        }

        if (closeEvents == 0)
            FirebaseAnalytics.getInstance(BatakLevelActivity.this).logEvent(hasInternetState + "_game_open", bundleGame);

        if (closeEvents == 0)
            FirebaseAnalytics.getInstance(BatakLevelActivity.this).logEvent("game_open", bundleGame);

        // initializeGame runs after the avatars and names are in place on screen, since it
        // immediately replaces the competitor avatars and names.
        initializeGame();

        // The flag is saved before the delayed launch, so InfoActivity opens at most once per
        // install, even if this activity is recreated within the second.
        if (!ProfileInfoSharedPreferences.getIsInfoPageShown(BatakLevelActivity.this)) {
            ProfileInfoSharedPreferences.setIsInfoPageShown(BatakLevelActivity.this, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(BatakLevelActivity.this, InfoActivity.class);
                    startActivity(intent);
                }
            }, 1000);
        }

    }

    /**
     * The interstitial object is only created here; loading it is left to
     * loadAds/requestNewMaxInterstitial.
     */
    private void setAds() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_fullscreen_ad_id), this);

        createBannerAd();
    }

    /**
     * Looks up every view by id, wires the click listeners and applies the saved preferences; it
     * must run before any method that writes to these fields.
     */
    private void setViews() {
        marketImg = findViewById(R.id.marketImg);
        marketImg.setOnClickListener(this);
        marketImg.setVisibility(View.GONE);
        infoBadge = findViewById(R.id.infoBadge);
        infoBadge.setVisibility(View.GONE);

        ownImageIV = findViewById(R.id.ownImageIV);
        String profileImageUrl = ProfileInfoSharedPreferences.getProfileImageUrl(BatakLevelActivity.this);
        // The signed-in profile photo is used only when the user is logged in and the stored URL
        // is non-empty; otherwise the stored avatar index selects a bundled avatar from avatarIds.
        if (ProfileInfoSharedPreferences.isLogin(this) && profileImageUrl != null && !profileImageUrl.equals("")) {
            Picasso.get().
                    load(profileImageUrl).
                    transform(new OvalTransform()).
                    into(ownImageIV);
        } else {
            int avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(this);
            Picasso.get().
                    load(avatarIds[avatarIndex]).
                    transform(new OvalTransform()).
                    into(ownImageIV);
        }

        secondCompetitorImageIV = findViewById(R.id.secondCompetitorImageIV);
        thirdCompetitorImageIV = findViewById(R.id.thirdCompetitorImageIV);
        firstCompetitorImageIV = findViewById(R.id.firstCompetitorImageIV);

        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        rankingLayoutFL = findViewById(R.id.rankingLayoutFL);
        gameContainerLL = findViewById(R.id.gameContainerLL);

        secondCompetitorFL = findViewById(R.id.secondCompetitorFL);
        //TextViews
        firstCompetitorPointTV = findViewById(R.id.firstCompetitorPointTV);
        secondCompetitorPointTV = findViewById(R.id.secondCompetitorPointTV);
        thirdCompetitorPointTV = findViewById(R.id.thirdCompetitorPointTV);
        ownNameTV = findViewById(R.id.ownNameTV);
        infoImg = findViewById(R.id.infoImg);
        infoImg.setOnClickListener(this);
        infoImg.setVisibility(View.VISIBLE);

        ownPointTV = findViewById(R.id.ownPointTV);
        ownTotalPointTV = findViewById(R.id.ownTotalPointTV);
        firstCompetitorTotalPointTV = findViewById(R.id.firstCompetitorTotalPointTV);
        secondCompetitorTotalPointTV = findViewById(R.id.secondCompetitorTotalPointTV);
        thirdCompetitorTotalPointTV = findViewById(R.id.thirdCompetitorTotalPointTV);

        firstCompetitorNameTV = findViewById(R.id.firstCompetitorNameTV);
        // Competitor names first come from the previously stored names; setPlayerAvatarsAndNames
        // overwrites them with a fresh random pick during initializeGame.
        firstCompetitorNameTV.setText(PreferencesUtils.getPreferredFirstCompName(this));

        secondCompetitorNameTV = findViewById(R.id.secondCompetitorNameTV);
        secondCompetitorNameTV.setText(PreferencesUtils.getPreferredSecondCompName(this));

        thirdCompetitorNameTV = findViewById(R.id.thirdCompetitorNameTV);
        thirdCompetitorNameTV.setText(PreferencesUtils.getPreferredThirdCompName(this));

        trumpImg = findViewById(R.id.trumpImg);
        // The trump indicator stays hidden until setTrumpImage is called.
        trumpImg.setVisibility(View.GONE);

        rankingImg = findViewById(R.id.rankingImg);
        rankingImg.setOnClickListener(this);

        // Width and height are both MATCH_PARENT; LinearLayout and FrameLayout share the same
        // constant value, so mixing them here makes no difference.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        volumeImg = findViewById(R.id.volumeImg);

        volumeImg.setOnClickListener(this);

        // The icon mirrors the saved sound preference on start; onClick flips the preference and
        // refreshes the same icon.
        if (PreferencesUtils.getPreferredSoundEffect(this))
            volumeImg.setImageResource(R.drawable.volume_high);
        else
            volumeImg.setImageResource(R.drawable.volume_off);

        vibrateImg = findViewById(R.id.vibrateImg);
        // The vibration toggle is hidden, but its icon still follows the saved preference, so
        // onClick would show the right state if it were made visible.
        vibrateImg.setVisibility(View.GONE);

        if (PreferencesUtils.getPreferredVibration(this))
            vibrateImg.setImageResource(R.drawable.vibrate);
        else
            vibrateImg.setImageResource(R.drawable.vibrate_off);
    }

    /**
     * Shows or hides every view of the second competitor seat together; setGame hides it for the
     * two Gommeli modes, which use one seat fewer.
     */
    private void setThirdPlayerVisibilty(int visibility) {
        secondCompetitorNameTV.setVisibility(visibility);
        secondCompetitorPointTV.setVisibility(visibility);
        secondCompetitorTotalPointTV.setVisibility(visibility);
        secondCompetitorFL.setVisibility(visibility);
    }

    /**
     * Picks three distinct random avatars for the opponents from avatarIds, excluding the player's
     * own, then shows them and saves each index and name to preferences.
     */
    private void setPlayerAvatarsAndNames() {
        // The list initially holds i at position i, so remove(int) below by position also removes
        // the own avatar's value; avatarIds needs at least four entries for three picks to remain.
        List<Integer> avatars = new ArrayList<>();
        for (int i = 0; i < avatarIds.length; i++)
            avatars.add(i);

        int ownAvatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(BatakLevelActivity.this);
        // List.remove(int) removes by position, not by value; this works only because positions
        // still equal values at this point.
        avatars.remove(ownAvatarIndex);

        int firstAvatarIndex = 0;
        int secondAvatarIndex = 1;
        int thirdAvatarIndex = 2;

        Random random = new Random();
        // Each pick removes its entry by position, so the three opponents never share an avatar.
        // For example, with 8 avatars and own index 2, picks come from the 7 left, then 6, then 5.
        int index = random.nextInt(avatars.size());
        firstAvatarIndex = avatars.get(index);
        avatars.remove(index);
        Picasso.get().
                load(avatarIds[firstAvatarIndex]).
                transform(new OvalTransform()).
                into(firstCompetitorImageIV);

        firstCompetitorNameTV.setText(avatarNames[firstAvatarIndex]);


        // The chosen index and name are saved so the stored competitor names read by setViews
        // match this level's opponents the next time the screen opens.
        PreferencesUtils.setPreferredFirstCompAvatar(BatakLevelActivity.this, firstAvatarIndex);
        PreferencesUtils.setPreferredFirstCompName(this, avatarNames[firstAvatarIndex]);


        index = random.nextInt(avatars.size());
        secondAvatarIndex = avatars.get(index);
        avatars.remove(index);
        Picasso.get().
                load(avatarIds[secondAvatarIndex]).
                transform(new OvalTransform()).
                into(secondCompetitorImageIV);

        secondCompetitorNameTV.setText(avatarNames[secondAvatarIndex]);

        PreferencesUtils.setPreferredSecondCompAvatar(BatakLevelActivity.this, secondAvatarIndex);
        PreferencesUtils.setPreferredSecondCompName(this, avatarNames[secondAvatarIndex]);


        index = random.nextInt(avatars.size());
        thirdAvatarIndex = avatars.get(index);
        avatars.remove(index);
        Picasso.get().
                load(avatarIds[thirdAvatarIndex]).
                transform(new OvalTransform()).
                into(thirdCompetitorImageIV);

        thirdCompetitorNameTV.setText(avatarNames[thirdAvatarIndex]);

        PreferencesUtils.setPreferredThirdCompAvatar(BatakLevelActivity.this, thirdAvatarIndex);
        PreferencesUtils.setPreferredThirdCompName(this, avatarNames[thirdAvatarIndex]);

    }


    /**
     * Fetches Firebase try counts for one game into the application's gameTryCounts map, and skips
     * the network when offline or when that index is already cached.
     */
    public void getGameTryCounts(int gameIndex) {
        if (!Utils.checkConnection(BatakLevelActivity.this, false))
            return;

        GameTryCount gameTryCount = ((BatakApplication) getApplication()).gameTryCounts.get(gameIndex);
        if (gameTryCount != null)
            return;

        DatabaseReference gameRef = gamesReference.child("Game" + gameIndex);
        // The transaction returns the data unchanged, so it acts as a read of the node's current
        // value and changes nothing on the server.
        gameRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData dbData) {
                return Transaction.success(dbData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // Aborted transactions and null snapshots leave the cache untouched; a later call
                // will try again.
                if (!committed || dataSnapshot == null)
                    return;
                try {
                    GameTryCount gameTryCount = dataSnapshot.getValue(GameTryCount.class);

                    if (gameTryCount != null) {

                        // Older entries have no index field; take it from the "GameN" key
                        if (gameTryCount.index == 0) {
                            String index = dataSnapshot.getKey().substring(4);
                            try {
                                // A key whose suffix is not a number is skipped and only printed,
                                // so a malformed node cannot crash the callback.
                                int gameIndex = Integer.parseInt(index);
                                ((BatakApplication) getApplication()).gameTryCounts
                                        .put(gameIndex, gameTryCount);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ((BatakApplication) getApplication()).gameTryCounts
                                        .put((int) gameTryCount.index, gameTryCount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d("getGameTryCounts", gameTryCount.index + "");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sets up the current level: picks opponents, prefetches try counts, loads the game list,
     * validates the stored level count, resolves Game and Chapter, and shows the level info dialog
     * whose continue button starts play.
     */
    public void initializeGame() {

        setPlayerAvatarsAndNames();
        // Prefetches try counts for the game two indices ahead of the stored level count. For
        // example, level count 10 looks up "Game12".
        getGameTryCounts(ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this) + 2);
        ((BatakApplication) getApplication()).initializeGames();

        // A stored level count of exactly 1230 shows the all-levels-finished popup instead of
        // loading a game.
        if (ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this) == 1230) {
            showAllLevelFinishedPopup();
            return;
        }

        // Level count is an index into games, so it must satisfy 0 <= count < games.size(). For
        // example, with 100 games, 100 or -1 shows the alert toast and closes the activity.
        if (((BatakApplication) getApplication()).games.size() <= ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this) ||
                ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this) < 0) {
            try {
                BaseActivity.showToast(this, "Bir sorun oluştu tekrar deneyiniz", BaseActivity.ALERT);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        game = ((BatakApplication) getApplication()).games.get(ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this));
        // game.level is 1-based, so chapter N is at index N - 1 and the previous chapter at N - 2.
        chapter = ((BatakApplication) getApplication()).chapters.get(game.level - 1);

        if (game.level == 1) {
            lastGameIndexInPreviousChapter = 0;
        } else {
            lastGameIndexInPreviousChapter =
                    ((BatakApplication) getApplication()).chapters.get(game.level - 2).lastGameIndex;
        }

        gameMode = game.gameMode;


        // The dialog opens 500 ms after setup; the game view is created only when the player
        // continues, through setGame.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LevelInfoDialog.build(BatakLevelActivity.this, game, chapter,
                            lastGameIndexInPreviousChapter, new LevelInfoDialog.OnContinueListener() {
                                @Override
                                public void onContinue() {
                                    setGame();
                                }
                            }, 0, 0, 0, 0, ProfileInfoSharedPreferences.getTryCount(BatakLevelActivity.this),
                            0, 0, 0).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    /**
     * Adds one attempt to the counters under "Game<level count>". Counters try1, try2 and try3 are
     * for attempts 1 to 3, and any other tryNum, including 0 and negatives, goes into tryOther.
     */
    public void setGamesToFirebase(int tryNum) {
        if (!Utils.checkConnection(BatakLevelActivity.this, false))
            return;

        DatabaseReference gameRef = gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this));

        // Like getGameTryCounts, the transaction leaves the data unchanged and is used only to
        // read the node; the actual writes are separate setValue calls in onComplete.
        gameRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData dbData) {
                return Transaction.success(dbData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                if (!committed || dataSnapshot == null)
                    return;

                // For a node that does not exist yet, the index field and a first counter of 1 are
                // written. For example, tryNum 2 creates index and try2 = 1.
                if (!dataSnapshot.exists()) {

                    gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this)).
                            child("index").setValue(ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this));

                    if (tryNum > 0 && tryNum < 4) {
                        gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this)).
                                child("try" + tryNum).setValue(1);
                    } else {
                        gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this)).
                                child("tryOther").setValue(1);
                    }

                    Log.d("Game Sanpshot", "not exist");

                } else {
                    Log.d("Game Sanpshot", "exist");

                    // Existing nodes without an index field get one, so getGameTryCounts can later
                    // cache them without parsing the key.
                    if (!dataSnapshot.child("index").exists()) {
                        gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this)).
                                child("index").setValue(ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this));
                    }


                    if (tryNum > 0 && tryNum < 4) {
                        if (!dataSnapshot.child("try" + tryNum).exists()) {
                            gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this)).
                                    child("try" + tryNum).setValue(1);
                        } else {
                            // Counter increment: the stored Long goes through a string into an int
                            // plus one. For example, stored try2 = 4 is written back as 5.
                            Long tryCount = dataSnapshot.child("try" + tryNum).getValue(Long.class);
                            int newTryCount = Integer.parseInt("" + tryCount) + 1;
                            gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this)).
                                    child("try" + tryNum).setValue(newTryCount);
                        }
                    } else {
                        if (!dataSnapshot.child("tryOther").exists()) {
                            gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this)).
                                    child("tryOther").setValue(1);
                        } else {
                            Long tryCount = dataSnapshot.child("tryOther").getValue(Long.class);
                            int newTryCount = Integer.parseInt("" + tryCount) + 1;
                            gamesReference.child("Game" + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this)).
                                    child("tryOther").setValue(newTryCount);
                        }
                    }

                }
            }
        });
    }

    /**
     * Writes the player's level record under levelUsersReference: last try count, level, update
     * time and name, and adds overallToBeAdded to the stored overall score, mirroring it in
     * preferences.
     */
    public void setLevelOverallAndTryCountToFirebase(double overallToBeAdded) {
        String uid = "";

        // The user key is the stored player id when present, otherwise the application uid; if
        // both are missing it stays "".
        if (!ProfileInfoSharedPreferences.getPlayerId(BatakLevelActivity.this).equals("")) {
            uid = ProfileInfoSharedPreferences.getPlayerId(BatakLevelActivity.this);
        } else {
            if (((BatakApplication) getApplication()) != null && ((BatakApplication) getApplication()).getUid() != null)
                uid = ((BatakApplication) getApplication()).getUid();
        }

        // A final copy is needed because the anonymous listener below captures the key.
        String finalUid = uid;
        levelUsersReference.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("LEVEL SNAPSHOT2", "LEVEL SNAPSHOT2");
                Log.d("Level Sanpshot", "current overall " + overallToBeAdded);
                // A missing record is written in one setValue. Here overall 0 is accepted (range
                // 0..1), while the existing-record branch below needs it above 0.
                if (!dataSnapshot.exists()) {

                    Map<String, Object> values = new HashMap<>();
                    values.put("lastGameTry", ProfileInfoSharedPreferences.getTryCount(BatakLevelActivity.this));
                    values.put("level", ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this));
                    values.put("lastUpdateTime", System.currentTimeMillis());

                    // Values outside 0..1 are not stored, in Firebase or in preferences.
                    if (overallToBeAdded >= 0 && overallToBeAdded <= 1) {
                        values.put("overall", overallToBeAdded);
                        ProfileInfoSharedPreferences.setOverall(BatakLevelActivity.this, overallToBeAdded);
                    }
                    if (!ProfileInfoSharedPreferences.getPlayerId(BatakLevelActivity.this).equals("")) {
                        values.put("name", ProfileInfoSharedPreferences.getProfileName(BatakLevelActivity.this));
                    } else {
                        // Players with a stored player id are saved under their profile name;
                        // others under their local name.
                        values.put("name", ProfileInfoSharedPreferences.getProfileLocalName(BatakLevelActivity.this));
                    }

                    levelUsersReference.child(finalUid).setValue(values);


                    Log.d("Level Sanpshot", "not exist");

                } else {
                    Log.d("Level Sanpshot", "exist");

                    try {
                        levelUsersReference.child(finalUid).child("lastGameTry").setValue(ProfileInfoSharedPreferences.getTryCount(BatakLevelActivity.this));
                        levelUsersReference.child(finalUid).child("level").setValue(ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this));

                        // Overall accumulates. For example, stored 0.5 plus 0.25 is written as
                        // 0.75 and also saved locally; a stored null counts as 0.
                        if (overallToBeAdded > 0 && overallToBeAdded <= 1) {
                            if (!dataSnapshot.child("overall").exists()) {
                                levelUsersReference.child(finalUid).child("overall").setValue(overallToBeAdded);
                                ProfileInfoSharedPreferences.setOverall(BatakLevelActivity.this, overallToBeAdded);
                            } else {
                                Double current = dataSnapshot.child("overall").getValue(Double.class);
                                if (current == null)
                                    current = 0D;

                                current += overallToBeAdded;

                                levelUsersReference.child(finalUid).child("overall").setValue(current);
                                ProfileInfoSharedPreferences.setOverall(BatakLevelActivity.this, current);
                                Log.d("Level Sanpshot", "new overall " + current);
                            }
                        }

                        // The remote name is written when missing, or replaced when it differs
                        // from the current profile or local name, so the record follows name
                        // changes.
                        if (!dataSnapshot.child("name").exists()) {
                            if (!ProfileInfoSharedPreferences.getPlayerId(BatakLevelActivity.this).equals("")) {
                                levelUsersReference.child(finalUid).child("name").setValue(ProfileInfoSharedPreferences.getProfileName(BatakLevelActivity.this));
                            } else {
                                levelUsersReference.child(finalUid).child("name").setValue(ProfileInfoSharedPreferences.getProfileLocalName(BatakLevelActivity.this));
                            }
                        } else {
                            if (!ProfileInfoSharedPreferences.getPlayerId(BatakLevelActivity.this).equals("")) {
                                String name = dataSnapshot.child("name").getValue(String.class);
                                if (name != null && !name.equals(ProfileInfoSharedPreferences.getProfileName(BatakLevelActivity.this))) {
                                    levelUsersReference.child(finalUid).child("name").setValue(ProfileInfoSharedPreferences.getProfileName(BatakLevelActivity.this));
                                }
                            } else {
                                String name = dataSnapshot.child("name").getValue(String.class);
                                if (name != null && !name.equals(ProfileInfoSharedPreferences.getProfileLocalName(BatakLevelActivity.this))) {
                                    levelUsersReference.child(finalUid).child("name").setValue(ProfileInfoSharedPreferences.getProfileLocalName(BatakLevelActivity.this));
                                }
                            }
                        }

                        Log.d("Level Sanpshot", "lastGameTry " + ProfileInfoSharedPreferences.getTryCount(BatakLevelActivity.this));
                        Log.d("Level Sanpshot", "level " + ProfileInfoSharedPreferences.getLevelCount(BatakLevelActivity.this));
                    } catch (Exception e) {

                    }

                    // The update time is written in its own try block, so it is still recorded if
                    // the writes above throw.
                    try {
                        levelUsersReference.child(finalUid).child("lastUpdateTime").setValue(System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the game view for gameMode and replaces any earlier one; called from the level info
     * dialog's continue button.
     */
    private void setGame() {
        // The second competitor seat is made visible first so that a Gommeli level that was hidden
        // earlier does not leave it hidden for other modes.
        setThirdPlayerVisibilty(View.VISIBLE);
        setEsliBoard(gameMode == BaseBatakGame.ESLI_MODE);
        // The previous game view is removed before the new one is added, so only one game is
        // attached at a time.
        gameContainerLL.removeAllViews();
        if (gameMode == BaseBatakGame.SINGLE_MODE) {
            batakGame = new BatakLevelGame(this);
        } else if (gameMode == BaseBatakGame.ESLI_MODE) {
            batakGame = new EsliBatakLevelGame(this);
        } else if (gameMode == BaseBatakGame.KOZ_MACA) {
            batakGame = new KozMacaLevelGame(this);
        } else if (gameMode == BaseBatakGame.GOMMELI_MODE) {
            setThirdPlayerVisibilty(View.GONE);
            batakGame = new GommeliBatakLevelGame(this);
        } else if (gameMode == BaseBatakGame.GOMMELI_358_MODE) {
            setThirdPlayerVisibilty(View.GONE);
            batakGame = new Gommeli358BatakLevelGame(this);
        }

        gameContainerLL.addView(batakGame, params);

        // The ranking layout is rebuilt for the new game's mode, replacing whatever the container
        // held before.
        rankingLayoutFL.removeAllViews();
        rankingLayout = new RankingLayout(this, rankingLayoutFL, batakGame.getGameMode());
    }


    /**
     * An Eşli game's open hand lies along the top or a side, its second column past the board's
     * edge, so, as on free play's activity_esli_batak, its board is drawn at three quarters about
     * its centre, unclipped, with the seat boxes two on each side of the own hand. The other modes
     * get the board as activity_batak_level lays it out.
     */
    private void setEsliBoard(boolean esli) {
        gameContainerLL.setScaleX(esli ? 0.75F : 1F);
        gameContainerLL.setScaleY(esli ? 0.75F : 1F);
        gameContainerLL.setClipChildren(!esli);
        ((ViewGroup) gameContainerLL.getParent()).setClipChildren(!esli);
        // Boxes and gravities share order: own seat, first competitor, second competitor frame,
        // third competitor.
        View[] boxes = {(View) ownImageIV.getParent(), (View) firstCompetitorImageIV.getParent(), secondCompetitorFL,
                (View) thirdCompetitorImageIV.getParent()};
        int[] gravities = esli ? new int[]{Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM, Gravity.LEFT | Gravity.BOTTOM}
                : new int[]{Gravity.TOP | Gravity.LEFT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL};
        for (int i = 0; i < boxes.length; i++) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) boxes[i].getLayoutParams();
            lp.gravity = gravities[i];
            // The margin is in dp converted to px. In Eşli mode the second and third competitor
            // boxes sit 96 dp up, and all others 4 dp. For example, at density 2.0 that is 192 px
            // versus 8 px.
            lp.bottomMargin = (int) (getResources().getDisplayMetrics().density * (esli && i > 1 ? 96 : 4));
            boxes[i].setLayoutParams(lp);
        }
    }

    @Override
    public void setPoint(int position, int totalPoint) {

        switch (position) {
            case 0:
                ownPointTV.setText(totalPoint + "");
                break;
            case 1:
                firstCompetitorPointTV.setText(totalPoint + "");
                break;
            case 2:
                // In both Gommeli modes the second competitor seat is hidden, so position 2 writes
                // to the third competitor's label instead. The same routing appears in
                // setPreviousPoint and setBid.
                if (batakGame instanceof GommeliBatakLevelGame || batakGame instanceof Gommeli358BatakLevelGame)
                    thirdCompetitorPointTV.setText(totalPoint + "");
                else
                    secondCompetitorPointTV.setText(totalPoint + "");
                break;
            case 3:
                thirdCompetitorPointTV.setText(totalPoint + "");
                break;

        }
    }

    @Override
    public void clearTrumpImage() {
        // Null-checked so that clearing before setViews has bound the view does nothing.
        if (trumpImg != null)
            trumpImg.setVisibility(View.GONE);
    }


    @Override
    public void setTrumpImage(int suit) {
        trumpImg.setVisibility(View.VISIBLE);
        switch (suit) {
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
        }
    }

    /**
     * Resets all seats: bid labels become empty and score labels become "0". Each view is
     * null-checked, so calling this before setViews is harmless.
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
    public void setPreviousPoint(int position, int previousPoint) {
        String score = "";
        if (previousPoint > 0)
            score = "+" + previousPoint;
        switch (position) {
            case 0:
                ownPointTV.setText(score);
                break;
            case 1:
                firstCompetitorPointTV.setText(score);
                break;
            case 2:
                if (batakGame instanceof GommeliBatakLevelGame || batakGame instanceof Gommeli358BatakLevelGame)
                    thirdCompetitorPointTV.setText(score);
                else
                    secondCompetitorPointTV.setText(score);
                break;
            case 3:
                thirdCompetitorPointTV.setText(score);
                break;

        }
    }

    @Override
    public void setBid(int position, int totalBid) {

        switch (position) {
            case 0:
                ownTotalPointTV.setText("(" + totalBid + ")");
                break;
            case 1:
                firstCompetitorTotalPointTV.setText("(" + totalBid + ")");
                break;
            case 2:
                if (batakGame instanceof GommeliBatakLevelGame || batakGame instanceof Gommeli358BatakLevelGame)
                    thirdCompetitorTotalPointTV.setText("(" + totalBid + ")");
                else
                    secondCompetitorTotalPointTV.setText("(" + totalBid + ")");
                break;
            case 3:
                thirdCompetitorTotalPointTV.setText("(" + totalBid + ")");
                break;

        }

    }

    @Override
    public void onClick(View view) {
        if (view == rankingImg) {
            // The ranking layout is created lazily if setGame has not made one yet; without a game
            // view nothing is shown.
            if (rankingLayout == null && batakGame != null)
                rankingLayout = new RankingLayout(this, rankingLayoutFL, batakGame.getGameMode());

            if (batakGame != null) {
                // Sends the current totals and hand counts from the game view before showing, so
                // the ranking reflects the live game.
                rankingLayout.sendValues(batakGame.getOwnTotalPoint(), batakGame.getFirstCompTotalPoint(),
                        batakGame.getSecondCompTotalPoint(), batakGame.getThirdCompTotalPoint(),
                        batakGame.getHandCount(), batakGame.getTotalhandCount());
                rankingLayout.show();
            }
        } else if (view == volumeImg) {
            // Toggles the saved preference, then reads it back to pick the icon.
            PreferencesUtils.setPreferredSoundEffect(BatakLevelActivity.this, !PreferencesUtils.getPreferredSoundEffect(BatakLevelActivity.this));
            if (PreferencesUtils.getPreferredSoundEffect(this))
                volumeImg.setImageResource(R.drawable.volume_high);
            else
                volumeImg.setImageResource(R.drawable.volume_off);
        } else if (view == vibrateImg) {
            PreferencesUtils.setPreferredVibration(BatakLevelActivity.this, !PreferencesUtils.getPreferredVibration(BatakLevelActivity.this));
            if (PreferencesUtils.getPreferredVibration(this))
                vibrateImg.setImageResource(R.drawable.vibrate);
            else
                vibrateImg.setImageResource(R.drawable.vibrate_off);
        } else if (view == infoImg) {
            infoBadge.setVisibility(View.GONE);
            // Opening info hides the badge; the dialog needs the game view, game and chapter, so
            // it is skipped until play has started.
            if (batakGame == null || game == null || chapter == null)
                return;

            try {
                // Unlike the dialog in initializeGame, this one gets the game's live mission
                // values and 1 where that call passes 0, and its continue listener does nothing,
                // so closing it does not rebuild the game.
                LevelInfoDialog.build(BatakLevelActivity.this, game, chapter,
                        lastGameIndexInPreviousChapter, new LevelInfoDialog.OnContinueListener() {
                            @Override
                            public void onContinue() {

                            }
                        }, batakGame.getMissionBid(), batakGame.getMissionTotalBid(), batakGame.getMissionOrder(),
                        batakGame.getMissionPointDifference(), ProfileInfoSharedPreferences.getTryCount(BatakLevelActivity.this),
                        1,
                        batakGame.getTotalBidCount(), batakGame.getNeedBidCount()).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    public void finish() {
        setResult(Activity.RESULT_OK, new Intent());
        super.finish();

        if (batakGame != null && batakGame.isGameResume()) {
            revealBonusAchievements();
        }

        if (!adShown) {
            showMaxAd();
        }
    }

    @Override
    public void showMaxAd() {
        try {
            try {
                // The ad is shown only when loaded. adShown is set before showAd, so a second
                // finish() call will not try again.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    setAdShown(true);
                    interstitialAd.showAd();
                    if (closeEvents == 0)
                        FirebaseAnalytics.getInstance(BatakLevelActivity.this).logEvent(hasInternetState + "_game_show_ads_3", bundleGame);
                }
            } catch (Error e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a game view, back acts normally; during a resumed game it asks for confirmation
        // before finishing.
        if (batakGame == null) {
            super.onBackPressed();
            return;
        }

        if (batakGame != null && batakGame.isGameResume()) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.warning));
                // Choosing yes goes through this class's finish(), so the result, achievements and
                // ad steps still run; no just closes the dialog.
                builder.setMessage("Deneme sayınız artacak ve overall puanınız düşecektir. Çıkmak istediğinize emin minisin?").setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            super.onBackPressed();
    }

    @Override
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): Connection successful");
        if (playersClient != null)
            playersClient.getCurrentPlayer().addOnCompleteListener(
                    new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(@NonNull Task<Player> task) {

                            if (task.isSuccessful() && task.getResult() != null) {
                                try {
                                    String displayName = task.getResult().getDisplayName();
                                    if (displayName != null && !displayName.equals(""))
                                        ownNameTV.setText(displayName);
                                    else
                                        ownNameTV.setText(getString(R.string.you));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the rating screen shows a confirmation toast; the result code is not
        // checked.
        if (requestCode == FROM_APP_RATE) {
            showToast(this, "Tebrikler, 500 puan kazandınız!", CONFIRM);
        }
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
        if (!ProfileInfoSharedPreferences.getProfileLocalName(this).equals(""))
            ownNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(this));
        else
            ownNameTV.setText(getString(R.string.you));

    }

    @Override
    protected void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }

            if (interstitialAd != null) {
                interstitialAd.destroy();
            }

        } catch (Exception e) {

        }

        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If the activity is destroyed without finishing, finish() is still called, so its result,
        // achievements and ad steps run.
        if (!isFinishing())
            finish();
    }


    /**
     * After a 1-second delay, shows a non-cancelable completion dialog whose only button closes
     * the activity.
     */
    public void showAllLevelFinishedPopup() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BatakLevelActivity.this);
                    builder.setTitle("Tebrikler");
                    builder.setMessage("Bütün bölümleri bitirdiniz. İleride yeni bölümler eklenecektir.").setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // show() has its own try block, so an activity already gone by the time the
                    // delay ends just prints the exception.
                    final Dialog alert = builder.create();
                    try {
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {

                }
            }
        }, 1000);

    }


    @Override
    protected void onStop() {
        super.onStop();
        // App data is saved every time the activity stops, pairing with loadAppData in onCreate.
        AppData.saveAppData(this);
    }

    public Chapter getChapter() {
        return chapter;
    }

    public Game getGame() {
        return game;
    }

    /**
     * Nested holder with DEBUG fixed to false; being nested, it is referenced as
     * BatakLevelActivity.BuildConfig.
     */
    public final class BuildConfig {
        public static final boolean DEBUG = false;
    }
}
