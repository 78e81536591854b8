/*
 * Static getters and setters over the app's default SharedPreferences, with one key per setting
 * and a default supplied by each read. Several settings store a text label, and the *Value methods
 * compare it with a localized resource string to produce a number, so a label stored under one
 * language may not match in another. Defaults for list settings are entries of SettingsActivity
 * arrays at fixed positions. Setters use apply, which updates memory at once and writes to disk in
 * the background.
 */
package com.obrilio.batak.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.obrilio.batak.R;
import com.obrilio.batak.SettingsActivity;

public class PreferencesUtils {

    /**
     * Every call overwrites these fields, and no method relies on the value an earlier call left
     * behind.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Key auto_drop; the default is false when it has never been set.
     */
    public static boolean getPreferredAutoDrop(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("auto_drop", false);
    }

    /**
     * The avatar position defaults to 0 here, and the second and third players default to 1 and 3,
     * so all three start on different avatars.
     */
    public static int getPreferredFirstCompAvatar(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("first_Comp_Avatar", 0);
    }

    /**
     * apply makes the new value visible to later reads in this process at once, before the disk
     * write finishes.
     */
    public static void setPreferredFirstCompAvatar(Context context, int avatarPos) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("first_Comp_Avatar", avatarPos);
        editor.apply();
    }

    public static String getPreferredFirstCompName(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("first_Comp_Name", "Mehmet");
    }

    public static void setPreferredFirstCompName(Context context, String name) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("first_Comp_Name", name);
        editor.apply();
    }

    public static String getPreferredGameVelocity(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the toString text of index 1 of gameVelocityArray.
        return sharedPreferences.getString("game_velocity", SettingsActivity.gameVelocityArray[1].toString());
    }

    /**
     * Maps the stored label to a speed factor: slow gives 1.2, normal gives 0.9, and anything
     * else, including an unmatched label, gives 0.7. The preference is read a second time when the
     * first check fails.
     */
    public static float getPreferredGameVelocityValue(Context context) {
        if (getPreferredGameVelocity(context).equals(context.getResources().getString(R.string.slow)))
            return 1.2f;
        else if (getPreferredGameVelocity(context).equals(context.getResources().getString(R.string.normal)))
            return 0.9f;
        else return 0.7f;
    }

    public static String getPreferredHandCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is index 5 of gameHandCountsArray, and the value is returned as a string,
        // not a number.
        return sharedPreferences.getString("finish_game_point_setting", SettingsActivity.gameHandCountsArray[5].toString());
    }

    public static String getPreferredCardSequence(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Key sequence_cards0 is separate from sequence_cards, which holds the direction setting
        // below.
        return sharedPreferences.getString("sequence_cards0", SettingsActivity.sequenceCardsArray[1].toString());
    }

    public static int getPreferredCardSequenceValue(Context context) {
        // Returns 0 only when the label equals R.string.duz; any other stored text gives 1.
        if (getPreferredCardSequence(context).equals(context.getResources().getString(R.string.duz))) return 0;
        else return 1;
    }

    public static String getPreferredCardDirection(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is index 0 of esliBatakDirectionCardsArray, and the label is compared with
        // the same R.string.duz used for card sequence.
        return sharedPreferences.getString("sequence_cards", SettingsActivity.esliBatakDirectionCardsArray[0].toString());
    }

    public static int getPreferredCardDirectionValue(Context context) {
        if (getPreferredCardDirection(context).equals(context.getResources().getString(R.string.duz))) return 0;
        else return 1;
    }

    public static String getPreferredCardMoving(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The label is returned as stored, and no numeric mapping exists for it in this class.
        return sharedPreferences.getString("card_moving", SettingsActivity.cardMovingArray[1].toString());
    }

    public static String getPreferredCardSize(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("card_size", SettingsActivity.cardSizeArray[1].toString());
    }

    /**
     * Returns 1.22 for the big label and 1.07 for anything else, which also covers a label saved
     * in another language.
     */
    public static float getPreferredCardSizeValue(Context context) {
        if (getPreferredCardSize(context).equals(context.getResources().getString(R.string.big)))
            return 1.22f;
        else return 1.07f;
    }

    public static String getPreferredCardSort(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("sort_cards", SettingsActivity.sortCardsArray[1].toString());
    }

    /**
     * Returns 0 when the label matches smallToBig and 1 otherwise.
     */
    public static int getPreferredCardSortValue(Context context) {
        if (getPreferredCardSort(context).equals(context.getResources().getString(R.string.smallToBig)))
            return 0;
        else return 1;
    }

    public static int getPreferredSecondCompAvatar(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("second_Comp_Avatar", 1);
    }

    public static void setPreferredSecondCompAvatar(Context context, int avatarPos) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("second_Comp_Avatar", avatarPos);
        editor.apply();
    }

    public static String getPreferredSecondCompName(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("second_Comp_Name", "Ay\u015fe");
    }

    public static void setPreferredSecondCompName(Context context, String name) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("second_Comp_Name", name);
        editor.apply();
    }

    public static boolean getPreferredEsEliOyna(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, while most other boolean settings here default to true.
        return sharedPreferences.getBoolean("es_eli_oyna", false);
    }

    public static boolean getPreferredKozOption(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // koz_kesilmeli and koz_kesilmeli_online are separate keys that both default to true, and
        // only the online one has a setter in this class.
        return sharedPreferences.getBoolean("koz_kesilmeli", true);
    }

    public static boolean getKozKesilmeliOnlineOption(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("koz_kesilmeli_online", true);
    }

    public static void setKozKesilmeliOnlineOption(Context context, boolean kozKesilmeli) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("koz_kesilmeli_online", kozKesilmeli);
        editor.apply();
    }

    public static boolean getLuminatiSdkAccept(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays false until the setter below stores true.
        return sharedPreferences.getBoolean("luminatiSdkAccept", false);
    }

    public static void setLuminatiSdkAccept(Context context, boolean value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("luminatiSdkAccept", value);
        editor.apply();
    }

    public static boolean getPreferredShowGomulu(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key has never been written.
        return sharedPreferences.getBoolean("show_gomulu", true);
    }

    public static int getPreferredThirdCompAvatar(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("third_Comp_Avatar", 3);
    }

    public static void setPreferredThirdCompAvatar(Context context, int avatarPos) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("third_Comp_Avatar", avatarPos);
        editor.apply();
    }

    public static String getPreferredThirdCompName(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("third_Comp_Name", "Suat");
    }

    public static void setPreferredThirdCompName(Context context, String name) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("third_Comp_Name", name);
        editor.apply();
    }

    public static boolean getPreferredVibration(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Vibration and sound effects both default to true, so they are on until a setter stores
        // false.
        return sharedPreferences.getBoolean("vibration_setting", true);
    }

    public static void setPreferredVibration(Context context, boolean status) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("vibration_setting", status);
        editor.apply();
    }

    public static boolean getPreferredSoundEffect(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("sound_setting", true);
    }

    public static void setPreferredSoundEffect(Context context, boolean status) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("sound_setting", status);
        editor.apply();
    }

    /**
     * The default follows the device locale: tr gives "1", de gives "2", and any other language
     * gives "0". A stored value overrides this default.
     */
    public static String getPreferredLanguageIndex(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String languageDefault = "0";
        Configuration configuration = context.getResources().getConfiguration();
        if(configuration.locale.getLanguage().equals("tr"))
            languageDefault = "1";
        else if(configuration.locale.getLanguage().equals("de"))
            languageDefault = "2";

        return sharedPreferences.getString("language_setting", languageDefault);
    }

    /**
     * Maps index "1" to tr, "2" to de, and any other value, including "0", to en. The index is
     * read a second time when the first check fails.
     */
    public static String getPreferredLanguageCode(Context context) {
        if (getPreferredLanguageIndex(context).equals("1") )
            return "tr";
        else if(getPreferredLanguageIndex(context).equals("2"))
            return "de";
        else return "en";
    }
}
