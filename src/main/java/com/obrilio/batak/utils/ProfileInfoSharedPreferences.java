/*
 * Keeps the player's profile, progress counters, one-time tip and popup flags, ad settings and
 * cached leaderboard lists in the app's default SharedPreferences, with one static getter and
 * setter per key. Every method takes a Context, fetches the default preferences from it and
 * overwrites the two static fields before use, so no call depends on what an earlier call left in
 * them. Setters write with apply(), so a getter called right after in the same process already
 * sees the new value while the disk write finishes in the background. Two score strings pass
 * through the private Base64 helpers, and three leaderboard lists are stored as strings produced
 * by ObjectSerializer. clearAllUserData is built only from five of the setters.
 */
package com.obrilio.batak.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obrilio.batak.model.User;

import java.util.ArrayList;

public class ProfileInfoSharedPreferences {

    /**
     * Holds whatever the last call fetched; every method reassigns it from its own Context
     * argument first, so a value left over from another call is never read.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Each setter makes a fresh editor with edit() and applies it at once, so edits never batch
     * across calls and every setter is its own write.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Returns false until setLeaderboardsWriteIsLogin stores a value; clearAllUserData does not
     * touch this key.
     */
    public static boolean isLeaderboardsWriteIsLogin(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("leaderboardsWriteIsLogin", false);
    }

    public static void setLeaderboardsWriteIsLogin(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("leaderboardsWriteIsLogin", val);
        editor.apply();
    }

    /**
     * Reads false on a fresh install and again after clearAllUserData, which writes false here.
     */
    public static boolean isLogin(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isLogin", false);
    }

    public static void setIsLogin(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isLogin", val);
        editor.apply();
    }

    /**
     * Reads 0 until setAvatarIndex runs; the index is stored as given, with no range check against
     * any list of avatars.
     */
    public static int getAvatarIndex(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("avatarIndex", 0);
    }

    public static void setAvatarIndex(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("avatarIndex", val);
        editor.apply();
    }

    /**
     * Returns "" rather than null when unset; clearAllUserData also writes "", so callers see the
     * same value after sign-out as on a fresh install.
     */
    public static String getProfileImageUrl(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("url", "");
    }

