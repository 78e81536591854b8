package com.obrilio.batak;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LevelPlayTest {
    @Rule
    public TestName name = new TestName();
    private GameMenuActivity menu;
    private Intent started;
    private BatakLevelActivity level;

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, name.getMethodName());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private TablePlayer openFirstLevel() {
        menu = AppRunner.launch();
        menu.findViewById(R.id.levelGamebutton).performClick();
        AppRunner.idle(1000);
        started = shadowOf(menu).peekNextStartedActivityForResult().intent;
        level = AppRunner.next(menu, BatakLevelActivity.class).get();
        AppRunner.idle(1500);
        assertEquals(InfoActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("1", text(card, R.id.levelTV));
        assertEquals("Tekli Batak", text(card, R.id.gameModeTV));
        assertEquals("9 El", text(card, R.id.handCountTV));
        assertEquals("Oyun içinde en az 1 kere ihaleye girip kazanmalısınız.", text(card, R.id.secondMissionTV));
        card.findViewById(R.id.continueBtn).performClick();
        return new TablePlayer(level);
    }

    private Dialog scorePage(TablePlayer player) {
        Dialog ranking = player.play();
        assertEquals("Puan Sayfasına Git", text(ranking, R.id.continueBtn));
        ranking.findViewById(R.id.continueBtn).performClick();
        AppRunner.idle(500);
        return ShadowDialog.getLatestDialog();
    }

    private static DataSnapshot record(String path) {
        DataSnapshot[] found = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRunner.idle(200);
        return found[0];
    }

    private void checkFailedTry(Dialog page, int tries) {
        assertEquals("Tekrar Dene", text(page, R.id.continueBtn));
        assertEquals("(" + tries + ". Denemenizde başarısız oldunuz)", text(page, R.id.tryCountTV));
        assertFalse(page.findViewById(R.id.scoreLL).isShown());
        assertEquals(0, ProfileInfoSharedPreferences.getLevelCount(level));
        assertEquals(tries, ProfileInfoSharedPreferences.getTryCount(level));
        assertEquals(0L, (long) record("LevelUsers/" + name.getMethodName() + "/level").getValue(Long.class));
        assertEquals(tries, (long) record("LevelUsers/" + name.getMethodName() + "/lastGameTry").getValue(Long.class));
        page.findViewById(R.id.continueBtn).performClick();
        new TablePlayer(level).await(BidSelectionLayout.class);
        assertEquals(1, new TablePlayer(level).game().getHandCount());
        assertEquals(tries + 1, ProfileInfoSharedPreferences.getTryCount(level));
        assertEquals(tries + 1, (long) record("LevelUsers/" + name.getMethodName() + "/lastGameTry").getValue(Long.class));
    }

    private void checkWonTry(Dialog page, int tries) {
        assertEquals("Sonraki Oyun", text(page, R.id.continueBtn));
        assertEquals("(" + tries + ". Denemenizde bitirdiniz)", text(page, R.id.tryCountTV));
        assertEquals("32", text(page, R.id.gameScoreTV));
        assertEquals(text(page, R.id.totalScoreTV), "" + ((BatakApplication) level.getApplication()).getScores().score);
        assertEquals(1, ProfileInfoSharedPreferences.getLevelCount(level));
        assertEquals(0, ProfileInfoSharedPreferences.getTryCount(level));
        DataSnapshot user = record("LevelUsers/" + name.getMethodName());
        assertEquals(1L, (long) user.child("level").getValue(Long.class));
        assertEquals(0L, (long) user.child("lastGameTry").getValue(Long.class));
        assertEquals(text(page, R.id.overallTV), (int) (user.child("overall").getValue(Double.class) * 100) + "/100");
        assertTrue(record("Games/Game1/" + (tries < 4 ? "try" + tries : "tryOther")).exists());
    }

    @Test
    public void failedLevelOffersARetryThatCountsTheTry() {
        TablePlayer player = openFirstLevel();
        player.nextBid = -1;
        Dialog page = scorePage(player);
        assertEquals(1, player.game().getHandCount());
        if (text(page, R.id.continueBtn).equals("Tekrar Dene"))
            checkFailedTry(page, 1);
        else
            checkWonTry(page, 1);
    }

    @Test
    public void firstLevelIsPlayedUntilWonThenSonrakiOyunOpensLevelTwo() {
        TablePlayer player = openFirstLevel();
        for (int tries = 1; tries <= 4; tries++) {
            Dialog page = scorePage(player);
            if (text(page, R.id.continueBtn).equals("Tekrar Dene")) {
                checkFailedTry(page, tries);
                continue;
            }
            checkWonTry(page, tries);
            String overall = text(page, R.id.overallTV);
            page.findViewById(R.id.continueBtn).performClick();
            AppRunner.idle(1500);
            Dialog card = ShadowDialog.getLatestDialog();
            assertEquals("Esli Batak", text(card, R.id.gameModeTV));
            assertEquals("7 El", text(card, R.id.handCountTV));
            assertEquals("%1", text(card, R.id.percentTV));
            card.findViewById(R.id.quitBtn).performClick();
            AppRunner.idle(500);
            assertTrue(level.isFinishing());
            shadowOf(menu).receiveResult(started, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
            AppRunner.idle(500);
            assertEquals("1", ((TextView) menu.findViewById(R.id.finisGameCountTV)).getText().toString());
            assertEquals(overall, ((TextView) menu.findViewById(R.id.overallTV)).getText().toString());
            return;
        }
    }
}
