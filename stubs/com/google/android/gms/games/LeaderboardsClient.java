// Stand-in for Play Games' LeaderboardsClient (a game service, not rebuilt here): it keeps the last
// score each player submitted to each leaderboard in memory and answers loads from what it holds.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    /** leaderboard id, then player id, then score */
    public static final Map<String, Map<String, Long>> scores = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        // Overwrites with the latest score, even a worse one; Play Games keeps each player's best.
        scores.computeIfAbsent(leaderboardId, k -> new HashMap<>()).put(account.getId(), score);
    }

    private LeaderboardScore playerScore(String leaderboardId) {
        Long score = scores.getOrDefault(leaderboardId, new HashMap<>()).get(account.getId());
        if (score == null) return null;
        return new LeaderboardScore(score, new Player(account.getId(), account.getDisplayName()));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int timeSpan,
            int collection, int maxResults, boolean forceReload) {
        // Ignores span, collection and count and lists just the player's own score; Play Games
        // returns scores around the player.
        List<LeaderboardScore> list = new ArrayList<>();
        LeaderboardScore own = playerScore(leaderboardId);
        if (own != null) list.add(own);
        return Task.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(list))));
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId,
            int timeSpan, int collection) {
        return Task.forResult(new AnnotatedData<>(playerScore(leaderboardId)));
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer buffer;

        LeaderboardScores(LeaderboardScoreBuffer buffer) {
            this.buffer = buffer;
        }

        public LeaderboardScoreBuffer getScores() {
            return buffer;
        }

        public void release() {
        }
    }
}
