// Stand-in for the Play Games app's own screens (play-services-games v1 is not served): takes the
// intents of getAchievementsIntent and getAllLeaderboardsIntent and lists, as plain text rows, the
// signed-in account's achievements with their state (and steps), or each of the game's
// leaderboards with the player's score and rank. Back returns to the game. The app does not
// declare it: the phone has it as an installed Play Games app (start.Start.phone() registers it).
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.obrilio.batak.R;

public class PlayGamesActivity extends Activity {
    private static final String[] STATES = {"unlocked", "revealed", "hidden"};
    private LinearLayout rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            // As Play Games answers when the game's account is no longer signed in.
            setResult(10001);
            finish();
            return;
        }
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        setContentView(scroll);
        if ("com.google.android.gms.games.VIEW_ACHIEVEMENTS".equals(getIntent().getAction())) {
            row("Achievements of " + account.getDisplayName());
            for (Achievement achievement : Games.getAchievementsClient(this, account).load(false).getResult().get()) {
                row(achievement.getAchievementId() + ": " + STATES[achievement.getState()] + (achievement.getTotalSteps() == 0 ? ""
                        : ", " + achievement.getCurrentSteps() + "/" + achievement.getTotalSteps() + " steps"));
            }
        } else {
            row("Leaderboards of " + account.getDisplayName());
            for (int id : new int[] {R.string.score_leaderboard, R.string.win_leaderboard}) {
                LeaderboardScore score = Games.getLeaderboardsClient(this, account).loadCurrentPlayerLeaderboardScore(getString(id),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).getResult().get();
                row(getString(id) + ": " + (score == null ? "no score" : "score " + score.getRawScore() + ", rank " + score.getRank()));
            }
        }
    }

    private void row(String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setPadding(0, 8, 0, 8);
        rows.addView(row);
    }
}
