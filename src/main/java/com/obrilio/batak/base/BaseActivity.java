/*
 * Shared base for the game's screens. onCreate sets up Google Play Games sign-in, Firebase
 * Realtime Database references, a Retrofit client for the rank server, a SoundPool with two card
 * sounds and full-screen immersive mode, and the methods below keep player progress in step with
 * whichever backend is reachable. Score, win and loss changes go to Play Games leaderboards and
 * events when an account is signed in and the matching client exists; otherwise they go to the
 * Users node keyed by the application's uid. onResume starts a silent sign-in whose result sets or
 * clears the Play Games clients and calls the subclass hooks, so the achievement helpers and
 * setPlayerWinCount do nothing until that succeeds. Rank lists are fetched at most about once an
 * hour and cached in shared preferences.
 */
package com.obrilio.batak.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.GameMenuActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.model.Scores;
import com.obrilio.batak.model.User;
import com.obrilio.batak.retrofit.responses.GetUsersRankListResponse;
import com.obrilio.batak.retrofit.services.LevelService;
import com.obrilio.batak.retrofit.services.OverallService;
import com.obrilio.batak.retrofit.services.RankService;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.ScreenUtils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Subclasses must implement onConnected and onDisconnected, which are called from the sign-in flow
 * after the Play Games clients change.
 */
public abstract class BaseActivity extends AppCompatActivity {
  /**
   * Banner type codes for showToast. INFO selects the info style, ALERT selects the alert style,
   * and CONFIRM or any other value falls through to the confirm style.
   */
  public static final int ALERT = 1;
  /**
   * Millisecond spans: 8 × 3,600,000 = 28,800,000 here, 3,600,000 for ONE_HOUR and 3 × 86,400,000
   * = 259,200,000 for THREE_DAY.
   */
  public static final long EIGHT_HOURS = 28800000L;
  /**
   * Activity request codes are kept in the 9001–9005 range so each result can be told apart in
   * onActivityResult.
   */
  public static final int BATAK_GAME = 9005;
  public static final long ONE_HOUR = 3600000L;
  public static final int CONFIRM = 0;
  public static final int INFO = 2;
  /**
   * Parallel to avatarNames: position i in both arrays describes the same avatar, and both hold 11
   * entries, so adding an avatar means extending both arrays together.
   */
  public static final int[] avatarIds = new int[] {R.drawable.young_man, R.drawable.blonde_girl, R.drawable.brunette_girl, R.drawable.old_man, R.drawable.middle_aged_man, R.drawable.blonde_man, R.drawable.old_man2, R.drawable.latin_man, R.drawable.latin_woman, R.drawable.slant_eyed_man, R.drawable.slant_eyed_woman};
  public static final String[] avatarNames = new String[] {"Emre", "Sinem", "Ayşe", "Kemal", "Mehmet", "Arda", "Bülent", "Deniz", "Hande", "Samet", "Gamze"};
  public static final String TAG = "BaseActivity";
  public static final int RC_LEADERBOARD = 9002;
  public static final int RC_SIGN_IN = 9001;
  public static final int RC_ACHIEVEMENT = 9003;
  public static final int SETTINGS = 9004;
  public static final long THREE_DAY = 259200000L;
  protected AchievementsClient achievementsClient;
  protected AlertDialog alertDialog;
  protected int dealSoundId;
  protected EventsClient eventsClient;
  protected DatabaseReference gamesReference;
  protected GoogleSignInClient googleSignInClient;
  /**
   * Starts as "not_available" and is only read back through getHasInternetString; nothing in this
   * class changes it.
   */
  protected String hasInternetState = "not_available";
  protected MaxInterstitialAd interstitialAd;
  protected DatabaseReference levelUsersReference;
  protected LeaderboardsClient leaderboardsClient;
  protected long playerLoseCount;
  protected long playerScore;
  protected long playerWinCount;
  protected MaxAdView adView;
  protected MaxRewardedAd rewardedAd;
  protected PlayersClient playersClient;
  protected boolean hasInternet = false;
  protected long profileLocalRank;
  protected Retrofit retrofit;
  /**
   * True between onResume and onPause; the sound methods check it so that no sound plays while the
   * screen is in the background.
   */
  protected boolean resumed = false;
  /**
   * Ratio of the current music stream volume to its maximum, from 0.0 to 1.0, computed once in
   * initSounds and passed as both the left and right volume to SoundPool.play.
   */
  protected float volume;
  /**
   * Starts at 0; revealLevelAchievements only acts for values 2 to 8, so nothing is revealed until
   * this is assigned.
   */
  protected int ownPlayerLevel = 0;
  protected int shufflingSoundId;
  protected SoundPool soundPool;
  protected DatabaseReference usersReference;
  /**
   * Set while the dialog from showAlert is on screen and cleared when its OK button is pressed.
   */
  protected boolean alertShowing = false;
  boolean focused = false;
  protected boolean adShown = false;

  /**
   * Builds all four Play Games clients from the signed-in account before calling onConnected, so
   * the subclass hook can use any of them right away.
   */
  private void connect(GoogleSignInAccount account) {
    this.achievementsClient = Games.getAchievementsClient(this, account);
    this.leaderboardsClient = Games.getLeaderboardsClient(this, account);
    this.eventsClient = Games.getEventsClient(this, account);
    this.playersClient = Games.getPlayersClient(this, account);
    this.onConnected(account);
  }

  /**
   * Clears the achievements, leaderboards and players clients and then calls onDisconnected;
   * eventsClient keeps whatever value it had before.
   */
  private void disconnect() {
    this.achievementsClient = null;
    this.leaderboardsClient = null;
    this.playersClient = null;
    this.onDisconnected();
  }

