/*
 * Builds the settings screen in code rather than from XML: one category holding seven list
 * preferences and six checkboxes, plus a sign-out entry while a profile is logged in. addList and
 * addCheck each create one preference, give it its key, title and default, and append it to the
 * category. The screen is attached only after every entry has been added. The sign-out entry does
 * no logging out itself; it returns a result and closes the screen.
 */
package com.obrilio.batak;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

/**
 * Settings screen over the default SharedPreferences, read back by PreferencesUtils. The list
 * settings store the entry text itself, so the arrays below must stay equal to the strings the
 * game compares them with (R.string.slow, normal, duz, big, smallToBig).
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * With default index 1, "Normal" is stored until the user picks another speed.
     */
    public static final String[] gameVelocityArray = {"Hızlı", "Normal", "Yavaş"};
    /**
     * Hand counts are stored as text, so the default index 5 stores the string "11".
     */
    public static final String[] gameHandCountsArray = {"1", "3", "5", "7", "9", "11", "13"};
    /**
     * "Düz" appears here and in the next array, but under different keys, so both stored values
     * can be "Düz" at once.
     */
    public static final String[] sequenceCardsArray = {"Düz", "Buket"};
    public static final String[] esliBatakDirectionCardsArray = {"Düz", "Ters"};
    // [0] drag, [1] tap: the card views compare against these two entries.
    public static final String[] cardMovingArray = {"Sürükleyerek", "Dokunarak"};
    public static final String[] cardSizeArray = {"Normal", "Büyük"};
    public static final String[] sortCardsArray = {"Küçükten Büyüğe", "Büyükten Küçüğe"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        PreferenceCategory category = new PreferenceCategory(this);
        category.setTitle(R.string.settings_title);
        screen.addPreference(category);

        // Defaults are the ones PreferencesUtils falls back to.
        addList(category, "game_velocity", R.string.settings_game_velocity, gameVelocityArray, 1);
        addList(category, "finish_game_point_setting", R.string.settings_hand_count, gameHandCountsArray, 5);
        addList(category, "sequence_cards0", R.string.settings_card_sequence, sequenceCardsArray, 1);
        // The direction list defaults to index 0, "Düz", while the sequence list above defaults to
        // index 1, "Buket".
        addList(category, "sequence_cards", R.string.settings_card_direction, esliBatakDirectionCardsArray, 0);
        // Default index 1 stores "Dokunarak", so a new install plays cards by tapping.
        addList(category, "card_moving", R.string.settings_card_moving, cardMovingArray, 1);
        addList(category, "card_size", R.string.settings_card_size, cardSizeArray, 1);
        addList(category, "sort_cards", R.string.settings_sort_cards, sortCardsArray, 1);
        addCheck(category, "auto_drop", R.string.settings_auto_drop, R.string.settings_auto_drop_summary, false);
        // These two checkboxes default to off, and the four below default to on.
        addCheck(category, "es_eli_oyna", R.string.settings_es_eli_oyna, R.string.settings_es_eli_oyna_summary, false);
        addCheck(category, "koz_kesilmeli", R.string.settings_koz_kesilmeli, R.string.settings_koz_kesilmeli_summary, true);
        addCheck(category, "show_gomulu", R.string.settings_show_gomulu, R.string.settings_show_gomulu_summary, true);
        addCheck(category, "sound_setting", R.string.settings_sound, R.string.settings_sound_summary, true);
        addCheck(category, "vibration_setting", R.string.settings_vibration, R.string.settings_vibration_summary, true);

        // Signing out is left to GameMenuActivity, which logs out on this result.
        if (ProfileInfoSharedPreferences.isLogin(this)) {
            Preference signOut = new Preference(this);
            signOut.setTitle(R.string.settings_sign_out);
            signOut.setSummary(R.string.settings_sign_out_summary);
            signOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The result Intent carries only the boolean extra "signOut".
                    setResult(RESULT_OK, new Intent().putExtra("signOut", true));
                    finish();
                    return true;
                }
            });
            category.addPreference(signOut);
        }
        setPreferenceScreen(screen);
    }

    /**
     * defaultIndex must lie within entries; for example, index 7 on the 7-entry hand-count array
     * throws ArrayIndexOutOfBoundsException.
     */
    private void addList(PreferenceCategory category, String key, int title, String[] entries, int defaultIndex) {
        ListPreference preference = new ListPreference(this);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDialogTitle(title);
        preference.setEntries(entries);
        // Entry values equal the entries, so the stored value is the shown text and not an index.
        preference.setEntryValues(entries);
        // The default only takes effect while the key has no stored value, so an earlier choice is
        // kept.
        preference.setDefaultValue(entries[defaultIndex]);
        // "%s" shows the chosen entry as the summary.
        preference.setSummary("%s");
        category.addPreference(preference);
    }

    /**
     * The value is stored as a boolean under the key, so readers must fetch it with getBoolean.
     */
    private void addCheck(PreferenceCategory category, String key, int title, int summary, boolean defaultValue) {
        CheckBoxPreference preference = new CheckBoxPreference(this);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setDefaultValue(defaultValue);
        category.addPreference(preference);
    }
}
