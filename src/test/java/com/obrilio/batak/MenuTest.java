/*
 * Launches the app's menu at a fixed phone-sized configuration and checks the fresh guest state:
 * the name prompt, a zero score, and four main buttons that are both visible and wired to click
 * listeners.
 */
package com.obrilio.batak;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class MenuTest {

    @Test
    public void launcherOpensTheMenuWithProfileAndButtons() {
        GameMenuActivity menu = AppRunner.launch();
        assertEquals("İsim Giriniz", ((TextView) menu.findViewById(R.id.profileNameTV)).getText().toString());
        assertEquals("0", ((TextView) menu.findViewById(R.id.scoreTV)).getText().toString());
        // Each button must be on screen and clickable; a button hidden by a layout change fails
        // here even if it keeps its listener.
        for (int id : new int[] {R.id.playWithCompiterbutton, R.id.levelGamebutton,
                R.id.leaderBoardsbutton, R.id.achivementsbutton}) {
            View button = menu.findViewById(id);
            assertTrue(button.isShown() && button.hasOnClickListeners());
        }
    }
}
