/*
 * Checks in Robolectric that won weeks, dates and per-day win counts survive a restart of the
 * application and a new menu. It also checks that a game started from the menu gets a MaxAdView in
 * its banner container, with neither screen finishing.
 */
package com.obrilio.batak;

import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppDataAdsTest {

    @Test
    public void appDataSavedByTheMenuIsReadBackAfterANewStart() {
        BatakApplication.appData.wonWeekCount = 3;
        BatakApplication.appData.wonDates.add(19800);
        BatakApplication.appData.winCountHashMap.put(19800, 2);
        // The values are put on the shared static appData before this launch, so whatever the menu
        // stores while starting includes them.
        AppRunner.launch();

        // Running the application's onCreate again replaces appData in memory, as the zero checked
        // next shows. The values after the second launch can therefore only come from storage.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(0, BatakApplication.appData.wonWeekCount);
        AppRunner.launch();
        assertEquals(3, BatakApplication.appData.wonWeekCount);
        assertEquals(Collections.singletonList(19800), BatakApplication.appData.wonDates);
        assertEquals(Collections.singletonMap(19800, 2), BatakApplication.appData.winCountHashMap);
    }

    @Test
    public void adCallsFailHarmlesslyAndTheGameStartsWithItsBanner() {
        GameMenuActivity menu = AppRunner.launch();
        // 3.5 s of main-looper time, in 35 steps of 100 ms, lets anything the menu posts with a
        // delay run before play is pressed.
        AppRunner.idle(3500);
        menu.findViewById(R.id.playWithCompiterbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.playBatakBtn).performClick();
        BatakActivity game = AppRunner.next(menu, BatakActivity.class).get();
        AppRunner.idle(3000);
        FrameLayout banner = game.findViewById(R.id.bannerAdContainer);
        assertTrue(banner.getChildAt(0) instanceof MaxAdView);
        assertFalse(game.isFinishing() || menu.isFinishing());
    }
}