  /**
   * Turns a displayed level name back into a number by comparing it with each localized string in
   * turn. The literal "Farketmez" gives -1, er to maresal give 0 to 11, and any unmatched text
   * also gives 0. Note that getLevelName numbers the same strings from 1 to 12, so
   * getLevelName(context, getLevel(context, name) + 1) returns the original name.
   */
  public static int getLevel(Context context, String levelName) {
    if (levelName.equals("Farketmez")) {
      return -1;
    }
    if (levelName.equals(context.getString(R.string.er))) {
      return 0;
    }
    if (levelName.equals(context.getString(R.string.assubay))) {
      return 1;
    }
    if (levelName.equals(context.getString(R.string.subay))) {
      return 2;
    }
    if (levelName.equals(context.getString(R.string.yuzbasi))) {
      return 3;
    }
    if (levelName.equals(context.getString(R.string.binbasi))) {
      return 4;
    }
    if (levelName.equals(context.getString(R.string.yarbay))) {
      return 5;
    }
    if (levelName.equals(context.getString(R.string.albay))) {
      return 6;
    }
    if (levelName.equals(context.getString(R.string.tuggeneral))) {
      return 7;
    }
    if (levelName.equals(context.getString(R.string.tumgeneral))) {
      return 8;
    }
    if (levelName.equals(context.getString(R.string.korgeneral))) {
      return 9;
    }
    if (levelName.equals(context.getString(R.string.orgeneral))) {
      return 10;
    }
    if (levelName.equals(context.getString(R.string.maresal))) {
      return 11;
    }
    // Reached when no string matched, for example when the name comes from a different locale than
    // the current resources.
    return 0;
  }

