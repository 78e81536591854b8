// Stand-in for com.google.android.gms.games.achievement.AchievementBuffer (play-services-games v1 is
// not served): a data buffer over a list instead of a DataHolder.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class AchievementBuffer extends AbstractDataBuffer<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        super(null);
        this.achievements = achievements;
    }

    @Override
    public Achievement get(int position) {
        return achievements.get(position);
    }

    @Override
    public int getCount() {
        return achievements.size();
    }
}
