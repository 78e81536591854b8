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

    // The rank is 1 + the number of accounts with a higher score on the leaderboard.
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        Long score = scores.get(leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score,
                1 + scoresByAccount.values().stream().filter(other -> other.getOrDefault(leaderboardId, Long.MIN_VALUE) > score).count())));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