  /**
   * Despite the name, this reads a raw resource by id, not an asset. The buffer is sized from
   * available() and filled with a single read, and the bytes are decoded as UTF-8. It returns null
   * when an IOException occurs, so callers must handle a null result before parsing.
   */
  public static String loadJSONFromAsset(Context context, int resId) {
    try {
      InputStream inputStream = context.getResources().openRawResource(resId);
      byte[] buffer = new byte[inputStream.available()];
      inputStream.read(buffer);
      inputStream.close();
      return new String(buffer, "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Maps a level number to its localized name with 1 as er up to 12 as maresal; 0, negative values
   * and anything above 12 all fall back to the er string.
   */
  public static String getLevelName(Context context, int level) {
    switch (level) {
      case 1:
        return context.getString(R.string.er);
      case 2:
        return context.getString(R.string.assubay);
      case 3:
        return context.getString(R.string.subay);
      case 4:
        return context.getString(R.string.yuzbasi);
      case 5:
        return context.getString(R.string.binbasi);
      case 6:
        return context.getString(R.string.yarbay);
      case 7:
        return context.getString(R.string.albay);
      case 8:
        return context.getString(R.string.tuggeneral);
      case 9:
        return context.getString(R.string.tumgeneral);
      case 10:
        return context.getString(R.string.korgeneral);
      case 11:
        return context.getString(R.string.orgeneral);
      case 12:
        return context.getString(R.string.maresal);
      default:
        return context.getString(R.string.er);
    }
  }

  /**
   * Shows a two-button dialog after a one-second delay. The positive button dismisses the dialog
   * and then opens url with an ACTION_VIEW intent; the negative button only dismisses it. new
   * Handler() binds to the calling thread's Looper, so the calling thread must have one, normally
   * the main thread.
   */
  public static void showActionPopup(final Context context, final String title, final String message, final String url, final String buttonText) {
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        // Every failure is swallowed. If the context's window is gone by the time the delayed
        // runnable runs, the popup is silently not shown.
        try {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle(title);
          // setCancelable(false) means back or an outside tap cannot dismiss the dialog, so one of
          // the two buttons must be used.
          builder.setMessage(message).setCancelable(false).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              try {
                dialogInterface.cancel();
              } catch (Exception e) {
                e.printStackTrace();
              }
              try {
                // If no app can handle the url, the start fails and the exception is only printed;
                // the dialog has already been dismissed at this point.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              try {
                dialogInterface.cancel();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
          Dialog dialog = builder.create();
          try {
            dialog.show();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } catch (Exception unused) {
        }
      }
    }, 1000L);
  }

  /**
   * Same one-second delayed pattern as showActionPopup, but with a single OK button that only
   * dismisses the dialog.
   */
  public static void showInfoPopup(final Context context, final String title, final String message) {
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        try {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle(title);
          builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              try {
                dialogInterface.cancel();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
          Dialog dialog = builder.create();
          try {
            dialog.show();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } catch (Exception unused) {
        }
      }
    }, 1000L);
  }

  /**
   * Shows a Crouton banner for 2000 ms. Any banners still queued or visible are cancelled first,
   * so only the newest message appears. The context is cast to Activity, so passing an application
   * context fails inside the try and nothing is shown.
   */
  public static void showToast(Context context, String message, int type) {
    try {
      Crouton.cancelAllCroutons();
    } catch (Exception unused) {
    }
    try {
      // Example: type 2 selects Style.INFO, type 1 selects Style.ALERT, and type 0 or an
      // unexpected value such as 7 selects Style.CONFIRM.
      Style style = type == INFO ? Style.INFO : type == ALERT ? Style.ALERT : Style.CONFIRM;
      Configuration.Builder builder = new Configuration.Builder();
      builder.setDuration(2000);
      Crouton.makeText((Activity) context, message, style).setConfiguration(builder.build()).show();
    } catch (Exception unused) {
    }
  }

  /**
   * Adds points to the application's Scores and publishes the new total. With a signed-in account
   * and a leaderboards client, the total goes to the score leaderboard. Otherwise it goes to
   * Users/<uid> in Firebase, and the method returns early without calling setScores when there is
   * no uid. The Firebase write happens later in a callback that reads the same Scores object, so
   * its values are the ones current at callback time.
   */
  public void addPlayerPoint(long points) {
    try {
      final Scores scores = ((BatakApplication) getApplication()).getScores();
      scores.score += points;
      // Falls back to Firebase when either the account or the leaderboards client is missing, for
      // example before the silent sign-in in onResume completes.
      if (!isSignedIn() || this.leaderboardsClient == null) {
        if (((BatakApplication) getApplication()).getUid() == null) {
          return;
        }
        try {
          this.usersReference.child(((BatakApplication) getApplication()).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onCancelled(DatabaseError databaseError) {
            }

            // A single read of the user node decides between creating the whole record and raising
            // only the score.
            @Override public void onDataChange(DataSnapshot dataSnapshot) {
              // First write for this uid: the full record is seeded from local scores and profile
              // preferences, and name is included only when a non-empty local name exists.
              if (!dataSnapshot.exists()) {
                HashMap map = new HashMap();
                map.put("score", scores.score);
                map.put("win", scores.win);
                map.put("lose", scores.lose);
                map.put("avatarIndex", Integer.valueOf(ProfileInfoSharedPreferences.getAvatarIndex(BaseActivity.this)));
                map.put("lastUpdateTime", Long.valueOf(System.currentTimeMillis()));
                if (!ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this).equals("")) {
                  map.put("name", ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this));
                }
                BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).setValue(map);
                Log.d("Sanpshot", "not exist");
                return;
              }
              try {
                // Only raises the stored score and never lowers it. Example: remote 120, local
                // 150, so 150 is written; remote 200, local 150, so nothing is written. A missing
                // score child yields null, which is concatenated to "null", so parseInt throws and
                // the catch below writes the local score. The same happens for values beyond int
                // range.
                if (Integer.parseInt(dataSnapshot.child("score").getValue(Long.class) + "") < scores.score) {
                  BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("score").setValue(Long.valueOf(scores.score));
                }
              } catch (Exception e) {
                e.printStackTrace();
                BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("score").setValue(Long.valueOf(scores.score));
              }
              try {
                // The timestamp is refreshed whenever the node already exists, even when the score
                // was not raised.
                BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("lastUpdateTime").setValue(Long.valueOf(System.currentTimeMillis()));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }

      } else {
        // Submitted immediately; the leaderboard keeps whichever score its own rules keep, so the
        // local total is always sent.
        this.leaderboardsClient.submitScoreImmediate(getString(R.string.score_leaderboard), scores.score);
      }
      ((BatakApplication) getApplication()).setScores(scores);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Refreshes the cached level and overall rank lists. The id is the stored player id when one
   * exists, which counts as logged in, and otherwise the application's uid. The level request is
   * made when its hour has passed or its cache is empty, and only its response triggers the
   * overall request. A failed level call therefore skips the overall refresh.
   */
  public void getLevelAndOverallRanks() {
    String profilePlayerId;
    boolean loggedIn;
    try {
      if (!ProfileInfoSharedPreferences.getPlayerId(this).equals("")) {
        profilePlayerId = ProfileInfoSharedPreferences.getPlayerId(this);
        loggedIn = true;
      } else if (getApplication() != null && ((BatakApplication) getApplication()).getUid() != null) {
        profilePlayerId = ((BatakApplication) getApplication()).getUid();
        loggedIn = false;
      } else {
        profilePlayerId = "";
        loggedIn = false;
      }
      // When the login mode differs from the one the cache was written under, both update hours
      // are reset to -1 and both lists are emptied, so the checks below fetch fresh data for the
      // current identity.
      if (loggedIn != ProfileInfoSharedPreferences.isLeaderboardsWriteIsLogin(this)) {
        ProfileInfoSharedPreferences.setLevelRankUpdateHour(this, -1L);
        ProfileInfoSharedPreferences.setOverallRankUpdateHour(this, -1L);
        ProfileInfoSharedPreferences.setLevelLeaderboardsData(this, new ArrayList<User>());
        ProfileInfoSharedPreferences.setOverallLeaderboardsData(this, new ArrayList<User>());
      }
      if (profilePlayerId != null) {
        long now = System.currentTimeMillis();
        final ArrayList<User> levelLeaderboardsData = ProfileInfoSharedPreferences.getLevelLeaderboardsData(this);
        // Throttle: after a fetch at time t the next one is allowed once now passes t + 3,600,000
        // ms, unless the cached list is missing or empty.
        if (ProfileInfoSharedPreferences.getLevelRankUpdateHour(this) < now || levelLeaderboardsData == null || levelLeaderboardsData.size() == 0) {
          // The next-update time and login mode are stored before the request is sent, so a failed
          // request still waits out the hour unless the cache is empty.
          ProfileInfoSharedPreferences.setLevelRankUpdateHour(this, now + ONE_HOUR);
          ProfileInfoSharedPreferences.setLeaderboardsWriteIsLogin(this, loggedIn);
          final String playerId = profilePlayerId;
          this.retrofit.create(LevelService.class).getUsersLevelList(profilePlayerId).enqueue(new Callback<GetUsersRankListResponse>() {
            @Override public void onFailure(Call<GetUsersRankListResponse> call, Throwable th) {
              Log.d("Rank", "level leaderboards failed");
              if (th == null || th.getMessage() == null) {
                return;
              }
              Log.d("Rank", th.getMessage());
            }

            @Override public void onResponse(Call<GetUsersRankListResponse> call, Response<GetUsersRankListResponse> response) {
              try {
                GetUsersRankListResponse body = response.body();
                if (body != null) {
                  // Only a positive index overwrites the stored rank, and only a non-empty list
                  // overwrites the cached list, so an empty or partial response keeps the previous
                  // values.
                  int rank = body.index;
                  if (rank > 0) {
                    Log.d("Rank", "level rank calculated");
                    ProfileInfoSharedPreferences.setProfileLevelRank(BaseActivity.this, rank);
                  }
                  ArrayList<User> userList = body.userList;
                  if (userList != null && userList.size() > 0) {
                    ProfileInfoSharedPreferences.setLevelLeaderboardsData(BaseActivity.this, userList);
                    Log.d("Rank", "level leaderboards wrote");
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              // Chained inside the level response so the two requests run one after the other. The
              // overall list has its own hour-long throttle and empty-cache check.
              final long now = System.currentTimeMillis();
              final ArrayList<User> overallLeaderboardsData = ProfileInfoSharedPreferences.getOverallLeaderboardsData(BaseActivity.this);
              if (ProfileInfoSharedPreferences.getOverallRankUpdateHour(BaseActivity.this) < now || overallLeaderboardsData == null || overallLeaderboardsData.size() == 0) {
                ProfileInfoSharedPreferences.setOverallRankUpdateHour(BaseActivity.this, now + ONE_HOUR);
                BaseActivity.this.retrofit.create(OverallService.class).getUsersOverallList(playerId).enqueue(new Callback<GetUsersRankListResponse>() {
                  @Override public void onFailure(Call<GetUsersRankListResponse> call, Throwable th) {
                    Log.d("Rank", "overall leaderboards failed");
                    if (th == null || th.getMessage() == null) {
                      return;
                    }
                    Log.d("Rank", th.getMessage());
                  }

                  @Override public void onResponse(Call<GetUsersRankListResponse> call, Response<GetUsersRankListResponse> response) {
                    try {
                      GetUsersRankListResponse body = response.body();
                      if (body != null) {
                        int rank = body.index;
                        if (rank > 0) {
                          Log.d("Rank", "overall rank calculated");
                          ProfileInfoSharedPreferences.setProfileOverallRank(BaseActivity.this, rank);
                        }
                        ArrayList<User> userList = body.userList;
                        if (userList != null && userList.size() > 0) {
                          ProfileInfoSharedPreferences.setOverallLeaderboardsData(BaseActivity.this, userList);
                          Log.d("Rank", "overall leaderboards wrote");
                        }
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                });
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
   * Adds one step to an incremental achievement. The list is force-reloaded so the current step
   * counts are fresh. The achievement with matching id is searched for and handled only while it
   * is revealed, that is neither hidden nor unlocked. When exactly one step remains, the reward
   * points are added before the increment that completes it.
   */
  public void incrementAchievement(final String achievementId, final int points) {
    try {
      if (isSignedIn() && this.achievementsClient != null) {
        this.achievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
          @Override public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
            try {
              if (annotatedData == null || annotatedData.get() == null) {
                return;
              }
              AchievementBuffer achievementBuffer = annotatedData.get();
              if (achievementBuffer != null) {
                for (Achievement achievement : achievementBuffer) {
                  if (!achievementId.equals(achievement.getAchievementId())) {
                    continue;
                  }
                  // Achievement states: 0 = unlocked, 1 = revealed, 2 = hidden
                  if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() != Achievement.STATE_UNLOCKED) {
                    // Example: totalSteps 10 and currentSteps 9 give 1, so points are awarded on
                    // this call, which completes the achievement; at 8 of 10 nothing is awarded
                    // yet.
                    if (achievement.getTotalSteps() - achievement.getCurrentSteps() == 1) {
                      BaseActivity.this.addPlayerPoint(points);
                    }
                    if (BaseActivity.this.isSignedIn() && BaseActivity.this.achievementsClient != null) {
                      try {
                        BaseActivity.this.achievementsClient.increment(achievementId, 1);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }
                  // Stops after the first matching id, so the rest of the buffer is not scanned.
                  break;
                }
                // The loaded buffer must be released once it has been read.
                achievementBuffer.release();
              }
            } catch (Exception unused) {
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Records the outcome of a game. The won event increments win and also submits the new win total
   * to the win leaderboard; the lost event increments lose; any other id changes neither counter.
   * Play Games gets the event plus the total-games-played event when signed in with an events
   * client, and Firebase is updated otherwise. After that, fixed play counts are logged to
   * AppsFlyer.
   */
  public void incrementPlayerEvent(final String eventId) {
    try {
      final Scores scores = ((BatakApplication) getApplication()).getScores();
      if (eventId.equals(getString(R.string.won_event))) {
        scores.win++;
        setPlayerWinCount(scores.win);
      } else if (eventId.equals(getString(R.string.lost_event))) {
        scores.lose++;
      }
      if (isSignedIn() && this.eventsClient != null) {
        this.eventsClient.increment(eventId, 1);
        this.eventsClient.increment(getString(R.string.total_game_played_event), 1);
      } else {
        // Without a uid the method returns here, which also skips setScores and the milestone
        // logging below for this call.
        if (((BatakApplication) getApplication()).getUid() == null) {
          return;
        }
        try {
          this.usersReference.child(((BatakApplication) getApplication()).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onCancelled(DatabaseError databaseError) {
            }

            @Override public void onDataChange(DataSnapshot dataSnapshot) {
              // Missing node: the full record is written from local values, exactly as in
              // addPlayerPoint.
              if (!dataSnapshot.exists()) {
                HashMap map = new HashMap();
                map.put("score", scores.score);
                map.put("win", scores.win);
                map.put("lose", scores.lose);
                map.put("avatarIndex", Integer.valueOf(ProfileInfoSharedPreferences.getAvatarIndex(BaseActivity.this)));
                map.put("lastUpdateTime", Long.valueOf(System.currentTimeMillis()));
                if (!ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this).equals("")) {
                  map.put("name", ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this));
                }
                BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).setValue(map);
                Log.d("Sanpshot", "not exist");
                return;
              }
              // Only the counter for this event is raised, using the same never-lower rule as the
              // score. Every event id other than the won event takes the lose branch.
              if (eventId.equals(BaseActivity.this.getString(R.string.won_event))) {
                try {
                  if (Integer.parseInt(dataSnapshot.child("win").getValue(Long.class) + "") < scores.win) {
                    BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("win").setValue(Long.valueOf(scores.win));
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("win").setValue(Long.valueOf(scores.win));
                }
              } else {
                try {
                  if (Integer.parseInt(dataSnapshot.child("lose").getValue(Long.class) + "") < scores.lose) {
                    BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("lose").setValue(Long.valueOf(scores.lose));
                  }
                } catch (Exception unused) {
                  BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("lose").setValue(Long.valueOf(scores.lose));
                }
              }
              try {
                BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("lastUpdateTime").setValue(Long.valueOf(System.currentTimeMillis()));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
      ((BatakApplication) getApplication()).setScores(scores);
      // playedCount is win + lose after this game's increment. Example: 4 wins and 1 loss give 5
      // and log Level_Completed_5 once; 6 games log nothing. A count that jumps past a milestone
      // never logs that milestone.
      long playedCount = scores.win + scores.lose;
      if (playedCount == 5) {
        // Each milestone carries af_level equal to the count and af_content_id numbered "1" to "7"
        // in milestone order.
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", 5);
        map.put("af_content_id", "1");
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "Level_Completed_5", map);
        return;
      }
      if (playedCount == 10) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", 10);
        map.put("af_content_id", "2");
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "Level_Completed_10", map);
        return;
      }
      if (playedCount == 15) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", 15);
        map.put("af_content_id", "3");
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "Level_Completed_15", map);
        return;
      }
      if (playedCount == 20) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", 20);
        map.put("af_content_id", "4");
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "Level_Completed_20", map);
        return;
      }
      if (playedCount == 30) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", 30);
        map.put("af_content_id", "5");
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "Level_Completed_30", map);
        return;
      }
      if (playedCount == 50) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", 50);
        map.put("af_content_id", "6");
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "Level_Completed_50", map);
        return;
      }
      if (playedCount == 100) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", 100);
        map.put("af_content_id", "7");
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "Level_Completed_100", map);
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Needs a uid and does nothing without one. It first refreshes the general rank list with the
   * same hour-long throttle used elsewhere. Then it reads Users/<uid> once and, if the node
   * exists, replaces local win, lose and score with the stored values. Profile name and avatar are
   * copied from Firebase when present and pushed to Firebase when absent. When the node does not
   * exist, nothing local or remote changes here; the record is first created by addPlayerPoint or
   * incrementPlayerEvent.
   */
  public void initializeFireBaseStore() {
    try {
      if (((BatakApplication) getApplication()).getUid() == null) {
        return;
      }
      final ArrayList<User> leaderboardsData = ProfileInfoSharedPreferences.getLeaderboardsData(this);
      long now = System.currentTimeMillis();
      if (ProfileInfoSharedPreferences.getRankUpdateHour(this) < now || leaderboardsData == null || leaderboardsData.size() == 0) {
        ProfileInfoSharedPreferences.setRankUpdateHour(this, now + ONE_HOUR);
        this.retrofit.create(RankService.class).getUsersRankList(((BatakApplication) getApplication()).getUid()).enqueue(new Callback<GetUsersRankListResponse>() {
          @Override public void onFailure(Call<GetUsersRankListResponse> call, Throwable th) {
            Log.d("Rank", "leaderboards failed");
            if (th == null || th.getMessage() == null) {
              return;
            }
            Log.d("Rank", th.getMessage());
          }

          @Override public void onResponse(Call<GetUsersRankListResponse> call, Response<GetUsersRankListResponse> response) {
            try {
              GetUsersRankListResponse body = response.body();
              if (body != null) {
                int rank = body.index;
                if (rank > 0) {
                  Log.d("Rank", "rank calculated");
                  // A positive rank is kept both in the field and in preferences, and the menu
                  // screen is asked to redraw its profile. The cast is guarded by the instanceof
                  // check.
                  BaseActivity.this.profileLocalRank = rank;
                  ProfileInfoSharedPreferences.setProfileLocalRank(BaseActivity.this, rank);
                  if (BaseActivity.this instanceof GameMenuActivity) {
                    ((GameMenuActivity) BaseActivity.this).setProfileInfos();
                  }
                }
                ArrayList<User> userList = body.userList;
                if (userList != null && userList.size() > 0) {
                  ProfileInfoSharedPreferences.setLeaderboardsData(BaseActivity.this, userList);
                  Log.d("Rank", "leaderboards wrote");
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
      this.usersReference.child(((BatakApplication) getApplication()).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
        @Override public void onCancelled(DatabaseError databaseError) {
        }

        @Override public void onDataChange(DataSnapshot dataSnapshot) {
          long lose;
          try {
            final Scores scores = ((BatakApplication) BaseActivity.this.getApplication()).getScores();
            if (dataSnapshot.exists()) {
              Log.d("Sanpshot", " exist");
              // Each local value serves as the default and is replaced only when the remote child
              // exists and parses as an int. Example: remote has win 12 and no lose child, local
              // lose is 3, so the result is win 12 and lose 3.
              long win = scores.win;
              long localLose = scores.lose;
              long score = scores.score;
              try {
                if (dataSnapshot.child("win").exists()) {
                  win = Integer.parseInt(dataSnapshot.child("win").getValue(Long.class) + "");
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              try {
                if (dataSnapshot.child("lose").exists()) {
                  lose = Integer.parseInt(dataSnapshot.child("lose").getValue(Long.class) + "");
                } else {
                  lose = localLose;
                }
              } catch (Exception e) {
                e.printStackTrace();
                lose = localLose;
              }
              try {
                if (dataSnapshot.child("score").exists()) {
                  score = Integer.parseInt(dataSnapshot.child("score").getValue(Long.class) + "");
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              // The remote values overwrite local ones unconditionally, so a higher local count is
              // lowered here; this differs from the raise-only rule in addPlayerPoint.
              scores.score = score;
              scores.win = win;
              scores.lose = lose;
              ((BatakApplication) BaseActivity.this.getApplication()).setScores(scores);
              try {
                // A remote name takes precedence. If there is none, the local name is uploaded,
                // which may be an empty string.
                if (dataSnapshot.child("name").exists()) {
                  String name = dataSnapshot.child("name").getValue(String.class);
                  ProfileInfoSharedPreferences.setProfileLocalName(BaseActivity.this, name);
                } else {
                  BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("name").setValue(ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this));
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              try {
                // Same precedence for the avatar index: remote wins, otherwise the local index is
                // uploaded.
                if (dataSnapshot.child("avatarIndex").exists()) {
                  int avatarIndex = Integer.parseInt(dataSnapshot.child("avatarIndex").getValue(Long.class) + "");
                  ProfileInfoSharedPreferences.setAvatarIndex(BaseActivity.this, avatarIndex);
                } else {
                  BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("avatarIndex").setValue(Integer.valueOf(ProfileInfoSharedPreferences.getAvatarIndex(BaseActivity.this)));
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              try {
                BaseActivity.this.usersReference.child(((BatakApplication) BaseActivity.this.getApplication()).getUid()).child("lastUpdateTime").setValue(Long.valueOf(System.currentTimeMillis()));
              } catch (Exception e) {
                e.printStackTrace();
              }
              // Runs after scores, name and avatar are written to preferences, so the menu shows
              // the merged values.
              if (BaseActivity.this instanceof GameMenuActivity) {
                ((GameMenuActivity) BaseActivity.this).setProfileInfos();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Creates a SoundPool allowing at most 2 simultaneous streams on the music stream and loads the
   * shuffle and deal clips. The hardware volume keys then adjust music volume while this screen is
   * shown.
   */
  protected void initSounds() {
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    this.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      @Override public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
      }
    });
    this.shufflingSoundId = this.soundPool.load(this, R.raw.shuffling_cards_4, 1);
    this.dealSoundId = this.soundPool.load(this, R.raw.deal, 1);
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      // The cast makes the division floating point. Example: volume 7 of max 15 gives 0.4667,
      // where integer division would give 0 for every level below the maximum. If the audio
      // service is missing, volume stays 0.0 and sounds play silently.
      this.volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
  }

  /**
   * True whenever a last signed-in account is cached, even before connect has built the clients;
   * every caller therefore also checks the client it needs.
   */
  protected boolean isSignedIn() {
    return GoogleSignIn.getLastSignedInAccount(this) != null;
  }

  /**
   * Runs on every onResume. Success builds the clients through connect, and failure clears them
   * through disconnect. The listener is tied to this activity, so it is dropped when the activity
   * stops.
   */
  protected void signInSilently() {
    Log.d(TAG, "signInSilently()");
    this.googleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
      @Override public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {
          Log.d(TAG, "signInSilently(): success");
          BaseActivity.this.connect(task.getResult());
        } else {
          Log.d(TAG, "signInSilently(): failure", task.getException());
          BaseActivity.this.disconnect();
        }
      }
    });
  }

  /**
   * Does nothing when no account is signed in. onDisconnected is called when the sign-out task
   * finishes, whether or not it succeeded. The client fields are not cleared here, but isSignedIn
   * turns false after a successful sign-out, so the helpers skip them.
   */
  protected void signOut() {
    Log.d(TAG, "signOut()");
    if (!isSignedIn()) {
      Log.w(TAG, "signOut() called, but was not signed in!");
      return;
    }
    if (this.googleSignInClient != null) {
      this.googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
        @Override public void onComplete(@NonNull Task<Void> task) {
          Log.d(TAG, "signOut(): " + (task.isSuccessful() ? "success" : "failed"));
          BaseActivity.this.onDisconnected();
        }
      });
    }
  }

  /**
   * requestWindowFeature must run before any content view is set, so subclasses should call
   * setContentView only after super.onCreate. Tablets are locked to landscape, and other devices
   * keep the manifest orientation.
   */
  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (ScreenUtils.isTablet(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    // Uses the default games sign-in options, which is what the Play Games clients built in
    // connect expect.
    this.googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    // If Firebase is unavailable, the references stay null; each later use is inside a try, so
    // syncing silently does nothing.
    try {
      this.usersReference = FirebaseDatabase.getInstance().getReference().child("Users");
      this.levelUsersReference = FirebaseDatabase.getInstance().getReference().child("LevelUsers");
      this.gamesReference = FirebaseDatabase.getInstance().getReference().child("Games");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // All rank services share this client. Its base URL comes from resources, and responses are
    // parsed with Gson.
    this.retrofit = new Retrofit.Builder().baseUrl(getString(R.string.rank_server_url)).addConverterFactory(GsonConverterFactory.create()).build();
    initSounds();
    // Hides the status and navigation bars in sticky immersive mode, so a swipe shows them only
    // briefly.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  /**
   * Releases the pool's native resources. The field is not nulled, so a shuffle stop posted
   * earlier may still run against the released pool; that call is wrapped in a try.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    try {
      if (this.soundPool != null) {
        this.soundPool.release();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    this.resumed = false;
  }

  @Override protected void onResume() {
    super.onResume();
    this.resumed = true;
    signInSilently();
  }

  /**
   * The system clears the immersive flags when focus moves away, for example to a dialog, so they
   * are reapplied on every focus change.
   */
  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  /**
   * Plays the deal clip once at the stored volume with priority 1, no loop (0) and normal rate
   * (1.0). If the clip has not finished loading yet, play does nothing.
   */
  public void playDealSound() {
    if (!this.resumed) {
      return;
    }
    try {
      this.soundPool.play(this.dealSoundId, this.volume, this.volume, 1, 0, 1.0f);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Plays the shuffle clip and stops that stream after 1550 ms, cutting it short if it is longer.
   */
  public void playShuffingSound() {
    if (this.resumed) {
      try {
        final int streamId = this.soundPool.play(this.shufflingSoundId, this.volume, this.volume, 1, 0, 1.0f);
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            if (BaseActivity.this.soundPool != null) {
              try {
                BaseActivity.this.soundPool.stop(streamId);
              } catch (Exception unused) {
              }
            }
          }
        }, 1550L);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reveals nextAchievementId only once achievementId is unlocked, which chains a follow-up
   * achievement to its predecessor. Nothing happens when the first id is hidden or only revealed,
   * or when it is not in the loaded list.
   */
  public void revealAchievement(final String achievementId, final String nextAchievementId) {
    try {
      if (isSignedIn() && this.achievementsClient != null) {
        this.achievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
          @Override public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
            try {
              if (annotatedData == null || annotatedData.get() == null) {
                return;
              }
              AchievementBuffer achievementBuffer = annotatedData.get();
              if (achievementBuffer != null) {
                for (Achievement achievement : achievementBuffer) {
                  if (!achievementId.equals(achievement.getAchievementId())) {
                    continue;
                  }
                  if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() == Achievement.STATE_UNLOCKED && BaseActivity.this.isSignedIn() && BaseActivity.this.achievementsClient != null) {
                    try {
                      BaseActivity.this.achievementsClient.reveal(nextAchievementId);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                  break;
                }
                achievementBuffer.release();
              }
            } catch (Exception unused) {
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Chooses one band from the total played count, unlocks that band's bonus achievement with its
   * reward and reveals the next bonus. Example: 250 games fall in 100–499, so bonus_100 is
   * unlocked for 50 points and bonus_500 is revealed. Because unlockAchievement skips achievements
   * that are already unlocked, repeated calls in the same band do not award the points again.
   * Counts below 10 do nothing.
   */
  public void revealBonusAchievements() {
    try {
      long playedCount = ((BatakApplication) getApplication()).getScores().totalPlayedCount;
      if (playedCount >= 10 && playedCount < 100) {
        unlockAchievement(getString(R.string.bonus_10), 5);
        revealAchievement(getString(R.string.bonus_100));
        return;
      }
      if (playedCount >= 100 && playedCount < 500) {
        unlockAchievement(getString(R.string.bonus_100), 50);
        revealAchievement(getString(R.string.bonus_500));
        return;
      }
      if (playedCount >= 500 && playedCount < 1000) {
        unlockAchievement(getString(R.string.bonus_500), 250);
        revealAchievement(getString(R.string.bonus_1000));
        return;
      }
      if (playedCount >= 1000 && playedCount < 5000) {
        unlockAchievement(getString(R.string.bonus_1000), 500);
        revealAchievement(getString(R.string.bonus_5000));
        return;
      }
      if (playedCount >= 5000 && playedCount < 10000) {
        unlockAchievement(getString(R.string.bonus_5000), 2500);
        revealAchievement(getString(R.string.bonus_10000));
        return;
      }
      if (playedCount >= 10000 && playedCount < 50000) {
        unlockAchievement(getString(R.string.bonus_10000), 5000);
        revealAchievement(getString(R.string.bonus_50000));
        return;
      }
      // The top band has no further bonus to reveal.
      if (playedCount >= 50000) {
        unlockAchievement(getString(R.string.bonus_50000), 25000);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each level from 2 to 8 reveals exactly one achievement; any other level, including the default
   * 0, reveals nothing.
   */
  public void revealLevelAchievements() {
    switch (this.ownPlayerLevel) {
      case 2:
        revealAchievement(getString(R.string.batak_benim_isim));
        break;
      case 3:
        revealAchievement(getString(R.string.tekli_batak_benim_isim));
        break;
      case 4:
        revealAchievement(getString(R.string.esli_batak_benim_isim));
        break;
      case 5:
        revealAchievement(getString(R.string.koz_maca_benim_isim));
        break;
      case 6:
        revealAchievement(getString(R.string.tekli_batak_efendisi));
        break;
      case 7:
        revealAchievement(getString(R.string.esli_batak_efendisi));
        break;
      case 8:
        revealAchievement(getString(R.string.koz_maca_batak_efendisi));
        break;
    }
  }

  /**
   * Only Play Games receives this; the Firebase win count is handled separately in
   * incrementPlayerEvent.
   */
  public void setPlayerWinCount(long winCount) {
    try {
      if (isSignedIn() && this.leaderboardsClient != null) {
        this.leaderboardsClient.submitScoreImmediate(getString(R.string.win_leaderboard), winCount);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows a warning that cannot be dismissed by back or an outside tap. Pressing OK clears
   * alertShowing and finishes the activity, so the message always closes the current screen.
   */
  public void showAlert(String message) {
    try {
      this.alertShowing = true;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.warning));
      builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
          BaseActivity.this.alertShowing = false;
          try {
            dialogInterface.cancel();
          } catch (Exception e) {
            e.printStackTrace();
          }
          BaseActivity.this.finish();
        }
      });
      this.alertDialog = builder.create();
      this.alertDialog.show();
    } catch (Exception unused) {
    }
  }

  /**
   * Shows the rule dialog immediately, unlike the static popups. Both buttons only dismiss it, so
   * the choice is not recorded.
   */
  public void showKozMacaPopup() {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Koz Maça Kuralı!");
      builder.setMessage("İhaleye girilen sayıdan 3 ve daha fazlasını alırsanız, ihale miktarınca batarsınız. Örnek olarak ihaleniz 3 ve aldığınız el 6 ise -30 puan alacaksınız!").setCancelable(false).setPositiveButton("Bu kuralı biliyorum", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
          try {
            dialogInterface.cancel();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).setNegativeButton("Yeni öğrendim", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
          try {
            dialogInterface.cancel();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      Dialog dialog = builder.create();
      try {
        dialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception unused) {
    }
  }

  /**
   * Unlocks the achievement only while it is revealed, neither hidden nor already unlocked, and
   * awards no points. A hidden achievement must be revealed first, or it stays locked.
   */
  public void unlockAchievement(final String achievementId) {
    try {
      if (isSignedIn() && this.achievementsClient != null) {
        this.achievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
          @Override public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
            try {
              if (annotatedData == null || annotatedData.get() == null) {
                return;
              }
              AchievementBuffer achievementBuffer = annotatedData.get();
              if (achievementBuffer != null) {
                for (Achievement achievement : achievementBuffer) {
                  if (!achievementId.equals(achievement.getAchievementId())) {
                    continue;
                  }
                  if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() != Achievement.STATE_UNLOCKED && BaseActivity.this.isSignedIn() && BaseActivity.this.achievementsClient != null) {
                    try {
                      BaseActivity.this.achievementsClient.unlock(achievementId);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                  break;
                }
                achievementBuffer.release();
              }
            } catch (Exception unused) {
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For a revealed achievement this unlocks it, reveals the next one in the chain and adds the
   * reward points, in that order. If unlock or reveal throws, the later steps in the same try are
   * skipped, so points are only awarded after both calls return.
   */
  public void unlockAndRevealAchievement(final String achievementId, final String nextAchievementId, final int points) {
    try {
      if (isSignedIn() && this.achievementsClient != null) {
        this.achievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
          @Override public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
            try {
              if (annotatedData == null || annotatedData.get() == null) {
                return;
              }
              AchievementBuffer achievementBuffer = annotatedData.get();
              if (achievementBuffer != null) {
                for (Achievement achievement : achievementBuffer) {
                  if (!achievementId.equals(achievement.getAchievementId())) {
                    continue;
                  }
                  if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() != Achievement.STATE_UNLOCKED && BaseActivity.this.isSignedIn() && BaseActivity.this.achievementsClient != null) {
                    try {
                      BaseActivity.this.achievementsClient.unlock(achievementId);
                      BaseActivity.this.achievementsClient.reveal(nextAchievementId);
                      BaseActivity.this.addPlayerPoint(points);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                  break;
                }
                achievementBuffer.release();
              }
            } catch (Exception unused) {
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reveals an achievement only while it is hidden; revealed or unlocked ones are left alone, so
   * repeated calls are harmless.
   */
  public void revealAchievement(final String achievementId) {
    try {
      if (isSignedIn() && this.achievementsClient != null) {
        this.achievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
          @Override public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
            try {
              if (annotatedData == null || annotatedData.get() == null) {
                return;
              }
              AchievementBuffer achievementBuffer = annotatedData.get();
              if (achievementBuffer != null) {
                for (Achievement achievement : achievementBuffer) {
                  if (!achievementId.equals(achievement.getAchievementId())) {
                    continue;
                  }
                  if (achievement.getState() == Achievement.STATE_HIDDEN && BaseActivity.this.isSignedIn() && BaseActivity.this.achievementsClient != null) {
                    try {
                      BaseActivity.this.achievementsClient.reveal(achievementId);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                  break;
                }
                achievementBuffer.release();
              }
            } catch (Exception unused) {
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same state check as the single-argument unlock, but also adds points through addPlayerPoint
   * after the unlock call. Once the achievement is unlocked, later calls add no further points.
   */
  public void unlockAchievement(final String achievementId, final int points) {
    try {
      if (isSignedIn() && this.achievementsClient != null) {
        this.achievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
          @Override public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
            try {
              if (annotatedData == null || annotatedData.get() == null) {
                return;
              }
              AchievementBuffer achievementBuffer = annotatedData.get();
              if (achievementBuffer != null) {
                for (Achievement achievement : achievementBuffer) {
                  if (!achievementId.equals(achievement.getAchievementId())) {
                    continue;
                  }
                  if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() != Achievement.STATE_UNLOCKED && BaseActivity.this.isSignedIn() && BaseActivity.this.achievementsClient != null) {
                    try {
                      BaseActivity.this.achievementsClient.unlock(achievementId);
                      BaseActivity.this.addPlayerPoint(points);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                  break;
                }
                achievementBuffer.release();
              }
            } catch (Exception unused) {
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called by connect after all four Play Games clients are set, so implementations may use any of
   * them.
   */
  public abstract void onConnected(GoogleSignInAccount googleSignInAccount);

  /**
   * Called when silent sign-in fails and when a sign-out task completes; in the sign-out case the
   * client fields still hold their old values.
   */
  public abstract void onDisconnected();

  public String getHasInternetString() {
    return this.hasInternetState;
  }

  public int getOwnPlayerLevel() {
    return this.ownPlayerLevel;
  }

  public boolean isAdShown() {
    return this.adShown;
  }

  public void setAdShown(boolean adShown) {
    this.adShown = adShown;
  }

  /**
   * Opens the interactive sign-in screen. The result comes back through onActivityResult with
   * request code RC_SIGN_IN, and the subclass must handle it to connect.
   */
  protected void startSignIn() {
    startActivityForResult(this.googleSignInClient.getSignInIntent(), RC_SIGN_IN);
  }
}
