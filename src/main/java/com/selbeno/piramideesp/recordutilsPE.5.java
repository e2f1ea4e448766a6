package com.selbeno.piramideesp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class recordutilsPE extends recordutils{

    static int collection = 3;
    static String cplayer = "";
    static int initcpu;
    static int leido = -1;
    public static int maxreint = 3;
    static int pnpar7;
    static long pparcpu7;
    int reintentos;
    int defrec = 0;
    int defrec2 = -1;

    /**
     * Loads only the current player's own entry on the 6-row worst-time board. It is used when the
     * centered list's top entry belongs to someone else. A null result and a failure both use up
     * one retry from the shared reintentos count, and tim() runs once maxreint is reached.
     */
    private void iPerTmp6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> data) {
                if (data != null) {
                    processResultPerTmp6(null, data, false, true);
                }else{
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint) {
                        // On a null result this retries through iPerTmp(), not iPerTmp6(), unlike
                        // the failure path below.
                        iPerTmp();
                    }else{
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if(isSignedIn() && reintentos < maxreint) {
                    iPerTmp6();
                }else{
                    tim();
                }
            }
        });
    }

    static int npar7;
    static int anpar7;
    static int pargan7;
    static int parper7;

    /**
     * Loads the player-centered won-matches page with one result. collection is static, so the
     * switch to the public collection in the failure handler stays in force for every later
     * centered load.
     */
    private void lPG7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE), 
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
                    processResultPG7(data, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Friends collection not available: fall back to the public one
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    // The public collection will answer for this player, so the same load is
                    // repeated at once. This retry does not count against reintentos.
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPG7();
                    }
                }else {
                    reintentos++;
                    // The no-data case is only accepted on the last allowed attempt, so an empty
                    // board is not confused with a passing error. Earlier attempts go through the
                    // normal retry branch.
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                        // Leadeboard with no data
                        Depuracion("no_data:" + isSignedIn(), false);
                        // This continues with no server value only while the stored count is still
                        // at its default, defrec. Otherwise the chain stops here and tim() is not
                        // called.
                        if(isSignedIn() && pargan7 == defrec) {
                            processResultPG7(null, null, false, false);
                        }
                    }else {
                        if (isSignedIn() && reintentos < maxreint) {
                            lPG7();
                        } else {
                            tim();
                        }
                    }
                }
            }
        });
    }

    private void iPG7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> data) {
                if (data != null) {
                    processResultPG7(null, data, false, true);
                }else{
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint) {
                        iPG7();
                    }else{
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if(isSignedIn() && reintentos < maxreint) {
                    iPG7();
                }else{
                    tim();
                }
            }
        });
    }

    /**
     * This is step 6 of the chain that initcpu drives. The method does nothing unless initcpu is
     * 6, so late or duplicate callbacks from earlier steps are ignored. inicial marks a
     * centered-list result and personal marks a single-entry result.
     */
    private void processResultPJ7(AnnotatedData<LeaderboardsClient.LeaderboardScores> p, AnnotatedData<LeaderboardScore> pPlayer, boolean inicial, boolean personal) {
        try {
            if (initcpu == 6) {
                // A null centered list is only expected from the inicial path. Each retry uses the
                // loader that produced the result.
                if (p == null && inicial) {
                    if (personal) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPJ7();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPJ7();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // Stays 0 when the server has no score, so the pending local count is
                    // submitted as is.
                    anpar7 = 0;
                    if (inicial) {
                        if (p.get().getScores().getCount() > 0) {
                            // With one result the top entry may be a neighbour rather than the
                            // player. In that case this reads the player's own entry instead and
                            // leaves every counter unchanged.
                            if (!p.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) {
                                    iPJ7();
                                }
                                return;
                            }
                            anpar7 = (int) p.get().getScores().
                                    get(0).getRawScore();
                            // leido records the step at which the first real server value was
                            // read. -1 means nothing has been read yet.
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else {
                        if (personal) {
                            if (pPlayer.get() != null) {
                                anpar7 = (int) pPlayer.get().getRawScore();
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    // For example, 10 matches on the server plus 3 pending locally makes 13 to
                    // submit.
                    npar7 = anpar7 + pnpar7;
                    if (pparcpu7 > 0) {
                        // This submits once a server value was read, or when the server count was
                        // 0 (npar7 equals pnpar7). That way a local count is not pushed over an
                        // unread server total.
                        if ((leido != -1 || npar7 == pnpar7) && isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                    getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE), npar7);
                            if (npar7 > anpar7) {
                                anpar7 = npar7;
                            }
                            // Pending matches are cleared and saved only after submitting, so they
                            // are not added twice on the next sync.
                            if (pnpar7 > 0) {
                                pnpar7 = 0;
                                guardrecords(false);
                            }
                        }
                    }

                    // Advances the chain to the next step before starting the won-matches load.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG7();
                    }
                }
            }
            // Only the centered list holds a buffer that must be released. The single-entry result
            // has none.
            if (inicial && p != null) {
                p.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Same flow as lPG7, but for the lost-matches board.
     */
    private void lPP7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
                processResultPP7(data, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Friends collection not available: fall back to the public one
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPP7();
                    }
                }else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                        // Leadeboard with no data
                        Depuracion("no_data:" + isSignedIn(), false);
                        // As with won matches, the chain goes on without data only while parper7
                        // still holds defrec.
                        if(isSignedIn() && parper7 == defrec) {
                            processResultPP7(null, null, false, false);
                        }
                    }else {
                        if (isSignedIn() && reintentos < maxreint) {
                            lPP7();
                        } else {
                            tim();
                        }
                    }
                }
            }
        });
    }

    private void iPP7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> data) {
                if (data != null) {
                    processResultPP7(null, data, false, true);
                }else{
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint) {
                        iPP7();
                    }else{
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if(isSignedIn() && reintentos < maxreint) {
                    iPP7();
                }else{
                    tim();
                }
            }
        });
    }

    static int mejmov6;
    static int permov6;

    static int mejtmp6;
    static int pmejmov6;
    static int pmejtmp6;

    /**
     * This is step 14. It merges the server's best 6-row time with the pending local one,
     * pmejtmp6, where defrec2 means nothing is pending. The lower time wins.
     */
    private void processResultMejTmp6(AnnotatedData<LeaderboardsClient.LeaderboardScores> p, AnnotatedData<LeaderboardScore> pPlayer, boolean inicial, boolean personal) {
        try{
            if(initcpu == 14){
                if (p == null && inicial) {
                    if (personal){
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iMejTmp6();
                        }else {
                            tim();
                        }
                    }else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lMejTmp6();
                        }else {
                            tim();
                        }
                    }
                } else {
                    // The value is kept so it can be restored if the centered list turns out to
                    // belong to another player.
                    int anmejtmp6 = mejtmp6;
                    // After a first read, the pending time becomes the baseline that the server
                    // value is compared against.
                    if (leido != -1){
                        mejtmp6 = pmejtmp6;
                    }

                    if (inicial) {
                        if (p.get().getScores().getCount() > 0) {
                            if (!p.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejtmp6 = anmejtmp6;
                                if (isSignedIn()) {
                                    iMejTmp6();
                                }
                                return;
                            }
                            int tiempo = (int) p.get().getScores().
                                    get(0).getRawScore();
                            // For example, a server time of 40 against a pending 35 keeps 35. With
                            // no pending time, the server's 40 is taken.
                            if (tiempo < pmejtmp6 || pmejtmp6 == defrec2) {
                                mejtmp6 = tiempo;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else {
                        if (personal) {
                            if (pPlayer.get() != null) {
                                int tiempo = (int) pPlayer.get().getRawScore();
                                if (tiempo < pmejtmp6 || pmejtmp6 == defrec2){
                                    mejtmp6 = tiempo;
                                }
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    // Achievements are only unlocked once real server data was seen. The
                    // thresholds nest, so 40 seconds unlocks both the 45 and the 60 achievements.
                    // defrec2 is excluded because -1 would pass every check.
                    if (leido != -1) {
                        // Unlock the best time achievements
                        if (mejtmp6 <= 30 && mejtmp6 != defrec2 && isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));
                        }
                        if (mejtmp6 <= 45 && mejtmp6 != defrec2 && isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));
                        }
                        if (mejtmp6 <= 60 && mejtmp6 != defrec2 && isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));
                        }
                    }
                    // The pending time is submitted when a server value was read, or when it is
                    // already the best value. It is then cleared and saved so it is submitted only
                    // once.
                    if (pmejtmp6 != defrec2 && (leido != -1 || mejtmp6 == pmejtmp6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time_PE), pmejtmp6);
                        pmejtmp6 = defrec2;
                        guardrecords(false);
                    }

                    // Moves on to step 15 and the worst-time load.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPerTmp6();
                    }
                }
            }
            if (inicial && p != null){
                p.get().release();
            }
        }catch(SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Loads the player-centered more-movements page with one result, through the shared
     * collection.
     */
    private void lPerMov6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(
                        getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
                processResultPerMov6(data, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Friends collection not available: fall back to the public one
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPerMov6();
                    }
                }else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                        // Leadeboard with no data
                        Depuracion("no_data:" + isSignedIn(), false);
                        // More-movements uses defrec2 as its unset value, not defrec, so the
                        // no-data case is checked against -1.
                        if(isSignedIn() && permov6 == defrec2) {
                            processResultPerMov6(null, null, false, false);
                        }
                    }else {
                        if (isSignedIn() && reintentos < maxreint) {
                            lPerMov6();
                        } else {
                            tim();
                        }
                    }
                }
            }
        });
    }

    private void iPerMov6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> data) {
                if (data != null) {
                    processResultPerMov6(null, data, false, true);
                }else{
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint) {
                        iPerMov6();
                    }else{
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if(isSignedIn() && reintentos < maxreint) {
                    iPerMov6();
                }else{
                    tim();
                }
            }
        });
    }

    /**
     * This is step 16. It does the same merge as processResultMejTmp6, but for the
     * fewest-movements board, with thresholds of 30, 40 and 50.
     */
    private void processResultMejMov6(AnnotatedData<LeaderboardsClient.LeaderboardScores> p, AnnotatedData<LeaderboardScore> pPlayer, boolean inicial, boolean personal) {
        try{
            if(initcpu == 16){
                if (p == null && inicial) {
                    if (personal){
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iMejMov6();
                        }else {
                            tim();
                        }
                    }else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lMejMov6();
                        }else {
                            tim();
                        }
                    }
                } else {
                    int anmejmov6 = mejmov6;
                    if (leido != -1){
                        mejmov6 = pmejmov6;
                    }

                    if (inicial) {
                        if (p.get().getScores().getCount() > 0) {
                            if (!p.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                // The earlier value is restored before falling back to the
                                // personal entry, so a later pass starts from the same state.
                                mejmov6 = anmejmov6;
                                if (isSignedIn()) {
                                    iMejMov6();
                                }
                                return;
                            }
                            int movimientos = (int) p.get().getScores().
                                    get(0).getRawScore();
                            // The lower movement count wins. For example, a server count of 45
                            // against a pending 38 keeps 38.
                            if (movimientos < pmejmov6 || pmejmov6 == defrec2) {
                                mejmov6 = movimientos;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else {
                        if (personal) {
                            if (pPlayer.get() != null) {
                                int movimientos = (int) pPlayer.get().getRawScore();
                                if (movimientos < pmejmov6 || pmejmov6 == defrec2){
                                    mejmov6 = movimientos;
                                }
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    if (leido != -1) {
                        // Unlock the fewest movements achievements
                        if (mejmov6 <= 30 && mejmov6 != defrec2 && isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));
                        }
                        if (mejmov6 <= 40 && mejmov6 != defrec2 && isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));
                        }
                        if (mejmov6 <= 50 && mejmov6 != defrec2 && isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));
                        }
                    }
                    // The pending count is submitted once and then reset to defrec2 and saved, so
                    // later passes do not submit it again.
                    if (pmejmov6 != defrec2 && (leido != -1 || mejmov6 == pmejmov6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements_PE), pmejmov6);
                        pmejmov6 = defrec2;
                        guardrecords(false);
                    }

                    // Continues with the more-movements load as the next step.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPerMov6();
                    }
                }
            }
            if (inicial && p != null){
                p.get().release();
            }
        }catch(SecurityException e) {
            desconectabotones();
        }
    }
}
