// Stand-in for Play Games' LeaderboardScore (a game service, not rebuilt here).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long rawScore;
    private final Player holder;

    public LeaderboardScore(long rawScore, Player holder) {
        this.rawScore = rawScore;
        this.holder = holder;
    }

    public long getRawScore() {
        return rawScore;
    }

    public Player getScoreHolder() {
        return holder;
    }
}
