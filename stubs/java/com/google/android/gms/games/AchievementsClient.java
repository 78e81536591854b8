// Stand-in for com.google.android.gms.games.AchievementsClient (play-services-games v1 is not
// served): keeps the account's achievements in the process. load lists every achievement the game
// defines (res/values/play_games.xml, as its Play Console would) with its state; unlock, reveal
// and increment change it, and the last step of an incremental one unlocks it.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.obrilio.batak.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, Map<String, Achievement>> achievementsByAccount = new HashMap<>();
    private final Map<String, Achievement> achievements;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        // In this stub the state lives in a static map keyed by account id, so it lasts only for
        // this process and is shared by every client for that account, unlike the Play Games
        // service, which keeps it on its servers.
        achievements = achievementsByAccount.computeIfAbsent(account.getId(), k -> defined(context.getResources()));
    }

    private static Map<String, Achievement> defined(Resources resources) {
        Map<String, Achievement> achievements = new LinkedHashMap<>();
        for (String id : resources.getStringArray(R.array.play_games_revealed_achievements)) {
            achievements.put(id, new Achievement(id, Achievement.STATE_REVEALED, 0));
        }
        for (String id : resources.getStringArray(R.array.play_games_hidden_achievements)) {
            achievements.put(id, new Achievement(id, Achievement.STATE_HIDDEN, 0));
        }
        String[] incremental = resources.getStringArray(R.array.play_games_incremental_achievements);
        int[] steps = resources.getIntArray(R.array.play_games_incremental_achievement_steps);
        for (int i = 0; i < incremental.length; i++) {
            achievements.put(incremental[i], new Achievement(incremental[i], Achievement.STATE_HIDDEN, steps[i]));
        }
        return achievements;
    }

    /**
     * forceReload is ignored in this stub, which always answers at once from the in-process map;
     * the Play Games client can refetch from the server when it is true.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))));
    }

    // An id the game does not define changes nothing, as the service answers it with an error.
    public void unlock(String id) {
        Achievement achievement = achievements.get(id);
        if (achievement != null) {
            achievement.state = Achievement.STATE_UNLOCKED;
        }
    }

    public void reveal(String id) {
        Achievement achievement = achievements.get(id);
        if (achievement != null && achievement.state == Achievement.STATE_HIDDEN) {
            achievement.state = Achievement.STATE_REVEALED;
        }
    }

    public void increment(String id, int numSteps) {
        Achievement achievement = achievements.get(id);
        if (achievement != null && achievement.state != Achievement.STATE_UNLOCKED) {
            achievement.currentSteps = Math.min(achievement.currentSteps + numSteps, achievement.getTotalSteps());
            if (achievement.currentSteps == achievement.getTotalSteps()) {
                achievement.state = Achievement.STATE_UNLOCKED;
            }
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
