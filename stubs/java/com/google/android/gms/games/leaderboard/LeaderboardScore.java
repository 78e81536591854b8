// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardScore (play-services-games v1 is
// not served).
package com.google.android.gms.games.leaderboard;

/**
 * The real LeaderboardScore is an interface, not a class.
 */
public class LeaderboardScore {
    private final long rawScore, rank;

    public LeaderboardScore(long rawScore, long rank) {
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }
}
