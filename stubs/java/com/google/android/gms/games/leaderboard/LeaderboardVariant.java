// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardVariant (play-services-games v1
// is not served): the two constants the code passes.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
