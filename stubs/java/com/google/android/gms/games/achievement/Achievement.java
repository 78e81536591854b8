// Stand-in for com.google.android.gms.games.achievement.Achievement (play-services-games v1 is not
// served). States: 0 unlocked, 1 revealed, 2 hidden.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    private final String achievementId;
    public int state = STATE_HIDDEN;
    public int currentSteps;

    public Achievement(String achievementId) {
        this.achievementId = achievementId;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }

    // No Play Console defines a step goal here.
    public int getTotalSteps() {
        return 0;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
