/*
 * Holds process-wide state for the app: screen measurements, the chapter and game catalogues
 * parsed from raw JSON resources, the player's scores cached in memory and saved as JSON in
 * preferences, and the device id. onCreate resets per-launch ad flags and bumps the launch
 * counters. It then builds AppData, measures the display, sets up analytics, loads the chapters,
 * and initialises Firebase and the ad SDK. Games are not loaded at startup; initializeGames fills
 * them on first call.
 */
package com.obrilio.batak;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.Chapter;
import com.obrilio.batak.model.Game;
import com.obrilio.batak.model.GameTryCount;
import com.obrilio.batak.model.Scores;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BatakApplication extends Application {
    /**
     * Replaced with a fresh instance on every onCreate, so it never carries data over from a
     * previous process.
     */
    public static AppData appData;
    public static boolean isSmallWidth;
    /**
     * Shared cache for getMetrics; onCreate overwrites it with startup values, and later
     * configuration changes do not refresh it.
     */
    private static DisplayMetrics metrics;
    public int unityAdShowCount = 0;
    public ArrayList<Game> games = new ArrayList<>();
    public ArrayList<Chapter> chapters = new ArrayList<>();
    public HashMap<Integer, GameTryCount> gameTryCounts = new HashMap<>();
    public boolean canTryCountAdShow = true;
    /**
     * Subtracted from the longer side on phones in setDisplaySizes; it is never assigned here, so
     * it stays 0 unless other code sets it.
     */
    public int notchHeight;
    private int height;
    private int width;
    private String uid;
    private Scores scores;
    private Scores localScores;


    public static void infoLog(String tag, String message) {
    }

    /**
     * Fills the metrics once and returns the same object afterwards; if no WindowManager is
     * available, the cached metrics keep their default values.
     */
    public static DisplayMetrics getMetrics(Context context) {
        // Get display density
        if (metrics == null) {
            metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
        }
        return metrics;
    }

    private void initializeGa() {
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analitics);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.enableExceptionReporting(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Installs both the AndroidX and the support-library MultiDex so classes in secondary dex
        // files load before onCreate runs.
        android.support.multidex.MultiDex.install(this);
    }

    public String getDeviceManufacturer() {
        return String.valueOf(Build.MANUFACTURER);
    }

    public String getDeviceModel() {
        return String.valueOf(Build.MODEL);
    }

    public String getOperatingSystemVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public int getUnityAdShowCount() {
        return unityAdShowCount;
    }

    public void setUnityAdShowCount(int unityAdShowCount) {
        this.unityAdShowCount = unityAdShowCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Resets the per-launch ad counter and the try-count ad flag, since a restarted process
        // may reuse nothing but these defaults.
        unityAdShowCount = 0;
        canTryCountAdShow = true;
        // Each app start is counted for the review prompt, the notification permission and the
        // rewarded rating popup.
        ProfileInfoSharedPreferences.setAppStartCount(this, ProfileInfoSharedPreferences.getAppStartCount(this) + 1);
        ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(this, ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(this) + 1);
        appData = new AppData();
        setDisplaySizes();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Converts pixels to dp in the current orientation, for example 1080 px at density 3.5
        // gives about 308 dp, which counts as small; 1080 px at density 3.0 gives 360 dp, which
        // does not.
        float widthDp = metrics.widthPixels / metrics.density;
        if (widthDp >= 350) {
            isSmallWidth = false;
        } else {
            isSmallWidth = true;
        }

        initializeGa();
        initializeChapters();
        try {
            // Any failure leaves an empty id; getUid only re-reads when uid is null, so an empty
            // value is kept for the rest of the process.
            uid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            uid = "";
        }

        try {
            // Persistence must be enabled before any other use of the database instance, which is
            // why it is done here at startup and only when a FirebaseApp exists; errors are logged
            // and startup continues.
            if (!FirebaseApp.getApps(this).isEmpty()) {
                FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ad SDK setup is wrapped so a failure there cannot abort application startup.
        try {
            AudienceNetworkAds.initialize(this);
            AdSettings.setDataProcessingOptions(new String[] {});
            AdSettings.setMixedAudience(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A width of 0 means the sizes were never measured, so they are computed lazily on first
     * access.
     */
    public int getWidth() {
        if (width == 0) {
            setDisplaySizes();
        }
        return width;
    }

    public int getHeight() {
        if (height == 0) {
            setDisplaySizes();
        }
        return height;
    }

    /**
     * Loads only when the list is empty, so repeated calls never duplicate entries; any read or
     * parse error is logged and leaves the list as it was.
     */
    public void initializeChapters() {
        if (chapters.size() == 0) {
            try {
                String json = BaseActivity.loadJSONFromAsset(this, R.raw.chapters);
                Gson gson = new GsonBuilder().create();
                Chapter[] recs = gson.fromJson(json, Chapter[].class);

                for (int i = 0; i < recs.length; i++) {
                    chapters.add(recs[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike initializeChapters, a read or parse error here is not caught and reaches the caller.
     */
    public void initializeGames() {
        if (games.size() == 0) {
            String json = BaseActivity.loadJSONFromAsset(this, R.raw.games);
            Gson gson = new GsonBuilder().create();
            Game[] recs = gson.fromJson(json, Game[].class);
            for (int i = 0; i < recs.length; i++) {
                // Each value is checked before the step that can produce it, so every value is
                // remapped once: 15 becomes 10 and is not lowered again to 5, because the check
                // for 10 has already run.
                if (recs[i].pointDifference == 10) {
                    recs[i].pointDifference = 5;
                }
                if (recs[i].pointDifference == 15) {
                    recs[i].pointDifference = 10;
                }
                if (recs[i].pointDifference == 20) {
                    recs[i].pointDifference = 15;
                }
                if (recs[i].pointDifference == 30) {
                    recs[i].pointDifference = 20;
                }
                if (recs[i].pointDifference == 50) {
                    recs[i].pointDifference = 35;
                }
                // In game mode 2 a non-zero bid is lowered by two, for example 8 becomes 6; a bid
                // of 0 is left unchanged.
                if (recs[i].gameMode == 2 && recs[i].bid != 0) {
                    recs[i].bid = recs[i].bid - 2;
                }
                games.add(recs[i]);
            }
            games = LevelGenerator.generateGamesWithInfos(games);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDisplaySizes();
    }

    /**
     * Normalises the real screen size, which includes the system bars. On tablets, width is the
     * longer side. On phones, width is the shorter side and height is the longer side minus
     * notchHeight. For example, a 1080x2340 phone with a notchHeight of 80 gives width 1080 and
     * height 2260 in either orientation.
     */
    public void setDisplaySizes() {
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();

        defaultDisplay.getRealSize(point);

        if (point.y > point.x) {
            if (ScreenUtils.isTablet(this)) {
                width = point.y;
                height = point.x;
            } else {
                width = point.x;
                height = point.y - notchHeight;
            }
        } else {
            if (!ScreenUtils.isTablet(this)) {
                width = point.y;
                height = point.x - notchHeight;
            } else {
                width = point.x;
                height = point.y;
            }
        }
    }

    /**
     * Keeps separate caches for signed-in and local play, chosen by the current login state;
     * missing or malformed stored JSON yields an empty Scores rather than null.
     */
    public Scores getScores() {
        if (ProfileInfoSharedPreferences.isLogin(this)) {
            if (scores == null) {
                try {
                    scores = new Gson().fromJson(ProfileInfoSharedPreferences.getScores(this), Scores.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (scores == null) {
                    scores = new Scores();
                }
            }

            return scores;
        } else {
            if (localScores == null) {
                try {
                    localScores = new Gson().fromJson(ProfileInfoSharedPreferences.getLocalScores(this), Scores.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (localScores == null) {
                    localScores = new Scores();
                }
            }

            return localScores;
        }
    }

    /**
     * Writes to the slot that matches the current login state and saves it as JSON; passing null
     * only clears the cache, so the next getScores reloads the previously stored JSON.
     */
    public void setScores(Scores scores) {
        if (ProfileInfoSharedPreferences.isLogin(this)) {
            this.scores = scores;

            if (scores != null) {
                ProfileInfoSharedPreferences.setScores(this, new Gson().toJson(scores));
            }
        } else {
            this.localScores = scores;

            if (scores != null) {
                ProfileInfoSharedPreferences.setLocalScores(this, new Gson().toJson(scores));
            }
        }
    }

    /**
     * Retries the lookup whenever uid is null, for example if the system returned null at startup.
     */
    public String getUid() {
        try {
            if (uid == null) {
                uid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }
}