    public static void setProfileImageUrl(Context context, String url) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("url", url);
        editor.apply();
    }

    /**
     * The rank keys are written with putLong; SharedPreferences throws ClassCastException if a
     * stored key is read with a getter of another type, so any new reader of "rank" must use
     * getLong too.
     */
    public static long getProfileRank(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("rank", 0);
    }

    public static void setProfileRank(Context context, long rank) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("rank", rank);
        editor.apply();
    }

    /**
     * Not reset by clearAllUserData, so a level rank stays in place after sign-out until set
     * again.
     */
    public static long getProfileLevelRank(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("levelRank", 0);
    }

    public static void setProfileLevelRank(Context context, long rank) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("levelRank", rank);
        editor.apply();
    }

    /**
     * Like levelRank, this key survives clearAllUserData.
     */
    public static long getProfileLocalRank(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("localRank", 0);
    }

    public static void setProfileLocalRank(Context context, long rank) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("localRank", rank);
        editor.apply();
    }

    /**
     * Also survives clearAllUserData; only "rank" among the rank keys is reset there.
     */
    public static long getProfileOverallRank(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("overallRank", 0);
    }

    public static void setProfileOverallRank(Context context, long rank) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("overallRank", rank);
        editor.apply();
    }

    /**
     * Reads 0 when unset; clearAllUserData also writes 0.
     */
    public static int getStrikeCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("strike", 0);
    }

    public static void setStrikeCount(Context context, int count) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("strike", count);
        editor.apply();
    }

    /**
     * The empty string is the unset value, and clearAllUserData writes it back, so an empty id and
     * a missing id look the same to callers.
     */
    public static String getPlayerId(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("playerId", "");
    }

    public static void setPlayerId(Context context, String playerId) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("playerId", playerId);
        editor.apply();
    }

    /**
     * The three milestone flags are independent keys; nothing here derives them from a game count,
     * so the caller decides when each is set.
     */
    public static boolean isPlayed10Games(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isPlayed10Games", false);
    }

    public static void setIsPlayed10Games(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isPlayed10Games", val);
        editor.apply();
    }

    public static boolean isPlayed50Games(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isPlayed50Games", false);
    }

    public static void setIsPlayed50Games(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isPlayed50Games", val);
        editor.apply();
    }

    public static boolean isPlayed100Games(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isPlayed100Games", false);
    }

    public static void setIsPlayed100Games(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isPlayed100Games", val);
        editor.apply();
    }

    /**
     * Resets only isLogin, rank, strike, playerId and url, as five separate apply() writes; every
     * other key, such as levelRank, overallRank, name, avatarIndex and the cached leaderboard
     * lists, keeps its value.
     */
    public static void clearAllUserData(Context context) {
        setIsLogin(context, false);
        setProfileRank(context, 0);
        setStrikeCount(context, 0);
        setPlayerId(context, "");
        setProfileImageUrl(context, "");
    }

    /**
     * The stored key ends in "2" and differs from the method name; renaming it would make every
     * install read the default again.
     */
    public static void setAdShowCountInGame(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("adShowCountInGame2", val);
        editor.apply();
    }

    /**
     * Returns 4 when the key has never been written.
     */
    public static int getAdShowCountInGame(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("adShowCountInGame2", 4);
    }

    public static void setAdShowHandCount(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("adShowHandCount2", val);
        editor.apply();
    }

    /**
     * Returns 2 when the key has never been written, under the key "adShowHandCount2".
     */
    public static int getAdShowHandCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("adShowHandCount2", 2);
    }

    /**
     * Stores the int under "adShowType" as given.
     */
    public static void setAdShowType(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("adShowType", val);
        editor.apply();
    }

    public static void setRejectSignIn(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("rejectSignIn", val);
        editor.apply();
    }

    /**
     * Returns false until setRejectSignIn stores a value.
     */
    public static boolean getRejectSignIn(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("rejectSignIn", false);
    }

    /**
     * Stored as an int, not a boolean, so callers compare against numbers; 0 is the unset value.
     */
    public static void setShowRewardedVideoButton(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showRewardedVideoButton", val);
        editor.apply();
    }

    public static int getShowRewardedVideoButton(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("showRewardedVideoButton", 0);
    }

    /**
     * Same int pattern as showRewardedVideoButton, with 0 when unset.
     */
    public static void setShowDownloadButton(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showDownloadButton", val);
        editor.apply();
    }

    public static int getShowDownloadButton(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("showDownloadButton", 0);
    }

    /**
     * Kept under "percent_float" and read with getFloat; the value is returned as stored, with no
     * clamping to any range.
     */
    public static float getProfileLevelPercent(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getFloat("percent_float", 0f);
    }

    public static void setProfileLevelPercent(Context context, float val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putFloat("percent_float", val);
        editor.apply();
    }

    /**
     * Reads 0 until setProfileLevel runs; the key must stay an int to match putInt in the setter.
     */
    public static int getProfileLevel(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("level", 0);
    }

    /**
     * The argument is stored under "level" and read back by getProfileLevel.
     */
    public static void setProfileLevel(Context context, int level) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("level", level);
        editor.apply();
    }

    /**
     * The number of finished campaign games, which is also the index of the next one. It has its
     * own key, since "level" holds the profile rank.
     */
    public static int getLevelCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("levelCount", 0);
    }

    /**
     * Stores the count as given; moving to the next game is done by the caller reading
     * getLevelCount, adding one and writing back, and because apply() updates memory at once that
     * read already sees the last write.
     */
    public static void setLevelCount(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("levelCount", val);
        editor.apply();
    }

    public static boolean isAvatarTipsShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isAvatarTipsShown", false);
    }

    public static void setIsAvatarTipsShown(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isAvatarTipsShown", val);
        editor.apply();
    }

    /**
     * The key is "isKozMacaShown", not the method name, so the two must not be assumed to match
     * when reading the preferences directly.
     */
    public static boolean isKozMacaTipsShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isKozMacaShown", false);
    }

    public static void setIsKozMacaTipsShown(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isKozMacaShown", val);
        editor.apply();
    }

    /**
     * An int counter with 0 when unset; the class only stores and returns it, any counting is up
     * to the caller.
     */
    public static int getCloseEvents(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("closeEvents", 0);
    }

    public static void setCloseEvents(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("closeEvents", val);
        editor.apply();
    }

    /**
     * Same int pattern as closeEvents, under its own key.
     */
    public static int getCloseInternetCheck(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("closeInternetCheck", 0);
    }

    public static void setCloseInternetCheck(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("closeInternetCheck", val);
        editor.apply();
    }

    /**
     * Reads 0 when unset; nothing in this class resets it when levelCount changes.
     */
    public static int getTryCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("tryCount", 0);
    }

    public static void setTryCount(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("tryCount", val);
        editor.apply();
    }

    /**
     * A single flag, not one per level; it stays true across games until
     * setIsTryCountAdShownForThisLevel(false) is called.
     */
    public static boolean isTryCountAdShownForThisLevel(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isTryCountAdShownForThisLevel", false);
    }

    public static void setIsTryCountAdShownForThisLevel(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isTryCountAdShownForThisLevel", val);
        editor.apply();
    }

    /**
     * Defaults to -1 rather than 0 so an unset key can be told apart from a stored hour of 0.
     */
    public static long getOverallRankUpdateHour(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("overallHour", -1);
    }

    public static void setOverallRankUpdateHour(Context context, long val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("overallHour", val);
        editor.apply();
    }

    /**
     * Same -1 default as the overall hour, under the key "levelHour".
     */
    public static long getLevelRankUpdateHour(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("levelHour", -1);
    }

    public static void setLevelRankUpdateHour(Context context, long val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("levelHour", val);
        editor.apply();
    }

    /**
     * Uses the key "hour" with the same -1 default, independent of the level and overall hour
     * keys.
     */
    public static long getRankUpdateHour(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("hour", -1);
    }

    public static void setRankUpdateHour(Context context, long hour) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("hour", hour);
        editor.apply();
    }

    /**
     * When the key is missing, the default passed in is a serialized empty list, so the missing
     * case goes through the same deserialize path; any exception, for example from a corrupt
     * string, is caught and turned into null, so callers must handle both a list and null.
     */
    public static ArrayList<User> getLeaderboardsData(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            ArrayList<User> users = (ArrayList<User>) ObjectSerializer
                    .deserialize(sharedPreferences.getString("users", ObjectSerializer.serialize(new ArrayList<User>())));
            return users;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The whole list is serialized into one string and replaces any earlier value under "users";
     * there is no merge with the stored list.
     */
    public static void setLeaderboardsData(Context context, ArrayList<User> users) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("users", ObjectSerializer.serialize(users));
        editor.apply();
    }

    /**
     * Same read pattern as getLeaderboardsData, under "levelUsers"; null means the stored string
     * could not be turned back into a list.
     */
    public static ArrayList<User> getLevelLeaderboardsData(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            ArrayList<User> users = (ArrayList<User>) ObjectSerializer
                    .deserialize(sharedPreferences.getString("levelUsers", ObjectSerializer.serialize(new ArrayList<User>())));
            return users;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the whole stored list under "levelUsers".
     */
    public static void setLevelLeaderboardsData(Context context, ArrayList<User> users) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("levelUsers", ObjectSerializer.serialize(users));
        editor.apply();
    }

    /**
     * Same read pattern under "overallUsers"; each of the three lists is read and written
     * independently.
     */
    public static ArrayList<User> getOverallLeaderboardsData(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            ArrayList<User> users = (ArrayList<User>) ObjectSerializer
                    .deserialize(sharedPreferences.getString("overallUsers", ObjectSerializer.serialize(new ArrayList<User>())));
            return users;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the whole stored list under "overallUsers".
     */
    public static void setOverallLeaderboardsData(Context context, ArrayList<User> users) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("overallUsers", ObjectSerializer.serialize(users));
        editor.apply();
    }

    /**
     * The key drops the "Is" prefix and is stored as "kozKesilmeliMessageShown".
     */
    public static void setIsKozKesilmeliMessageShown(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("kozKesilmeliMessageShown", val);
        editor.apply();
    }

    public static boolean getIsKozKesilmeliMessageShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("kozKesilmeliMessageShown", false);
    }

    /**
     * Stored as "esEliOynaMessageShown"; returns false from the getter until set.
     */
    public static void setIsEsEliOynaMessageShown(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("esEliOynaMessageShown", val);
        editor.apply();
    }

    public static boolean getIsEsEliOynaMessageShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("esEliOynaMessageShown", false);
    }

    /**
     * Returns false from getIsInfoPageShown until this is called with true.
     */
    public static void setIsInfoPageShown(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isInfoPageShown", val);
        editor.apply();
    }

    public static boolean getIsInfoPageShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isInfoPageShown", false);
    }

    /**
     * Stores the count as given; incrementing on each start is done by the caller.
     */
    public static void setAppStartCount(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("appStartCount", val);
        editor.apply();
    }

    public static int getAppStartCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("appStartCount", 0);
    }

    /**
     * The key ends in "2", so values under any other key name are not read here.
     */
    public static void setIsRatePopupShown(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isRatePopupShown2", val);
        editor.apply();
    }

    public static boolean getIsRatePopupShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isRatePopupShown2", false);
    }

    /**
     * Returns the stored text, or "0" when unset; after setOverall the text has a decimal part, so
     * a parser must accept both "0" and, for example, "12.5".
     */
    public static String getOverall(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("overall", "0");
    }

    /**
     * The double is turned into text by string concatenation: 12.5 is stored as "12.5" and 3 as
     * "3.0", which getOverall returns unchanged.
     */
    public static void setOverall(Context context, double val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("overall", "" + val);
        editor.apply();
    }

    /**
     * The text is Base64-encoded under the key "up"; a null or empty value is stored as "", which
     * getScores turns back into "".
     */
    public static void setScores(Context context, String val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("up", getBase64EncodeString(val));
        editor.apply();
    }

    /**
     * Decodes what setScores stored; Base64.decode throws IllegalArgumentException on text that is
     * not valid Base64, and it is not caught here.
     */
    public static String getScores(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getBase64DecodeString(sharedPreferences.getString("up", ""));
    }

    /**
     * Reads the "lup" key, decoded the same way as getScores and with the same uncaught exception
     * on bad input.
     */
    public static String getLocalScores(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getBase64DecodeString(sharedPreferences.getString("lup", ""));
    }

    /**
     * Encodes and stores under "lup", separate from the "up" key used by setScores.
     */
    public static void setLocalScores(Context context, String val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("lup", getBase64EncodeString(val));
        editor.apply();
    }

    /**
     * Returns "" when unset; this "name" key is separate from "localName" and clearAllUserData
     * resets neither.
     */
    public static String getProfileName(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("name", "");
    }

    public static void setProfileName(Context context, String val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("name", val);
        editor.apply();
    }

    /**
     * Kept under its own key, so setting the local name leaves "name" unchanged.
     */
    public static String getProfileLocalName(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("localName", "");
    }

    public static void setProfileLocalName(Context context, String val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("localName", val);
        editor.apply();
    }

    /**
     * Returns false until setIsRewardedRatePopupShown stores a value.
     */
    public static boolean getIsRewardedRatePopupShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isRewardedRatePopupShown", false);
    }

    public static void setIsRewardedRatePopupShown(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isRewardedRatePopupShown", val);
        editor.apply();
    }

    /**
     * A start counter separate from "appStartCount"; updating one does not change the other.
     */
    public static void setAppStartCountForRewardedRateApp(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("appStartCountForRewardedRateApp", val);
        editor.apply();
    }

    public static int getAppStartCountForRewardedRateApp(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("appStartCountForRewardedRateApp", 0);
    }

    // Encoding
    @NonNull
    private static String getBase64EncodeString(String value) {
        // An empty or null input skips encoding and returns "", so the result is never null;
        // otherwise the string's bytes in the platform default charset are Base64-encoded with
        // DEFAULT flags, which add a trailing newline, so "abc" becomes "YWJj\n", and the result
        // is written to the error log.
        String newValue = "";
        if (!TextUtils.isEmpty(value)) {
            byte[] data = value.getBytes();
            byte[] base64 = Base64.encode(data, Base64.DEFAULT);
            newValue = new String(base64);
            Log.e("ENCODED VAL: ", newValue);
        }
        return newValue;
    }

    // Decoding
    @NonNull
    private static String getBase64DecodeString(String value) {
        // Mirrors the encoder: "" or null gives "", otherwise the Base64 text is decoded, the
        // newline added at encoding is ignored, the bytes become a string in the default charset
        // and the result is logged.
        String newValue = "";
        if (!TextUtils.isEmpty(value)) {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            newValue = new String(data);
            Log.e("DECODED VAL: ", newValue);
        }
        return newValue;
    }

    /**
     * Returns false until the positive button click is recorded with the setter.
     */
    public static boolean getIsRewardedRatePopupPositiveButtonClicked(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isRewardedRatePopupPositiveButtonClicked", false);
    }

    public static void setIsRewardedRatePopupPositiveButtonClicked(Context context, boolean val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isRewardedRatePopupPositiveButtonClicked", val);
        editor.apply();
    }

    /**
     * Returns 0 when unset; the count is stored as given, so incrementing is the caller's job.
     */
    public static int getRewardedRatePopupNegativeButtonClickCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("rewardedRatePopupNegativeButtonClickCount", 0);
    }

    /**
     * Stores the click count under its own key, separate from the positive button flag.
     */
    public static void setRewardedRatePopupNegativeButtonClickCount(Context context, int val) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("rewardedRatePopupNegativeButtonClickCount", val);
        editor.apply();
    }
}
