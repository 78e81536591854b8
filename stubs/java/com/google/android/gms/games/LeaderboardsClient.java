// Stand-in for com.google.android.gms.games.LeaderboardsClient (play-services-games v1 is not
// served): keeps the best submitted score per leaderboard for the account, in the process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Map<String, Long>> scoresByAccount = new HashMap<>();
    private final Map<String, Long> scores;

    LeaderboardsClient(GoogleSignInAccount account) {
        scores = scoresByAccount.computeIfAbsent(account.getId(), k -> new HashMap<>());
    }

    public void submitScoreImmediate(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
    }

    // The only player on this stand-in's leaderboards is the account itself, so the rank is 1.
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        Long score = scores.get(leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score, 1)));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
