/*
 * Runs the main menu of a Batak card game: a profile header, the game buttons, leaderboards,
 * achievements and a rewarded video ad. The header is drawn by setProfileInfos from stored
 * preferences and the application's shared Scores object. When the player is signed in to Play
 * Games, async loads of the leaderboard score, rank and event counters update that data. Campaign
 * progress (finished levels, overall score, badge) comes from a one-time read of the player's
 * record under the Firebase "LevelUsers" node. Games are started with BATAK_GAME, and
 * onActivityResult reloads the data when they return. setViews must run before anything writes to
 * the header views, and onCreate calls them in that order.
 */
package com.obrilio.batak;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obrilio.batak.adapter.IlerlemeliLeaderboardsAdapter;
import com.obrilio.batak.adapter.LeaderboardsAdapter;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.components.AvatarSelectDialog;
import com.obrilio.batak.components.IlerlemeliLeaderboardsDialog;
import com.obrilio.batak.components.LeaderboardsDialog;
import com.obrilio.batak.components.LevelUserProfileDialog;
import com.obrilio.batak.components.RateMePopup;
import com.obrilio.batak.components.SelectGameDialog;
import com.obrilio.batak.components.SelectLeaderboardsDialog;
import com.obrilio.batak.components.UserProfileDialog;
import com.obrilio.batak.constants.ScoreConstants;
import com.obrilio.batak.model.GameTryCount;
import com.obrilio.batak.model.Scores;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.OvalTransform;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.ScreenUtils;
import com.obrilio.batak.utils.Utils;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The activity is its own click listener for every menu view and its own rewarded-ad listener.
 * Several members it reads, such as the Play Games clients, Firebase references, playerScore,
 * ownPlayerLevel and the request codes, are inherited from BaseActivity and shared with the
 * callbacks below.
 */
