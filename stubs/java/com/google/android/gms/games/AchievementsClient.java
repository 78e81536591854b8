// Stand-in for com.google.android.gms.games.AchievementsClient (play-services-games v1 is not
// served): keeps what the code unlocks, reveals and increments for the account, in the process.
// No Play Console defines the game's achievements here, so load lists only those already sent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, Map<String, Achievement>> achievementsByAccount = new HashMap<>();
    private final Map<String, Achievement> achievements;

    AchievementsClient(GoogleSignInAccount account) {
        achievements = achievementsByAccount.computeIfAbsent(account.getId(), k -> new LinkedHashMap<>());
    }

    private Achievement achievement(String id) {
        return achievements.computeIfAbsent(id, Achievement::new);
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))));
    }

    public void unlock(String id) {
        achievement(id).state = Achievement.STATE_UNLOCKED;
    }

    public void reveal(String id) {
        Achievement achievement = achievement(id);
        if (achievement.state == Achievement.STATE_HIDDEN) {
            achievement.state = Achievement.STATE_REVEALED;
        }
    }

    public void increment(String id, int numSteps) {
        achievement(id).currentSteps += numSteps;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
