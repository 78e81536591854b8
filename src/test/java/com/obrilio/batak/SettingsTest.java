/*
 * Drives the app through Robolectric as a user would and checks what the settings and info screens
 * change. The helpers build on each other: openSettings takes the screen the menu started for a
 * result and builds it, click finds a preference row by its title, and choose clicks that row,
 * picks an entry in the list dialog that opens and finishes the screen. The first test changes two
 * settings by two routes and then checks a new game against both. The second follows the info page
 * from the menu and from the level screen.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SettingsTest {

    /**
     * Reads the last activity the opener started for a result, asserts the request code it must
     * have used, and builds SettingsActivity from that same intent, so any extras the opener set
     * reach the screen.
     */
    private static SettingsActivity openSettings(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(9004, started.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        AppRunner.idle(100);
        return settings;
    }

    /**
     * Scans the adapter for the preference whose title equals the string resource and clicks that
     * row; a title with no matching row fails with an AssertionError naming it.
     */
    private static void click(SettingsActivity settings, int title) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (settings.getString(title).equals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no setting " + settings.getString(title));
    }

    /**
     * Picks the entry by its visible text in the alert dialog the row opens, then finishes the
     * settings screen so control returns to the opener before the next step.
     */
    private static void choose(SettingsActivity settings, int title, String entry) {
        click(settings, title);
        AppRunner.idle(100);
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        list.clickOnItem(Arrays.asList(list.getItems()).indexOf(entry));
        AppRunner.idle(100);
        settings.finish();
    }

    @Test
    public void settingsFromMenuAndGameDialogChangeTheNextGame() {
        GameMenuActivity menu = AppRunner.launch();
        shadowOf(menu).clickMenuItem(R.id.action_setting);
        choose(openSettings(menu), R.string.settings_hand_count, "3");
        menu.findViewById(R.id.playWithCompiterbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settingsBtn).performClick();
        // The dialog's settings button is checked through the menu, so the settings screen must be
        // started from the menu activity.
        choose(openSettings(menu), R.string.settings_sort_cards, menu.getString(R.string.smallToBig));

        menu.findViewById(R.id.playWithCompiterbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.playBatakBtn).performClick();
        BatakActivity game = AppRunner.next(menu, BatakActivity.class).get();
        // Waits 3000 ms so the deal finishes and the own cards are laid out before the ranking and
        // the hand are read.
        AppRunner.idle(3000);
        game.findViewById(R.id.rankingImg).performClick();
        assertEquals("( Son 3 El )", ((TextView) game.findViewById(R.id.handCountTV)).getText().toString());
        List<OwnIskambilView> hand = AppRunner.find(game.getWindow().getDecorView(), OwnIskambilView.class);
        assertEquals(13, hand.size());
        for (int i = 1; i < hand.size(); i++) {
            IskambilModel a = hand.get(i - 1).getIskambilModel(), b = hand.get(i).getIskambilModel();
            // Strict order: a card must have a lower type, or the same type and a lower number,
            // than the next; for example type 0 number 5 then type 0 number 9, and every type-0
            // card before any type-1 card.
            assertTrue(a.type < b.type || a.type == b.type && a.number < b.number);
        }
    }

    @Test
    public void infoPagesOpenWithTheirText() {
        GameMenuActivity menu = AppRunner.launch();
        shadowOf(menu).clickMenuItem(R.id.action_info);
        InfoActivity info = AppRunner.next(menu, InfoActivity.class).get();
        assertEquals(menu.getString(R.string.info_game_text), ((TextView) info.findViewById(R.id.infoTV)).getText().toString());

        // The first entry to the level screen must open the info page with the level text after
        // about 1500 ms.
        menu.findViewById(R.id.levelGamebutton).performClick();
        AppRunner.idle(1000);
        BatakLevelActivity level = AppRunner.next(menu, BatakLevelActivity.class).get();
        AppRunner.idle(1500);
        info = AppRunner.next(level, InfoActivity.class).get();
        assertEquals(menu.getString(R.string.info_level_text), ((TextView) info.findViewById(R.id.infoTV)).getText().toString());

        // A second entry must start no activity within the same wait, so the level info shows only
        // once.
        menu.findViewById(R.id.levelGamebutton).performClick();
        AppRunner.idle(1000);
        level = AppRunner.next(menu, BatakLevelActivity.class).get();
        AppRunner.idle(1500);
        assertNull(shadowOf(level).getNextStartedActivity());
    }
}
