// Stand-in for Play Games' AchievementsClient (a game service, not rebuilt here): it keeps the
// unlocked achievement ids and the steps set on each in memory.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public static final Set<String> unlocked = new HashSet<>();
    public static final Map<String, Integer> steps = new HashMap<>();

    public Task<Void> unlockImmediate(String id) {
        unlocked.add(id);
        return Task.forResult(null);
    }

    /**
     * Play Games never lowers steps; this overwrites.
     */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        steps.put(id, numSteps);
        return Task.forResult(true);
    }
}
