// Stand-in for com.google.android.gms.games.achievement.Achievement (play-services-games v1 is not
// served). States: 0 unlocked, 1 revealed, 2 hidden.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    private final String achievementId;
    private final int totalSteps;
    public int state;
    public int currentSteps;

    public Achievement(String achievementId, int state, int totalSteps) {
        this.achievementId = achievementId;
        this.state = state;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }

    // 0 for an achievement that is not incremental.
    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