public class GameMenuActivity extends BaseActivity implements View.OnClickListener,
        MaxRewardedAdListener {
    private TextView profileNameTV, rankingTV, rankingTitleTV;
    private Toolbar toolbar;
    private SignInButton signinBtn;
    private LinearLayout playWithCompiterButton, leaderBoardsButton, achivementsButton, levelGamebutton, statsLL, percentLL;
    private TextView scoreTV, wonCountTV, loseCountTV, levelTV, percentTV, wonTitleTV, loseTitleTV, scoreTitleTV;
    private ImageView editNameImg, profileImg;
    private ProgressDialog progressDialog;
    private LinearLayout topLL;
    private FrameLayout rootFL;
    private LinearLayout percentRootLL;
    /**
     * Progress through the current level in percent, from 0 to 100. setLevelPercent computes it,
     * setProfileInfos may overwrite it with the stored value, and setLevelToTextView formats it
     * for display.
     */
    private float percent;

    /**
     * A process-wide cache of fonts loaded from assets, keyed by asset path, so each font file is
     * read from assets at most once as long as loading succeeds.
     */
    public static class Typefaces {
        private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

        /**
         * Returns the cached Typeface and creates it on first request. If creation throws, it
         * returns null and caches nothing, so a later call with the same path tries to load it
         * again.
         */
        public static Typeface get(Context context, String assetPath) {
            // The contains check and the put both run under the cache lock, so two threads asking
            // for the same path can't both create it.
            synchronized (cache) {
                if (!cache.containsKey(assetPath)) {
                    try {
                        Typeface t = Typeface.createFromAsset(context.getAssets(),
                                assetPath);
                        cache.put(assetPath, t);
                    } catch (Exception e) {

                        return null;
                    }
                }
                return cache.get(assetPath);
            }
        }
    }

    /**
     * Finds the header, stat and button views, makes this activity their click handler and sets
     * their starting visibility. setProfileInfos, the Firebase callbacks and the ad callbacks all
     * write into these fields, so this must run before any of them.
     */
    private void setViews() {
        try {
            topLL = (LinearLayout) findViewById(R.id.topLL);
            float height = ((BatakApplication) getApplication()).getHeight();
            float width = ((BatakApplication) getApplication()).getWidth();
            // On phones with a tall screen the top block gets a fixed height. For example, 2340 by
            // 1080 gives a ratio of about 2.17, which is above 1.9. Tablets and shorter phones
            // keep the height from the layout file.
            float ratio = height / width;
            if (!ScreenUtils.isTablet(this)) {
                if (ratio > 1.9f) {
                    // A height of 140 dp converted to pixels with the display density: a density
                    // of 3 gives 420 px.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (BatakApplication.getMetrics(GameMenuActivity.this).density * 140));
                    topLL.setLayoutParams(layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar title is turned off and the toolbar title cleared, so the bar shows only
        // its menu items.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setTitle("");
        rootFL = findViewById(R.id.rootFL);
        topLL = (LinearLayout) findViewById(R.id.topLL);
        playWithCompiterButton = (LinearLayout) findViewById(R.id.playWithCompiterbutton);
        playWithCompiterButton.setOnClickListener(this);

        signinBtn = (SignInButton) findViewById(R.id.signinBtn);
        signinBtn.setOnClickListener(this);
        // The sign-in button shows only its icon, in the light scheme.
        signinBtn.setSize(SignInButton.SIZE_ICON_ONLY);
        signinBtn.setColorScheme(SignInButton.COLOR_LIGHT);


        leaderBoardsButton = (LinearLayout) findViewById(R.id.leaderBoardsbutton);
        leaderBoardsButton.setOnClickListener(this);

        achivementsButton = (LinearLayout) findViewById(R.id.achivementsbutton);
        achivementsButton.setOnClickListener(this);

        levelGamebutton = findViewById(R.id.levelGamebutton);
        levelGamebutton.setOnClickListener(this);

        statsLL = (LinearLayout) findViewById(R.id.statsLL);
        scoreTV = (TextView) findViewById(R.id.scoreTV);
        wonCountTV = (TextView) findViewById(R.id.wonCountTV);
        loseCountTV = (TextView) findViewById(R.id.lostCountTV);
        levelTV = (TextView) findViewById(R.id.levelTV);
        percentLL = (LinearLayout) findViewById(R.id.percentLL);
        percentTV = (TextView) findViewById(R.id.percentTV);
        profileNameTV = (TextView) findViewById(R.id.profileNameTV);
        profileImg = (ImageView) findViewById(R.id.profileImg);
        profileImg.setOnClickListener(this);
        wonTitleTV = (TextView) findViewById(R.id.wonTitleTV);
        loseTitleTV = (TextView) findViewById(R.id.loseTitleTV);
        scoreTitleTV = (TextView) findViewById(R.id.scoreTitleTV);
        rankingTV = (TextView) findViewById(R.id.rankingTV);
        rankingTitleTV = (TextView) findViewById(R.id.rankingTitleTV);
        percentRootLL = (LinearLayout) findViewById(R.id.percentRootLL);
        editNameImg = (ImageView) findViewById(R.id.editNameImg);
        editNameImg.setOnClickListener(this);
        try {
            // The reward button starts hidden. Only onAdLoaded makes it visible, and only when the
            // stored flag allows it.
            showRewardVideoButton = (ImageView) findViewById(R.id.showRewardVideoButton);
            showRewardVideoButton.setOnClickListener(this);
            showRewardVideoButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rewardVideoBadge = (ImageView) findViewById(R.id.rewardVideoBadge);
        // The badge on the reward button follows the same rule as the button.
        rewardVideoBadge.setVisibility(View.INVISIBLE);
        finisGameCountTV = (TextView) findViewById(R.id.finisGameCountTV);
        overallTV = (TextView) findViewById(R.id.overallTV);
        levelLL = findViewById(R.id.levelLL);
        badgeImg = findViewById(R.id.badgeImg);
        // The badge image and count stay hidden until calculateBadge returns a nonzero chapter
        // count.
        badgeImg.setVisibility(View.GONE);
        badgeTV = findViewById(R.id.badgeTV);
        badgeTV.setVisibility(View.GONE);
    }

    /**
     * Shows percent with more decimals as the level rises: no decimals below level 5, one at
     * levels 5 to 7, two from level 8 up. Example: 42.357 shows as %42 at level 3, %42.4 at level
     * 6 and %42.36 at level 9.
     */
    private void setLevelToTextView() {
        String format = "%.0f";
        if (ownPlayerLevel < 5) {
            format = "%.0f";
        } else if (ownPlayerLevel < 8) {
            format = "%.1f";
        } else {
            format = "%.2f";
        }
        // percentTV can still be null when this runs before setViews, so the write is skipped in
        // that case.
        if (percentTV != null) {
            percentTV.setText("%" + String.format(format, percent));
        }
    }

    /**
     * Takes the progress inside a level (points above the level minimum) and the span of the
     * level. It stores the percent, sizes the bar to the same fraction of level_bar_width, then
     * refreshes the text and the level achievements. Example: current 250 and span 1000 give 25%
     * and a bar a quarter of the full width. calculateLevel passes (0, 1) and (1, 1) for its fixed
     * cases.
     */
    private void setLevelPercent(long current, long level) {
        percent = ((float) current / (float) level) * 100;
        float layWidth = getResources().getDimension(R.dimen.level_bar_width);
        float ratio = (float) current / (float) level;
        // Truncated to whole pixels. A bar 300 px wide at a ratio of 0.337 becomes 101 px.
        int calculatedPercent = (int) (ratio * layWidth);
        try {
            // The bar keeps a fixed height of 6 dp in pixels. Only its width carries the progress.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(calculatedPercent, (int) (BatakApplication.getMetrics(this).density * 6));
            if (percentLL != null) {
                percentLL.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLevelToTextView();
        // Level achievements are re-checked every time the percent changes, so they follow every
        // recalculation of the level.
        revealLevelAchievements();
    }

    /**
     * Async load of the player's all-time public entry on the score leaderboard. Nothing is
     * requested unless the player is signed in and the leaderboards client exists. On success the
     * score, rank, level and percent are written back to both the UI and the stored data.
     */
    private void getScoreFromGamePlayServices() {
        try {
            if (isSignedIn()) {
                if (leaderboardsClient != null) {
                    leaderboardsClient.loadCurrentPlayerLeaderboardScore(getResources().getString(R.string.score_leaderboard),
                            LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                            try {
                                // Starts from the cached score and the stored rank, so a response
                                // without an entry keeps the old values rather than zeroing them.
                                Scores scores = ((BatakApplication) getApplication()).getScores();
                                playerScore = scores.score;
                                profileLocalRank = ProfileInfoSharedPreferences.getProfileRank(GameMenuActivity.this);
                                // Signed-in state is checked again because the session may have
                                // ended while the request was in flight. In that case the cached
                                // values are written back unchanged.
                                if (isSignedIn() && leaderboardScoreAnnotatedData != null) {
                                    try {
                                        if (leaderboardScoreAnnotatedData.get() != null) {
                                            playerScore = leaderboardScoreAnnotatedData.get().getRawScore();
                                            profileLocalRank = leaderboardScoreAnnotatedData.get().getRank();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The rank is shown and stored, and the score goes into the shared
                                // Scores. calculateLevel then derives level and percent from the
                                // new playerScore. Both are saved so a later redraw from
                                // preferences matches this result.
                                rankingTV.setText("" + profileLocalRank);
                                ProfileInfoSharedPreferences.setProfileRank(GameMenuActivity.this, profileLocalRank);
                                scores.score = playerScore;
                                ((BatakApplication) getApplication()).setScores(scores);
                                scoreTV.setText("" + playerScore);
                                calculateLevel();
                                ProfileInfoSharedPreferences.setProfileLevelPercent(GameMenuActivity.this, percent);
                                ProfileInfoSharedPreferences.setProfileLevel(GameMenuActivity.this, ownPlayerLevel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Async load of the Play Games event counters, forcing a fresh load with load(true). The
     * buffer's first entry is used as the win count and the second as the loss count. These
     * replace the cached Scores, the header and the bonus achievements.
     */
    private void getEventsFromGamePlayServices() {
        try {
            if (isSignedIn()) {
                if (eventsClient != null) {
                    eventsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<EventBuffer>>() {
                        @Override
                        public void onSuccess(AnnotatedData<EventBuffer> eventBufferAnnotatedData) {
                            try {
                                EventBuffer events = eventBufferAnnotatedData.get();
                                // The cached wins and losses are the fallback, so a missing entry
                                // or a sign-out during the request leaves them as they were.
                                Scores scores = ((BatakApplication) getApplication()).getScores();
                                long wonCount = scores.win;
                                long lostCount = scores.lose;
                                if (isSignedIn()) {
                                    try {
                                        // Each entry is read in its own try, so a buffer with only
                                        // one entry still updates wins and keeps the cached
                                        // losses.
                                        wonCount = events.get(0).getValue();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        lostCount = events.get(1).getValue();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                scores.win = wonCount;
                                scores.lose = lostCount;
                                // The total played is recomputed from the two counts. For example,
                                // 30 wins and 20 losses store 50.
                                scores.totalPlayedCount = scores.win + scores.lose;
                                ((BatakApplication) getApplication()).setScores(scores);
                                wonCountTV.setText("" + wonCount);
                                playerWinCount = wonCount;
                                setPlayerWinCount(wonCount);
                                loseCountTV.setText("" + lostCount);
                                playerLoseCount = lostCount;
                                // Bonus achievements are checked after playerWinCount and
                                // playerLoseCount are set, since both come from this load.
                                revealBonusAchievements();
                                // The buffer is released once its values are read. When get()
                                // returned null, the earlier reads already fell into their catch
                                // blocks.
                                if (events != null)
                                    events.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the player's LevelUsers record once and copies the finished level count and overall
     * score into preferences. It then redraws the campaign block: the finished count, the overall
     * score out of 100 and the chapter badge.
     */
    private void getLevelFirebaseValues() {
        String userKey = "";
        // The key is the stored Play Games player id when there is one, otherwise the
        // application's uid. onClick uses the same rule, so both read the same record.
        String playerId = ProfileInfoSharedPreferences.getPlayerId(GameMenuActivity.this);
        if (!playerId.equals("")) {
            userKey = ProfileInfoSharedPreferences.getPlayerId(GameMenuActivity.this);
        } else {
            try {
                if (getApplication() != null && (BatakApplication) getApplication() != null &&
                        ((BatakApplication) getApplication()).getUid() != null) {
                    userKey = ((BatakApplication) getApplication()).getUid();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The reference is created on first use and reused by later reads and by the campaign
            // transaction in onClick.
            if (levelUsersReference == null) {
                levelUsersReference = FirebaseDatabase.getInstance().getReference().child("LevelUsers");
            }
            levelUsersReference.child(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("LEVEL SNAPSHOT1", "LEVEL SNAPSHOT1");
                    try {
                        if (dataSnapshot.child("level").exists()) {
                            // The value is read as a Long and reparsed as an int. If the value is
                            // missing, the text "null" reaches parseInt, which throws, and the
                            // catch leaves the stored count as it was.
                            int levelCount = Integer.parseInt("" + dataSnapshot.child("level").getValue(Long.class));
                            ProfileInfoSharedPreferences.setLevelCount(GameMenuActivity.this, levelCount);
                            Log.d("Level Sanpshot", "level " + levelCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (dataSnapshot.child("overall").exists()) {
                            // A null overall is stored as 0, so the overall value in preferences
                            // is always set once the child exists.
                            Double overall = dataSnapshot.child("overall").getValue(Double.class);
                            double result = 0;
                            if (overall != null)
                                result = overall;
                            ProfileInfoSharedPreferences.setOverall(GameMenuActivity.this, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The campaign block appears only after at least one level is finished.
                        // The same rule is in setProfileInfos.
                        if (ProfileInfoSharedPreferences.getLevelCount(GameMenuActivity.this) == 0)
                            levelLL.setVisibility(View.GONE);
                        else
                            levelLL.setVisibility(View.VISIBLE);
                        finisGameCountTV.setText(ProfileInfoSharedPreferences.getLevelCount(GameMenuActivity.this) + "");
                        overallTV.setText(calcutaleOverall() + "/100");
                        int badgeCount = calculateBadge();
                        if (badgeCount == 0) {
                            badgeImg.setVisibility(View.GONE);
                            badgeTV.setVisibility(View.GONE);
                        } else {
                            badgeImg.setVisibility(View.VISIBLE);
                            badgeTV.setVisibility(View.VISIBLE);
                            badgeTV.setText(badgeCount + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A cancelled read is ignored, so the header keeps what preferences already held.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the score held in playerScore to a level and a progress percent. A negative score is
     * level 1 at 0%. A score above 1000069 is level 12 at 100%. Anything else is looked up in
     * ScoreConstants.levelPoints.
     */
    private void calculateLevel() {
        // Reset to 0 first. A score that fits none of the levelPoints rows leaves level 0 and does
        // not touch the level text or the bar.
        ownPlayerLevel = 0;
        if (playerScore < 0) {
            ownPlayerLevel = 1;
            levelTV.setText(getLevelName(this, ownPlayerLevel));
            setLevelPercent(0, 1);
        } else if (playerScore <= 1000069) {
            // Rows are scanned in order, and the first [min, max] range that contains the score
            // wins. The level is the row index plus one. Example: if a row at index 2 were {1000,
            // 2000}, a score of 1500 would give level 3 and setLevelPercent(500, 1000), which is
            // 50%.
            for (int i = 0; i < ScoreConstants.levelPoints.length; i++) {
                int[] points = ScoreConstants.levelPoints[i];
                int min = points[0];
                int max = points[1];
                if (min <= playerScore && max >= playerScore) {
                    ownPlayerLevel = i + 1;
                    levelTV.setText(getLevelName(this, ownPlayerLevel));
                    setLevelPercent(playerScore - min, max - min);
                    break;
                }
            }
        } else {
            ownPlayerLevel = 12;
            levelTV.setText(getLevelName(this, ownPlayerLevel));
            setLevelPercent(1, 1);
        }
    }

    /**
     * The average overall per finished level, scaled to 0 to 100 and truncated. A stored overall
     * of 7.5 over 10 levels gives (7.5 / 10) * 100 = 75.
     */
    private int calcutaleOverall() {
        // No finished levels returns 0 before the division, so the division never sees a zero
        // count.
        if (ProfileInfoSharedPreferences.getLevelCount(this) == 0) {
            return 0;
        }
        double all = 0;
        int levelCount;
        try {
            // The overall score is stored as text. If it can't be parsed, the result is 0 rather
            // than an exception.
            all = Double.parseDouble(ProfileInfoSharedPreferences.getOverall(GameMenuActivity.this));
            levelCount = ProfileInfoSharedPreferences.getLevelCount(this);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return (int) ((all / levelCount) * 100);
    }

    /**
     * Signs out and wipes all stored user data. If no login is left, it sets up the Firebase store
     * again. It then redraws the header and reloads the campaign values and the level and overall
     * ranks for the new key.
     */
    private void logout() {
        signOut();
        ProfileInfoSharedPreferences.clearAllUserData(GameMenuActivity.this);
        // Checked after the wipe, so the store is set up again only when no login survives it.
        if (!ProfileInfoSharedPreferences.isLogin(GameMenuActivity.this)) {
            initializeFireBaseStore();
        }
        setProfileInfos();
        getLevelFirebaseValues();
        getLevelAndOverallRanks();
    }

    /**
     * Redraws the whole header from preferences and the shared Scores: milestone events, the
     * campaign block, then either the signed-in branch or the guest branch. Each branch copies
     * wins, losses and score into the player fields, sets analytics user properties unless close
     * events are stored, and redraws rank, level and percent.
     */
    public void setProfileInfos() {
        Scores scores = null;
        try {
            scores = ((BatakApplication) getApplication()).getScores();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (scores != null) {
            // Total games, used only for the milestone checks. A total of 49 or 51 logs nothing.
            long totalGamePlayerCount = scores.win + scores.lose;
            // A milestone event fires only when the total is exactly 10, 50 or 100. Each has its
            // own preference flag, so each is logged once; the header is drawn either way.
            if (totalGamePlayerCount == 10 && !ProfileInfoSharedPreferences.isPlayed10Games(GameMenuActivity.this)) {
                Bundle bundle = new Bundle();
                bundle.putString("play10Game", "ten_game_count");
                FirebaseAnalytics.getInstance(this).logEvent("play_10_game", bundle);
                ProfileInfoSharedPreferences.setIsPlayed10Games(GameMenuActivity.this, true);
            } else if (totalGamePlayerCount == 50 && !ProfileInfoSharedPreferences.isPlayed50Games(GameMenuActivity.this)) {
                Bundle bundle = new Bundle();
                bundle.putString("play50Game", "fifty_game_count");
                FirebaseAnalytics.getInstance(this).logEvent("play_50_game", bundle);
                ProfileInfoSharedPreferences.setIsPlayed50Games(GameMenuActivity.this, true);
            } else if (totalGamePlayerCount == 100 && !ProfileInfoSharedPreferences.isPlayed100Games(GameMenuActivity.this)) {
                Bundle bundle = new Bundle();
                bundle.putString("play100Game", "hundred_game_count");
                FirebaseAnalytics.getInstance(GameMenuActivity.this).logEvent("play_100_game", bundle);
                ProfileInfoSharedPreferences.setIsPlayed100Games(GameMenuActivity.this, true);
            }
        }
        // Rebuilds the options menu, so onCreateOptionsMenu reads the download-button flag again.
        invalidateOptionsMenu();
        statsLL.setVisibility(View.VISIBLE);
        if (ProfileInfoSharedPreferences.getLevelCount(GameMenuActivity.this) == 0)
            levelLL.setVisibility(View.GONE);
        else
            levelLL.setVisibility(View.VISIBLE);
        finisGameCountTV.setText(ProfileInfoSharedPreferences.getLevelCount(GameMenuActivity.this) + "");
        overallTV.setText(calcutaleOverall() + "/100");
        int badgeCount = calculateBadge();
        if (badgeCount == 0) {
            badgeImg.setVisibility(View.GONE);
            badgeTV.setVisibility(View.GONE);
        } else {
            badgeImg.setVisibility(View.VISIBLE);
            badgeTV.setVisibility(View.VISIBLE);
            badgeTV.setText(badgeCount + "");
        }
        // Signed-in branch: name editing and the sign-in button are hidden, and tapping the avatar
        // does nothing, because name and image come from the Play Games profile.
        if (ProfileInfoSharedPreferences.isLogin(this)) {
            editNameImg.setVisibility(View.GONE);
            signinBtn.setVisibility(View.GONE);
            profileImg.setOnClickListener(null);

            try {
                String imageUrl = ProfileInfoSharedPreferences.getProfileImageUrl(this);
                // The stored profile image URL is loaded only when it is non-empty, cropped to an
                // oval by OvalTransform.
                if (imageUrl != null && !imageUrl.equals(""))
                    Picasso.get().load(imageUrl).transform(new
                            OvalTransform()).into(profileImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String userName = ProfileInfoSharedPreferences.getProfileName(this);
                if (userName != null && !userName.equals("")) {
                    profileNameTV.setText(userName);
                    profileNameTV.setVisibility(View.VISIBLE);
                } else {
                    profileNameTV.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scores != null) {
                long wonCount = scores.win;
                wonCountTV.setText("" + wonCount);
                playerWinCount = wonCount;
                long loseCount = scores.lose;
                loseCountTV.setText("" + loseCount);
                playerLoseCount = loseCount;
                long score = scores.score;
                scoreTV.setText("" + score);
                playerScore = score;
            }
            // Analytics user properties are set only while getCloseEvents returns 0.
            if (ProfileInfoSharedPreferences.getCloseEvents(this) == 0) {
                FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_login", "google_user");
                long totalPlayCount = playerWinCount + playerLoseCount;
                // User type buckets by total games: more than 50 is loyal, 11 to 50 is average, 10
                // or fewer is new.
                if (totalPlayCount > 50) {
                    FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_type", "loyal_user");
                } else if (totalPlayCount > 10) {
                    FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_type", "average_user");
                } else {
                    FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_type", "new_user");
                }
                // The win rate is set only after more than 10 games, which also keeps the division
                // away from zero.
                if (totalPlayCount > 10) {
                    // Wins as a share of games on a 0 to 10 scale. Example: 30 wins of 50 gives
                    // 6.0, which fails the test below 6 and lands in many_win (6 up to 8). 8 wins
                    // of 40 gives 2.0, very_few_win.
                    float ratio = ((float) playerWinCount / (float) totalPlayCount) * 10;
                    if (ratio < 3) {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_win_rate", "very_few_win");
                    } else if (ratio < 4.5f) {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_win_rate", "few_win");
                    } else if (ratio < 6) {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_win_rate", "average_win");
                    } else if (ratio < 8) {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_win_rate", "many_win");
                    } else {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_win_rate", "very_many_win");
                    }
                }
            }
            // The signed-in rank is the one saved from the leaderboard load, not the local rank
            // the guest branch shows.
            long rank = ProfileInfoSharedPreferences.getProfileRank(GameMenuActivity.this);
            rankingTV.setText("" + rank);
            profileLocalRank = rank;
            // The level is recomputed from playerScore and saved. Level and percent are then read
            // back from preferences and redrawn, so the header shows what preferences hold after
            // the save.
            calculateLevel();
            ProfileInfoSharedPreferences.setProfileLevelPercent(GameMenuActivity.this, percent);
            ProfileInfoSharedPreferences.setProfileLevel(GameMenuActivity.this, ownPlayerLevel);
            ownPlayerLevel = ProfileInfoSharedPreferences.getProfileLevel(GameMenuActivity.this);
            levelTV.setText(getLevelName(GameMenuActivity.this, ownPlayerLevel));
            percent = ProfileInfoSharedPreferences.getProfileLevelPercent(GameMenuActivity.this);
            setLevelToTextView();

        } else {

            // The avatar and name tooltips are shown to guests only after they have turned down
            // sign-in. Once shown, their flag blocks them from showing again.
            if (ProfileInfoSharedPreferences.getRejectSignIn(GameMenuActivity.this) && !ProfileInfoSharedPreferences.isAvatarTipsShown(this)) {
                showAvatarToolTips();
            }
            editNameImg.setVisibility(View.VISIBLE);
            signinBtn.setVisibility(View.VISIBLE);
            // With no local name stored, a prompt text is shown in place of the name.
            if (ProfileInfoSharedPreferences.getProfileLocalName(this).equals("")) {
                profileNameTV.setText("İsim Giriniz");
            } else {
                profileNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(this));
            }
            profileNameTV.setTextSize(16);

            rankingTitleTV.setVisibility(View.VISIBLE);
            rankingTV.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.VISIBLE);
            profileImg.setOnClickListener(this);
            try {
                // The avatar image comes from avatarIds at the stored index. An index outside the
                // array throws, and the catch leaves the previous image.
                Picasso.get().load(avatarIds[ProfileInfoSharedPreferences.getAvatarIndex(this)]).
                        transform(new OvalTransform()).into(profileImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scores != null) {
                long wonCount = scores.win;
                wonCountTV.setText("" + wonCount);
                playerWinCount = wonCount;
                long loseCount = scores.lose;
                loseCountTV.setText("" + loseCount);
                playerLoseCount = loseCount;
                long score = scores.score;
                scoreTV.setText("" + score);
                playerScore = score;
            }

            if (ProfileInfoSharedPreferences.getCloseEvents(this) == 0) {
                FirebaseAnalytics.getInstance(GameMenuActivity.this).setUserProperty("user_login", "guest_user");
                long totalPlayCount = playerWinCount + playerLoseCount;
                if (totalPlayCount > 50) {
                    FirebaseAnalytics.getInstance(GameMenuActivity.this).
                            setUserProperty("user_type", "loyal_user");
                } else if (totalPlayCount > 10) {
                    FirebaseAnalytics.getInstance(GameMenuActivity.this).
                            setUserProperty("user_type", "average_user");
                } else {
                    FirebaseAnalytics.getInstance(GameMenuActivity.this).
                            setUserProperty("user_type", "new_user");
                }
                if (totalPlayCount > 10) {
                    float ratio = ((float) playerWinCount / (float) totalPlayCount) * 10;
                    if (ratio < 3) {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).
                                setUserProperty("user_win_rate", "very_few_win");
                    } else if (ratio < 4.5f) {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).
                                setUserProperty("user_win_rate", "few_win");
                    } else if (ratio < 6) {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).
                                setUserProperty("user_win_rate", "average_win");
                    } else if (ratio < 8) {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).
                                setUserProperty("user_win_rate", "many_win");
                    } else {
                        FirebaseAnalytics.getInstance(GameMenuActivity.this).
                                setUserProperty("user_win_rate", "very_many_win");
                    }
                }
            }
            // Guests see the local rank, kept separately from the signed-in leaderboard rank.
            rankingTV.setText("" + ProfileInfoSharedPreferences.getProfileLocalRank(GameMenuActivity.this));
            // The guest level is recomputed from the local score on every redraw. Unlike the
            // signed-in branch, it is not saved to preferences.
            calculateLevel();
            levelTV.setText(getLevelName(this, ownPlayerLevel));
            setLevelToTextView();
        }
    }

    /**
     * Shows tooltip id 1 anchored at a screen point, closed by a touch outside or after 4000 ms,
     * and activated after the given delay. It then restyles the tooltip text to white, 17 sp,
     * Roboto Medium. Any exception is swallowed, so a tooltip failure does not reach the caller.
     */
    private void addToolTip(Point point, TooltipManager.Gravity gravity, String message, int delay) {
        try {
            TooltipManager
                    .getInstance()
                    .create(GameMenuActivity.this, 1)
                    .anchor(point, gravity)
                    .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 4000)
                    .activateDelay(delay)
                    .text(message)
                    .maxWidth((int) (250 * BatakApplication.getMetrics(this).density))
                    .toggleArrow(true)
                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                    .show();
            // The tooltip is looked up again by the id 1 given to create, because its text view
            // can only be restyled after show.
            TextView textView = ((TextView) TooltipManager.getInstance().get(1).findViewById(android.R.id.text1));
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(17);
            textView.setTypeface(Typefaces.get(this, "fonts/Roboto-Medium.ttf"));
        } catch (Exception e) {

        }
    }

    /**
     * Handles returns from sign-in, settings, the two game screens, achievements and leaderboards,
     * matched by the request codes they were started with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The super call is wrapped, so an exception there does not stop the handling below.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // A successful result is turned into an account and passed to onConnected. An
                // ApiException or a cancelled flow counts as a disconnect and sets the reject
                // flag, which lets setProfileInfos show the guest tooltips.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    onConnected(task.getResult(ApiException.class));
                } catch (ApiException apiException) {
                    onDisconnected();
                    ProfileInfoSharedPreferences.setRejectSignIn(GameMenuActivity.this, true);
                }
            } else {
                onDisconnected();
                ProfileInfoSharedPreferences.setRejectSignIn(GameMenuActivity.this, true);
            }
        } else if (requestCode == SETTINGS) {
            // Settings asks for sign-out through a boolean "signOut" extra on an OK result. A
            // missing extra or a missing intent changes nothing.
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("signOut", false)) {
                logout();
            }
        } else if (requestCode == BATAK_GAME) {
            // After any game, the campaign values and ranks are reloaded. Signed-in players have
            // their Play Games score and events reread after a 5000 ms delay. Guests get the
            // Firebase store set up again and the header redrawn from local data right away.
            getLevelFirebaseValues();
            getLevelAndOverallRanks();
            if (ProfileInfoSharedPreferences.isLogin(this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getScoreFromGamePlayServices();
                        getEventsFromGamePlayServices();
                    }
                }, 5000);
            } else {
                initializeFireBaseStore();
                setProfileInfos();
            }
        } else if (requestCode == RC_ACHIEVEMENT) {
            // The achievements and leaderboard screens share one rule: result code 10001 logs the
            // user out here, and any other result is ignored.
            if (resultCode == 10001) {
                logout();
            }
        } else if (requestCode == RC_LEADERBOARD) {
            if (resultCode == 10001) {
                logout();
            }
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS only on API levels above S_V2, that is 33 and up.
     * permissionRequestCode (112) is the code onRequestPermissionsResult matches. Failures are
     * swallowed.
     */
    public void getNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, permissionRequestCode);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dialog to set the guest display name, capped at 11 characters by a length filter. OK saves
     * the name locally and updates the header first. Only when the application has a uid does it
     * also write name and lastUpdateTime under that uid in usersReference.
     */
    private void showEditTextPopup() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            final AppCompatEditText editText = new AppCompatEditText(this);
            InputFilter maxLengthFilter = new InputFilter.LengthFilter(11);
            editText.setFilters(new InputFilter[]{maxLengthFilter});

            alert.setTitle("İsim Giriniz");
            alert.setView(editText);

            alert.setCancelable(true).setPositiveButton("Tamam",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {

                            ProfileInfoSharedPreferences.setProfileLocalName
                                    (GameMenuActivity.this, editText.getText().toString());
                            profileNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
                            dialog.cancel();
                            // Without a uid the name stays local only, and no database call is
                            // made.
                            if (((BatakApplication) getApplication()).getUid() == null) {
                                return;
                            }
                            try {
                                // The writes are issued from inside a single-read callback, so
                                // they happen only after that read returns data. A cancelled read
                                // writes nothing.
                                usersReference.child(((BatakApplication) getApplication()).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        try {
                                            // The name write and the timestamp write are in
                                            // separate tries, so a failure of one does not skip
                                            // the other.
                                            usersReference.child(((BatakApplication) getApplication()).getUid()).
                                                    child("name").setValue
                                                    (ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
                                        } catch (Exception e) {

                                        }

                                        try {
                                            usersReference.child(((BatakApplication) getApplication()).getUid())
                                                    .child("lastUpdateTime").setValue(System.currentTimeMillis());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            AlertDialog alertDialog = alert.create();


            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Root window insets exist only once the view is attached, so the display cutout is read here,
     * on API 28 and up (above O_MR1). Its safe top inset is stored on the application, which then
     * recomputes the display sizes.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (cutout != null) {
                    ((BatakApplication) getApplication()).notchHeight = cutout.getSafeInsetTop();
                    ((BatakApplication) getApplication()).setDisplaySizes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first tooltip waits 1 second so the views are laid out and report real positions. The
     * flag is set before that wait, so the tips show only once however often the header is
     * redrawn meanwhile.
     */
    private void showAvatarToolTips() {
        ProfileInfoSharedPreferences.setIsAvatarTipsShown(GameMenuActivity.this, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Anchored at the bottom centre of the name-edit icon, 20 px lower. The tip
                // activates after a 3000 ms delay.
                Point point = new Point();
                point.x = (int) editNameImg.getX() + editNameImg.getWidth() / 2;
                point.y = (int) editNameImg.getY() + editNameImg.getHeight() + 20;
                addToolTip(point, TooltipManager.Gravity.BOTTOM, getString(R.string.tutorialMessage6), 3000);
                // The second tip, below the avatar, is scheduled 5000 ms after the first is
                // created, so the two appear one after the other.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Point point = new Point();
                        point.x = (int) profileImg.getX() + profileImg.getWidth() / 2;
                        point.y = (int) profileImg.getY() + profileImg.getHeight() + 20;
                        addToolTip(point, TooltipManager.Gravity.BOTTOM, getString(R.string.tutorialMessage5), 3000);
                    }
                }, 5000);

            }
        }, 1000);
    }

    /**
     * Dispatches by view identity, comparing against the fields set in setViews. Sign-in and
     * achievements need a connection. The level button runs a chain of Firebase reads before it
     * opens the level screen.
     */
    @Override
    public void onClick(View view) {
        if (view == signinBtn) {
            if (Utils.checkConnection(this, true)) {
                mSignInClicked = true;
                startSignIn();
            }
        } else if (view == levelGamebutton) {
            // The application must exist before the campaign flow. initializeGames is called on it
            // before gameTryCounts is read in the callbacks below.
            if (getApplication() == null) {
                return;
            }
            ((BatakApplication) getApplication()).initializeGames();

            if (Utils.checkConnection(this, true)) {
                // The cancel flag is reset before the progress dialog opens. Cancelling the dialog
                // sets it, and the Firebase callbacks that arrive afterwards return without
                // opening the level screen.
                isDialogCanceled = false;
                showProgress("Bölümler Yükleniyor...", new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isDialogCanceled = true;
                        dismissProgress();
                    }
                });
                // Same key rule as getLevelFirebaseValues: the stored Play Games player id first,
                // otherwise the application uid.
                String userKey = "";
                String playerId = ProfileInfoSharedPreferences.getPlayerId(GameMenuActivity.this);
                if (!playerId.equals("")) {
                    userKey = ProfileInfoSharedPreferences.getPlayerId(GameMenuActivity.this);
                } else if (getApplication() != null && ((BatakApplication) getApplication()).getUid() != null) {
                    userKey = ((BatakApplication) getApplication()).getUid();
                }
                try {
                    String finalUserKey = userKey;
                    // The transaction returns the data unchanged. Here it only serves to get the
                    // current snapshot of the player's record in onComplete.
                    levelUsersReference.child(finalUserKey).runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                            // A failed transaction or a null snapshot closes the progress dialog
                            // and shows an error toast, and the flow stops.
                            if (dataSnapshot == null || !committed) {
                                dismissProgress();
                                showToast(GameMenuActivity.this, "Bir sorun oluştu", ALERT);
                                return;
                            }
                            // If the user cancelled, the cancel listener has already closed the
                            // dialog, so the flow only stops here.
                            if (isDialogCanceled) {
                                return;
                            }
                            // A first-time player gets a new record with lastGameTry, level and
                            // overall all at 0, and the local try and level counts are reset to
                            // match.
                            if (!dataSnapshot.exists()) {
                                Map<String, Object> stringObjectMap = new HashMap<>();
                                stringObjectMap.put("lastGameTry", 0);
                                stringObjectMap.put("level", 0);
                                stringObjectMap.put("overall", 0);
                                ProfileInfoSharedPreferences.setTryCount(GameMenuActivity.this, 0);
                                ProfileInfoSharedPreferences.setLevelCount(GameMenuActivity.this, 0);
                                levelUsersReference.child(finalUserKey).setValue(stringObjectMap);
                                Log.d("Level Sanpshot", "not exist");
                            } else {
                                Log.d("Level Sanpshot", "exist");
                                try {
                                    // An existing lastGameTry replaces the local try count. If it
                                    // is missing, the local count is uploaded first and then reset
                                    // to 0 locally.
                                    if (dataSnapshot.child("lastGameTry").exists()) {
                                        int tryCount = Integer.parseInt("" + dataSnapshot.child("lastGameTry").getValue(Long.class));
                                        ProfileInfoSharedPreferences.setTryCount(GameMenuActivity.this, tryCount);
                                        Log.d("Level Sanpshot", "lastGameTry " + tryCount);
                                    } else {
                                        levelUsersReference.child(finalUserKey).child("lastGameTry").setValue(ProfileInfoSharedPreferences.getTryCount(GameMenuActivity.this));
                                        ProfileInfoSharedPreferences.setTryCount(GameMenuActivity.this, 0);
                                        Log.d("Level Sanpshot", "lastGameTry 0");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Level follows the same pattern. The remote value wins when
                                    // present. When it is absent, the local count is uploaded and
                                    // then reset to 0.
                                    if (dataSnapshot.child("level").exists()) {
                                        int levelCount = Integer.parseInt("" + dataSnapshot.child("level").getValue(Long.class));
                                        ProfileInfoSharedPreferences.setLevelCount(GameMenuActivity.this, levelCount);
                                        Log.d("Level Sanpshot", "level " + levelCount);
                                    } else {
                                        levelUsersReference.child(finalUserKey).child("level").setValue(ProfileInfoSharedPreferences.getLevelCount(GameMenuActivity.this));
                                        ProfileInfoSharedPreferences.setLevelCount(GameMenuActivity.this, 0);
                                        Log.d("Level Sanpshot", "level 0");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (dataSnapshot.child("overall").exists()) {
                                        Double overall = dataSnapshot.child("overall").getValue(Double.class);
                                        double result = 0;
                                        if (overall != null)
                                            result = overall;
                                        ProfileInfoSharedPreferences.setOverall(GameMenuActivity.this, result);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Name sync: if the record has no name, the current name is
                                    // uploaded, and if it has a different one, it is overwritten.
                                    // A stored player id selects the Play Games profile name;
                                    // without one the local name is used.
                                    if (!dataSnapshot.child("name").exists()) {
                                        if (!ProfileInfoSharedPreferences.getPlayerId(GameMenuActivity.this).equals("")) {
                                            levelUsersReference.child(finalUserKey).child("name").setValue
                                                    (ProfileInfoSharedPreferences.getProfileName(GameMenuActivity.this));
                                        } else {
                                            levelUsersReference.child(finalUserKey).child("name").setValue
                                                    (ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
                                        }
                                    } else {
                                        if (!ProfileInfoSharedPreferences.getPlayerId(GameMenuActivity.this).equals("")) {
                                            String name = dataSnapshot.child("name").getValue(String.class);
                                            if (name != null && !name.equals(ProfileInfoSharedPreferences.getProfileName(GameMenuActivity.this))) {
                                                levelUsersReference.child(finalUserKey).child("name")
                                                        .setValue(ProfileInfoSharedPreferences.getProfileName(GameMenuActivity.this));
                                            }
                                        } else {
                                            String name = dataSnapshot.child("name").getValue(String.class);
                                            if (name != null && !name.equals(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this))) {
                                                levelUsersReference.child(finalUserKey).child("name")
                                                        .setValue(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Image sync follows the same pattern. The profile image URL
                                    // is used when one is stored, otherwise the avatar index as a
                                    // string, for example "3".
                                    if (!dataSnapshot.child("image").exists()) {
                                        if (!ProfileInfoSharedPreferences.getProfileImageUrl(GameMenuActivity.this).equals("")) {
                                            levelUsersReference.child(finalUserKey).child("image").setValue
                                                    (ProfileInfoSharedPreferences.getProfileImageUrl(GameMenuActivity.this));
                                        } else {
                                            levelUsersReference.child(finalUserKey).child("image")
                                                    .setValue(ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this) + "");
                                        }
                                    } else {
                                        if (!ProfileInfoSharedPreferences.getProfileImageUrl(GameMenuActivity.this).equals("")) {
                                            String imageUrl = dataSnapshot.child("image").getValue(String.class);
                                            if (imageUrl != null &&
                                                    !imageUrl.equals(ProfileInfoSharedPreferences.getProfileImageUrl(GameMenuActivity.this))) {
                                                levelUsersReference.child(finalUserKey).child("image")
                                                        .setValue(ProfileInfoSharedPreferences.getProfileImageUrl(GameMenuActivity.this));
                                            }
                                        } else {
                                            String imageUrl = dataSnapshot.child("image").getValue(String.class);
                                            if (imageUrl != null &&
                                                    !imageUrl.equals(ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this) + "")) {
                                                levelUsersReference.child(finalUserKey).child("image")
                                                        .setValue(ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this) + "");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The try-count entry for the next level is at key level count plus
                            // one. After 4 finished levels it looks up 5. If it is cached, the
                            // level screen opens at once. If not, it is first fetched from the
                            // "Game5" child of gamesReference.
                            GameTryCount gameTryCount = ((BatakApplication) getApplication())
                                    .gameTryCounts.get(ProfileInfoSharedPreferences.getLevelCount(GameMenuActivity.this) + 1);
                            if (gameTryCount == null) {

                            } else {
                                dismissProgress();
                                // Width and height are normalised before launch: tablets send the
                                // longer side as width, phones the longer side as height. Example:
                                // a phone reporting 1920 by 1080 launches with width 1080 and
                                // height 1920.
                                int width = rootFL.getWidth(), height = rootFL.getHeight();
                                if (ScreenUtils.isTablet(GameMenuActivity.this)) {
                                    if (height > width) {
                                        height = rootFL.getWidth();
                                        width = rootFL.getHeight();
                                    }
                                } else if (width > height) {
                                    height = rootFL.getWidth();
                                    width = rootFL.getHeight();
                                }
                                Intent intent = new Intent(GameMenuActivity.this, BatakLevelActivity.class);
                                intent.putExtra("width", width);
                                intent.putExtra("height", height);
                                startActivityForResult(intent, BATAK_GAME);
                                return;
                            }
                            // Only reached when the entry is not cached. The same unchanged-data
                            // transaction is used to read the next game's definition.
                            gamesReference.child("Game" + (ProfileInfoSharedPreferences.getLevelCount(GameMenuActivity.this) + 1)).runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    return Transaction.success(mutableData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                                    if (dataSnapshot == null || !committed) {
                                        dismissProgress();
                                        showToast(GameMenuActivity.this, "Bir sorun oluştu", ALERT);
                                        return;
                                    }
                                    if (isDialogCanceled) {
                                        return;
                                    }
                                    try {
                                        // A loaded entry is cached under its index field. When
                                        // index is 0, the number after the four-letter "Game"
                                        // prefix of the key is used instead, so "Game7" is stored
                                        // under 7.
                                        GameTryCount loadedTryCount = dataSnapshot.getValue(GameTryCount.class);
                                        if (loadedTryCount != null) {
                                            if (loadedTryCount.index == 0) {
                                                String value = dataSnapshot.getKey().substring(4);
                                                try {
                                                    int key = Integer.parseInt(value);
                                                    ((BatakApplication) getApplication()).gameTryCounts.put(key, loadedTryCount);
                                                } catch (NumberFormatException nfe) {
                                                    nfe.printStackTrace();
                                                }

                                            } else {
                                                try {
                                                    ((BatakApplication) getApplication()).gameTryCounts.put((int) loadedTryCount.index, loadedTryCount);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The level screen opens even if the entry could not be parsed
                                    // or cached. Only a failed or cancelled read stops the launch.
                                    dismissProgress();
                                    int width = rootFL.getWidth(), height = rootFL.getHeight();
                                    if (ScreenUtils.isTablet(GameMenuActivity.this)) {
                                        if (height > width) {
                                            height = rootFL.getWidth();
                                            width = rootFL.getHeight();
                                        }
                                    } else if (width > height) {
                                        height = rootFL.getWidth();
                                        width = rootFL.getHeight();
                                    }
                                    Intent intent = new Intent(GameMenuActivity.this, BatakLevelActivity.class);
                                    intent.putExtra("width", width);
                                    intent.putExtra("height", height);
                                    startActivityForResult(intent, BATAK_GAME);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (view == editNameImg) {
            showEditTextPopup();
        } else if (view == leaderBoardsButton) {
            // Opens the leaderboard chooser. onLeaderbordsSelectDialogButtonClickListener at the
            // end of the class decides which board opens.
            try {
                SelectLeaderboardsDialog.build(this, onLeaderbordsSelectDialogButtonClickListener).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == achivementsButton) {
            // Signed-in players with an achievements client get the Play Games achievements
            // screen, and the method returns. Everyone else is sent to sign-in, but only with a
            // connection.
            if (isSignedIn()) {
                if (achievementsClient != null) {
                    achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try {
                                startActivityForResult(intent, RC_ACHIEVEMENT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
            }
            if (Utils.checkConnection(this, true)) {
                mSignInClicked = true;
                startSignIn();
            }
        } else if (view == playWithCompiterButton) {
            try {
                // Opens the game-mode chooser. onGameSelectDialogButtonClickListener starts the
                // chosen game.
                SelectGameDialog.build(this, onGameSelectDialogButtonClickListener).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view == profileImg) {
            try {
                // After a selection, the avatar index is read back from preferences and written,
                // with an update time, under the user's uid. The header is then redrawn, so the
                // new avatar shows even when the database write fails.
                AvatarSelectDialog.build(this, new AvatarSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelected() {
                        try {
                            usersReference.child(((BatakApplication) getApplication()).getUid())
                                    .child("avatarIndex").setValue(ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this));
                            usersReference.child(((BatakApplication) getApplication()).getUid())
                                    .child("lastUpdateTime").setValue(System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setProfileInfos();
                    }
                }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == showRewardVideoButton) {
            try {
                // The offer dialog can't be dismissed by back or outside touch. Only its two
                // buttons close it, and the positive one shows the ad.
                AlertDialog.Builder builder = new AlertDialog.Builder(GameMenuActivity.this);
                builder.setTitle("Ekstra Puan Kazan");
                builder.setMessage("Ödüllü video seyret, 5 ekstra puan kazan!")
                        .setCancelable(false)
                        .setPositiveButton("Video Seyret",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                        showMaxRewardedVideo();
                                    }
                                })
                        .setNegativeButton("Kapat",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();

                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after a successful Play Games sign-in. The header switches to signed-in mode at once,
     * and score and events are fetched. Player details then arrive asynchronously: login flag,
     * player id, the campaign reload keyed by that id, display name and hi-res image.
     */
    @Override
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): Connection successful");
        if (playersClient != null) {
            playersClient.getCurrentPlayer()
                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(@NonNull Task<Player> task) {
                            // The player id is stored before getLevelFirebaseValues and
                            // getLevelAndOverallRanks run, so both reloads use it as their key
                            // instead of the uid.
                            if (task.isSuccessful() && task.getResult() != null) {
                                ProfileInfoSharedPreferences.setIsLogin(GameMenuActivity.this, true);
                                String playerId = task.getResult().getPlayerId();
                                ProfileInfoSharedPreferences.setPlayerId(GameMenuActivity.this, playerId);
                                getLevelFirebaseValues();
                                getLevelAndOverallRanks();
                                try {
                                    String userName = task.getResult().getDisplayName();
                                    if (userName != null && !userName.equals("")) {
                                        ProfileInfoSharedPreferences.setProfileName(GameMenuActivity.this, userName);
                                        profileNameTV.setText(userName);
                                        profileNameTV.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // A null URL makes equals throw, and the catch skips the
                                    // image. An empty URL is skipped without storing anything.
                                    String imageUrl = task.getResult().getHiResImageUrl();
                                    if (!imageUrl.equals("")) {
                                        ProfileInfoSharedPreferences.setProfileImageUrl(GameMenuActivity.this, imageUrl);
                                        Picasso.get().load(imageUrl).transform(new OvalTransform()).into(profileImg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
        // Both sign-in flags are cleared, so a later onDisconnected does not start an automatic
        // retry.
        mSignInClicked = false;
        canAutoSignIn = false;
        editNameImg.setVisibility(View.GONE);
        signinBtn.setVisibility(View.GONE);

        rankingTitleTV.setVisibility(View.VISIBLE);
        rankingTV.setVisibility(View.VISIBLE);
        profileImg.setVisibility(View.VISIBLE);
        profileImg.setOnClickListener(null);

        getScoreFromGamePlayServices();
        getEventsFromGamePlayServices();
    }

    // show a non-cancelable progress dialog
    private void showProgress(String text) {
        // Options are applied only when the dialog is first created. Both overloads share
        // progressDialog, so whichever creates it first fixes its cancelability and cancel
        // listener for the activity's life. Later calls change only the title.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, 0);
                progressDialog.setMessage("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.setTitle(text);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // show a cancelable progress dialog
    final void showProgress(String text, DialogInterface.OnCancelListener cancelListener) {
        // Same sharing rule as the other overload. If this one creates the dialog, a later
        // non-cancelable call still gets a cancelable dialog with this listener.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, 0);
                progressDialog.setMessage("");
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(cancelListener);
            }
            progressDialog.setTitle(text);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog was ever created, so callbacks can call it without knowing which
     * path showed one.
     */
    final void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The order of setup matters: notification extras are shown first, then app data is loaded,
     * views are found, the guest Firebase store is set up and the header is drawn. After that the
     * ad is created and loaded 3000 ms later, campaign data and ranks are fetched, and
     * notification permission is asked for from the third app start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A popup is shown only when body and title both exist and type isn't "0". Type "2"
            // with a non-empty actionLink and a button text shows an action popup. Any other type
            // shows an info popup.
            if (extras.getString("body") != null && extras.getString("title") != null &&
                    !extras.getString("type").equals("0")) {
                String type = extras.getString("type");
                String title = extras.getString("title");
                String body = extras.getString("body");
                if (type.equals("2")) {
                    String actionLink = extras.getString("actionLink");
                    String positiveButtonText = extras.getString("positiveButtonText");
                    if (actionLink != null && !actionLink.equals("") && positiveButtonText != null) {
                        showActionPopup(this, title, body, actionLink, positiveButtonText);
                    }
                } else {
                    showInfoPopup(this, title, body);
                }
            }
            // Body and title are removed after handling, so onResume, which checks the same
            // intent, does not show the popup a second time.
            try {
                getIntent().removeExtra("body");
                getIntent().removeExtra("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppData.loadAppData(GameMenuActivity.this);
        setViews();
        if (!ProfileInfoSharedPreferences.isLogin(GameMenuActivity.this)) {
            initializeFireBaseStore();
        }
        setProfileInfos();
        RateMePopup.show(this);
        try {
            // Error is caught here, so an Error thrown while creating or scheduling the ad does
            // not end onCreate. createMaxRewardedVideoAd handles Exceptions itself.
            createMaxRewardedVideoAd();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMaxRewardedVideoAd();
                }
            }, 3000);
        } catch (Error error) {
            error.printStackTrace();
        }
        getLevelFirebaseValues();
        getLevelAndOverallRanks();
        // Asks for the permission from the third app start on, on API 33 and up, and only when the
        // system does not advise showing a rationale first.
        if (ProfileInfoSharedPreferences.getAppStartCount(this) >= 3) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                    getNotificationPermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // The grant result is checked but nothing follows either way, so a denial changes
                // nothing in the menu.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The ad instance is destroyed before super.onDestroy, while the activity it was created
        // with is still valid.
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDisconnected() {
        // The local state is wiped first. A single automatic sign-in retry follows only if
        // canAutoSignIn is set, and the flag is cleared before the retry, so it never loops.
        logout();
        Log.d(TAG, "onDisconnected(): attempting to resolve");
        mSignInClicked = false;
        if (canAutoSignIn) {
            canAutoSignIn = false;
            startSignIn();
        }
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.batak_menu, menu);
        MenuItem item = menu.findItem(R.id.action_batak_online_download);
        // The download item shows only when the stored flag is exactly 1. setProfileInfos calls
        // invalidateOptionsMenu so this is read again.
        if (ProfileInfoSharedPreferences.getShowDownloadButton(this) == 1) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_feedback: {
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.action_info: {
                Intent intent = new Intent(this, InfoActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                return true;
            }
            case R.id.action_setting: {
                Intent intent = new Intent(this, SettingsActivity.class);
                // Settings is started for a result, so a sign-out request comes back through the
                // SETTINGS branch of onActivityResult. The other items start without waiting for a
                // result.
                startActivityForResult(intent, SETTINGS);
                return true;
            }
            case R.id.action_batak_online_download: {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.fuzzymobilegames.batakonline")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // App data is saved on every resume, matching the load done in onCreate.
        AppData.saveAppData(this);
        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (action != null) {
                // Intents with the NOTIFICATION_ACTION action get the same popup rules as
                // onCreate. Because onCreate removed body and title, the popup from a launch
                // intent is not shown twice.
                if (action.equals("NOTIFICATION_ACTION")) {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        if (extras.getString("body") != null && extras.getString("title") != null &&
                                !extras.getString("type").equals("0")) {
                            String type = extras.getString("type");
                            String title = extras.getString("title");
                            String body = extras.getString("body");
                            if (type.equals("2")) {
                                String actionLink = extras.getString("actionLink");
                                String positiveButtonText = extras.getString("positiveButtonText");
                                if (actionLink != null && !actionLink.equals("") && positiveButtonText != null) {
                                    showActionPopup(this, title, body, actionLink, positiveButtonText);
                                }
                            } else {
                                showInfoPopup(this, title, body);
                            }
                        }
                    }
                    try {
                        getIntent().removeExtra("body");
                        getIntent().removeExtra("title");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
        // The reward is held in a field until onAdHidden, so the toast appears after the ad
        // closes. The 5 points are added right away.
        this.reward = 5;
        addPlayerPoint(5);
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        Log.d("APPLOVIN MAX", "onAdDisplayed");
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        // Shows the toast only when a reward came in during this ad, then resets the field so the
        // next ad starts at 0. The next ad is preloaded, and the header is redrawn 1000 ms later,
        // after onUserRewarded has added the points.
        if (reward > 0)
            showToast(this, "Tebrikler, " + reward + " puan kazandınız!", CONFIRM);
        reward = 0;
        loadMaxRewardedVideoAd();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProfileInfos();
            }
        }, 1000);
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        Log.d("APPLOVIN MAX", "onAdDisplayFailed " + error.getMessage());
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        Log.d("APPLOVIN MAX", "onAdLoadFailed " + error.getMessage());
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("APPLOVIN MAX", "onAdLoaded");
        // The button and badge show only when the stored flag is nonzero. With the flag at 0, a
        // loaded ad stays hidden.
        if (ProfileInfoSharedPreferences.getShowRewardedVideoButton(GameMenuActivity.this) == 0) {
            showRewardVideoButton.setVisibility(View.INVISIBLE);
            rewardVideoBadge.setVisibility(View.INVISIBLE);
        } else {
            showRewardVideoButton.setVisibility(View.VISIBLE);
            rewardVideoBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the rewarded ad for the unit id in resources, with this activity as the ad listener.
     * The revenue listener logs each paid impression to Firebase Analytics under two event names,
     * with the revenue in USD, the network name, the format and the SDK's country code.
     */
    private void createMaxRewardedVideoAd() {
        try {
            rewardedAd = MaxRewardedAd.getInstance(getString(R.string.applovin_rewarded_video_ad_id), this);
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull MaxAd ad) {
                    Log.d("APPLOVIN MAX", "onAdRevenuePaid");
                    if (ad != null) {
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(GameMenuActivity.this);
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "MAX");
                            params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
                            params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
                            params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "Batak_Rewarded_Video_Ad");
                            params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
                            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                            params.putString(FirebaseAnalytics.Param.LOCATION_ID, AppLovinSdk.getInstance(GameMenuActivity.this).getConfiguration().getCountryCode());
                            firebaseAnalytics.logEvent("paid_ad_impression", params);
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMaxRewardedVideoAd() {
        // No load is attempted before createMaxRewardedVideoAd has set rewardedAd.
        if (rewardedAd != null)
            rewardedAd.loadAd();
    }

    private void showMaxRewardedVideo() {
        // When no ad is ready, the button and badge are hidden, so a tap that can't play anything
        // also removes the offer until onAdLoaded shows it again.
        if (rewardedAd == null || !rewardedAd.isReady()) {
            rewardVideoBadge.setVisibility(View.INVISIBLE);
            showRewardVideoButton.setVisibility(View.INVISIBLE);
        }
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }

    }

    private ImageView showRewardVideoButton, rewardVideoBadge, badgeImg;
    private TextView finisGameCountTV, overallTV, badgeTV;
    private LinearLayout levelLL;
    private boolean canAutoSignIn = false;
    private boolean mSignInClicked = false;
    final int permissionRequestCode = 112;
    private boolean isAdmobRewardedVideoStarted = false;
    /**
     * Points earned from the current rewarded ad. It is 5 between onUserRewarded and onAdHidden
     * and 0 otherwise.
     */
    private int reward = 0;


    ///////////////////////////////////////// ILERLEMELI CODES ////////////////////////////////////////////////

    protected void showLeaderboards() {
        // Shows the local leaderboard from the cached list. When the list is non-empty, the
        // current user is added to the stored list if missing. A null list means no data, and an
        // error toast is shown if there is a connection.
        try {
            ArrayList<User> leaderboardsArrayList = ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this);
            if (leaderboardsArrayList != null) {
                if (ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this).size() > 0) {
                    checkIsUserInLeaderboardData();
                }
                Log.d("Rank", "leaderboards show");
                LeaderboardsDialog.build(GameMenuActivity.this, ((BatakApplication) getApplication()).getUid(), ProfileInfoSharedPreferences.getProfileLocalRank(this),
                        leaderboardsArrayList, userInfoListener).show();

            } else {
                if (Utils.checkConnection(GameMenuActivity.this, true))
                    showToast(GameMenuActivity.this, "Hata Oluştu", ALERT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLevelLeaderboards(String currentUserId) {
        try {
            // Builds the two-tab level leaderboard: the level list first and the overall list
            // second, each with the player's stored rank. Tapping a row opens the level profile
            // with that row's try count.
            ArrayList<User> levelLeaderboardsData = ProfileInfoSharedPreferences.getLevelLeaderboardsData(GameMenuActivity.this);
            ArrayList<User> overallLeaderboardsData = ProfileInfoSharedPreferences.getOverallLeaderboardsData(GameMenuActivity.this);
            // Only the level list decides whether the dialog opens. The overall list is passed as
            // loaded.
            if (levelLeaderboardsData != null) {
                Log.d("Rank", "ilerlemeli leaderboards show");
                ArrayList<ArrayList<User>> arrayLists = new ArrayList<>();
                arrayLists.add(levelLeaderboardsData);
                arrayLists.add(overallLeaderboardsData);
                IlerlemeliLeaderboardsDialog.build(GameMenuActivity.this, currentUserId,
                        ProfileInfoSharedPreferences.getProfileLevelRank(this),
                        ProfileInfoSharedPreferences.getProfileOverallRank(this),
                        arrayLists, new IlerlemeliLeaderboardsAdapter.OnUserInfoListener() {
                            @Override
                            public void getUserInfo(User leaderboardData, int tryCount) {
                                try {
                                    LevelUserProfileDialog.build(GameMenuActivity.this, leaderboardData, tryCount).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();

            } else {
                if (Utils.checkConnection(GameMenuActivity.this, true))
                    showToast(GameMenuActivity.this, "Hata Oluştu", ALERT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the stored list for the application uid. If it is absent, an entry is built from the
     * shared Scores and the local profile, appended, and saved back, so the player always appears
     * in the local board.
     */
    private void checkIsUserInLeaderboardData() {
        ArrayList<User> dataArrayList = ProfileInfoSharedPreferences.getLeaderboardsData(GameMenuActivity.this);
        boolean isFind = false;
        for (int i = 0; i < dataArrayList.size(); i++) {
            if (dataArrayList.get(i).userId != null && dataArrayList.get(i).userId.equals(((BatakApplication) getApplication()).getUid())) {
                isFind = true;
            }
        }
        if (!isFind) {
            User data = new User();
            Scores scores = ((BatakApplication) getApplication()).getScores();
            data.userId = ((BatakApplication) getApplication()).getUid();
            data.score = scores.score;
            data.win = scores.win;
            data.lose = scores.lose;
            data.rank = ProfileInfoSharedPreferences.getProfileLocalRank(this);
            data.name = ProfileInfoSharedPreferences.getProfileLocalName(this);
            // The avatar index is set only for guests. Signed-in entries leave it unset.
            if (!ProfileInfoSharedPreferences.isLogin(this)) {
                data.avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(this);
            }
            dataArrayList.add(data);
            ProfileInfoSharedPreferences.setLeaderboardsData(GameMenuActivity.this, dataArrayList);
        }
    }

    /**
     * Row taps on the local leaderboard open the tapped user's profile dialog.
     */
    LeaderboardsAdapter.OnUserInfoListener userInfoListener = new LeaderboardsAdapter.OnUserInfoListener() {
        @Override
        public void getUserInfo(User leaderboardData) {
            try {
                UserProfileDialog.build(GameMenuActivity.this, leaderboardData).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the index of the first chapter whose lastGameIndex exceeds the count of finished
     * campaign games. If none does, it returns the chapter count. Example: lastGameIndex values
     * 10, 20, 30 and 15 finished games give 1; 30 give 3.
     */
    public int calculateBadge() {
        // Exceptions, including a failed cast of the application, give 0.
        try {
            if (getApplication() == null) {
                return 0;
            }
            // Chapters are built lazily on first use. An empty chapter list gives a badge of 0.
            if (((BatakApplication) getApplication()).chapters == null) {
                ((BatakApplication) getApplication()).initializeChapters();
            }
            if (((BatakApplication) getApplication()).chapters.size() == 0) {
                return 0;
            }
            // The finished campaign level count from preferences is what is compared with each
            // chapter's lastGameIndex.
            int playerLevel = ProfileInfoSharedPreferences.getLevelCount(this);
            for (int i = 0; i < ((BatakApplication) getApplication()).chapters.size(); i++) {
                if (playerLevel < ((BatakApplication) getApplication()).chapters.get(i).lastGameIndex) {
                    return i;
                }
            }
            return ((BatakApplication) getApplication()).chapters.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * The same chapter rule for any given level count. The context must be an Activity whose
     * application is BatakApplication. Any other context fails a cast, which is caught, and 0 is
     * returned.
     */
    public static int calculateBadge(Context context, int playerLevel) {
        try {
            if (((Activity) context).getApplication() == null) {
                return 0;
            }
            if (((BatakApplication) ((Activity) context).getApplication()).chapters == null) {
                ((BatakApplication) ((Activity) context).getApplication()).initializeChapters();
            }
            if (((BatakApplication) ((Activity) context).getApplication()).chapters.size() == 0) {
                return 0;
            }
            for (int i = 0; i < ((BatakApplication) ((Activity) context).getApplication()).chapters.size(); i++) {
                if (playerLevel < ((BatakApplication) ((Activity) context).getApplication()).chapters.get(i).lastGameIndex) {
                    return i;
                }
            }
            return ((BatakApplication) ((Activity) context).getApplication()).chapters.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same scaling as the instance calcutaleOverall, but the value is neither read from
     * preferences nor truncated. An overall of 7.5 over 10 levels gives 75.0, and 0 levels gives
     * 0.
     */
    public static double calcutaleOverall(double overall, int levelCount) {
        if (levelCount == 0) {
            return 0;
        }
        return (overall / levelCount) * 100;
    }

    /**
     * Set when the campaign progress dialog is cancelled. The Firebase callbacks check it before
     * opening the level screen.
     */
    private boolean isDialogCanceled;

    /**
     * BATAK_BUTTON_ID opens the Play Games leaderboards when signed in with a client, otherwise the
     * local one. ILERLEMELI_BATAK_BUTTON_ID opens the level leaderboards keyed by player id.
     */
    private SelectLeaderboardsDialog.OnLeaderbordsSelectDialogButtonClickListener onLeaderbordsSelectDialogButtonClickListener = new SelectLeaderboardsDialog.OnLeaderbordsSelectDialogButtonClickListener() {
        // Any index other than BATAK_BUTTON_ID opens the level leaderboards, keyed by the stored
        // Play Games player id.
        @Override
        public void onClicked(int index) {
            try {
                // Signed-in players with a client get all Play Games leaderboards, started for
                // RC_LEADERBOARD, and the method returns. Otherwise it falls through to the local
                // board.
                if (index == SelectLeaderboardsDialog.BATAK_BUTTON_ID) {
                    if (isSignedIn()) {
                        if (leaderboardsClient != null) {
                            leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    try {
                                        startActivityForResult(intent, RC_LEADERBOARD);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return;
                        }
                    }
                    showLeaderboards();
                } else {
                    showLevelLeaderboards(ProfileInfoSharedPreferences.getPlayerId(GameMenuActivity.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SelectGameDialog.OnGameSelectDialogButtonClickListener onGameSelectDialogButtonClickListener = new SelectGameDialog.OnGameSelectDialogButtonClickListener() {
        @Override
        public void onClicked(int gameMode) {
            // The screen size is normalised as in the campaign launch: longer side as width on
            // tablets, as height on phones.
            int width = rootFL.getWidth(), height = rootFL.getHeight();
            if (ScreenUtils.isTablet(GameMenuActivity.this)) {
                if (height > width) {
                    height = rootFL.getWidth();
                    width = rootFL.getHeight();
                }
            } else if (width > height) {
                height = rootFL.getWidth();
                width = rootFL.getHeight();
            }
            // Modes 1 to 4 pass through unchanged, and any other value becomes 0, so the game
            // screen always receives a mode between 0 and 4.
            if (gameMode == 1) {
                gameMode = 1;
            } else if (gameMode == 2) {
                gameMode = 2;
            } else if (gameMode == 3) {
                gameMode = 3;
            } else if (gameMode == 4) {
                gameMode = 4;
            } else {
                gameMode = 0;
            }
            // Starts the game for BATAK_GAME with the current level, score, win and loss counts,
            // so onActivityResult reloads the stats when it ends.
            Intent intent = new Intent(GameMenuActivity.this, BatakActivity.class);
            intent.putExtra("level", ownPlayerLevel);
            intent.putExtra("score", playerScore);
            intent.putExtra("win", playerWinCount);
            intent.putExtra("lose", playerLoseCount);
            intent.putExtra("gameMode", gameMode);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            startActivityForResult(intent, BATAK_GAME);
        }
    };

    /**
     * Log tag used by the sign-in callbacks.
     */
    public static final String TAG = "GameMenuActivity";
}
