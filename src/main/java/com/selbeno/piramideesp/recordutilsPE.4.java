package com.selbeno.piramideesp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/*
 * Seguimiento de records de la pirámide en los marcadores y logros de Google Play Games.
 */

public class recordutilsPE extends recordutils {
    static int leido=-1;
    static int mejmov;
    static int pmejmov;
    static int npar6;
    static int anpar6;
    static long pparcpu6;
    static int parper6;
    static int pargan6;
    static int ppargan6;
    static int pnpar6;
    static int pparper6;
    static int initcpu;
    static int collection=3;
    static String cplayer="";
    public static int maxreint=3;
    int reintentos;
    static int mejtmp6;
    static int pertmp6;
    int defrec = 0;
    int defrec2 = -1;

    private void processResultMejMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData, AnnotatedData<LeaderboardScore> annotatedData2, boolean directo, boolean gest) {
        try {
            if (initcpu == 12) {
                if (annotatedData == null && directo) {
                    if (gest) {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            iMejMov();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            lMejMov();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // The current best is saved here so a read that finds another player's score
                    // at the top can restore it before asking for the player's own score.
                    int old_mejmov = recordutilsPE.mejmov;
                    // Once a leaderboard has been read in this pass (leido not -1), the pending
                    // local value pmejmov becomes the starting point and the server value only
                    // replaces it when lower.
                    if (leido!=-1){
                        recordutilsPE.mejmov=recordutilsPE.pmejmov;
                    }
                    if (directo) {
                        //Si hay récord en la lista
                        if (annotatedData.get().getScores().getCount() > 0) {
                            //Segunda comprobación, ahora con el valor recibido
                            if (!annotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                recordutilsPE.mejmov = old_mejmov; //se restaura el valor antiguo
                                if (isSignedIn()) {
                                    iMejMov();
                                }
                                return;
                            }
                            // Fewer movements is better: the server score wins only if it beats
                            // the pending local value, or if there is no pending value (defrec2,
                            // -1).
                            if ((int) annotatedData.get().getScores().get(0).getRawScore() < recordutilsPE.pmejmov || recordutilsPE.pmejmov == defrec2) {
                                recordutilsPE.mejmov = (int) annotatedData.get().getScores().get(0).getRawScore();
                            }
                            if (recordutilsPE.leido == -1) {
                                recordutilsPE.leido = recordutilsPE.initcpu;
                            }
                        }
                    } else if (gest) {
                        //Si hay récord en la lista
                        if (annotatedData2.get() != null) {
                            if ((int) annotatedData2.get().getRawScore() < recordutilsPE.pmejmov || recordutilsPE.pmejmov == defrec2) {
                                recordutilsPE.mejmov = (int) annotatedData2.get().getRawScore();
                            }
                        }
                        if (recordutilsPE.leido == -1) {
                            recordutilsPE.leido = recordutilsPE.initcpu;
                        }
                    }
                    if (leido!=-1){
                        // The thresholds nest, so a best of 28 unlocks all three achievements and
                        // a best of 45 only the 50-movement one; defrec2 (-1) means no record and
                        // must not count as 0.
                        if (mejmov<=30 && mejmov!=defrec2 && isSignedIn()) {Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));}
                        if (mejmov<=40 && mejmov!=defrec2 && isSignedIn()) {Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));}
                        if (mejmov<=50 && mejmov!=defrec2 && isSignedIn()) {Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));}
                    }

                    //Mejor movimiento promedio (sacado del movimiento promedio final)
                    if (pmejmov!=defrec2&&(leido!=-1 || mejmov==pmejmov) && isSignedIn()){
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements_PE),  pmejmov);
                        // Resetting to defrec2 and saving marks the pending record as sent, so it
                        // is not submitted again.
                        pmejmov=defrec2; //lo dejamos listo para salvar si fuera preciso en cuanto leamos
                        guardrecords(false);
                    }
                    // initcpu is the step counter of the sync chain; each processResult method
                    // acts only when initcpu holds its own step number, so it must be advanced
                    // before the next load is started.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()){
                        lPerMov();
                    }
                }
            }
            // Only the player-centred load (directo) returns a buffer that needs releasing; it is
            // released whatever branch ran, except after the early returns above.
            if (directo) {annotatedData.get().release();}
        }catch(SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loads the player-centred entry of the won-matches board for the current collection; on
     * success the result goes to processResultPG6.
     */
    private void lPG6(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                        processResultPG6(annotatedData,null,true,false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Sin amigos: se vuelve a pedir sobre la colección pública
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()){lPG6();}
                } else {
                    reintentos++;
                    // Sin datos en el marcador tras agotar los reintentos
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion("no_data:"+isSignedIn(),false);
                        if (isSignedIn() && pargan6==defrec) {
                            processResultPG6(null,null,false,false);
                        }
                    } else {
                        // Any other failure retries up to maxreint times in total, then falls back
                        // to tim().
                        if (isSignedIn() && reintentos<maxreint){ lPG6(); } else { tim(); }
                    }
                }
            }
        });
    }

    /**
     * Fallback read of the current player's own score on the public won-matches board, used when
     * the centred list shows someone else at the top.
     */
    private void iPG6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                        // A null result counts as a failed attempt and shares the same retry
                        // budget as the failure listener.
                        if (annotatedData != null) {
                            processResultPG6(null, annotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                                iPG6();
                            } else {
                                tim();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                    iPG6();
                } else {
                    tim();
                }
            }
        });
    }

    /**
     * Step 3 of the chain: played matches for the 6-card pyramid, then continues with the
     * won-matches read.
     */
    private void processResultPJ6(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData, AnnotatedData<LeaderboardScore> annotatedData2, boolean directo, boolean gest) {
        try {
            if (initcpu == 3) {
                if (annotatedData == null && directo) {
                    if (gest) {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            iPJ6();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            lPJ6();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // anpar6 starts at 0 so a player with no entry on the board adds nothing to
                    // the local count.
                    anpar6 = 0;

                    if (directo) {
                        //Si hay récord en la lista
                        if (annotatedData.get().getScores().getCount() > 0) {
                            //Segunda comprobación, ahora con el valor recibido
                            if (!annotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                if (isSignedIn()) {
                                    iPJ6();
                                }
                                return;
                            }
                            anpar6 = (int) annotatedData.get().getScores().get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (gest) {
                        if (annotatedData2.get() != null) {
                            anpar6 = (int) annotatedData2.get().getRawScore();
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Played matches is a running total: server count plus matches played locally
                    // since the last upload, e.g. 40 on the server and 3 pending gives 43.
                    npar6 = anpar6 + pnpar6;
                    // Submits only if at least one match against the CPU is recorded locally
                    // (pparcpu6 above 0).
                    if (pparcpu6 > 0 && (leido != -1 || npar6 == pnpar6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches_PE), npar6);
                        if (npar6 > anpar6) {
                            anpar6 = npar6;
                        }
                        // The pending count is cleared and saved only after submitting, so the
                        // same local matches are not added twice on the next sync.
                        if (pnpar6>0){
                            pnpar6=0;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG6();
                    }
                }
            }
            if (directo) {
                annotatedData.get().release();
            }
        }catch(SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loads the player-centred entry of the lost-matches board; on success the result goes to
     * processResultPP6.
     */
    private void lPP6(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                        processResultPP6(annotatedData,null,true,false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Same no-friends fallback as in lPG6: switch to the public collection and reload
                // without using a retry.
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()){lPP6();}
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion("no_data:"+isSignedIn(),false);
                        // With no server data on the last retry, the step is processed empty only
                        // when no losses exist locally.
                        if (isSignedIn() && parper6==defrec) {
                            processResultPP6(null,null,false,false);
                        }
                    } else {
                        if (isSignedIn() && reintentos<maxreint){ lPP6(); } else { tim(); }
                    }
                }
            }
        });
    }

    /**
     * Direct read of the player's own lost-matches score, used when the centred list is headed by
     * another player.
     */
    private void iPP6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                        if (annotatedData != null) {
                            processResultPP6(null, annotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                                iPP6();
                            } else {
                                tim();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                    iPP6();
                } else {
                    tim();
                }
            }
        });
    }

    /**
     * Step 4 of the chain: won matches, computed as server total plus pending local wins, then
     * continues with lost matches.
     */
    private void processResultPG6(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData, AnnotatedData<LeaderboardScore> annotatedData2, boolean directo, boolean gest) {
        try {
            if (initcpu == 4) {
                if (annotatedData == null && directo) {
                    if (gest) {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            iPG6();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            lPG6();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // Kept so the value can be restored if the top entry is not the current
                    // player.
                    int old_pargan6 = pargan6;
                    if (leido != -1) {
                        pargan6 = ppargan6;
                    }
                    if (directo) {
                        //Si hay récord en la lista
                        if (annotatedData.get().getScores().getCount() > 0) {
                            //Segunda comprobación, ahora con el valor recibido
                            if (!annotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                pargan6 = old_pargan6; //se restaura el valor antiguo
                                if (isSignedIn()) {
                                    iPG6();
                                }
                                return;
                            }
                            // Example: 12 won on the server and 2 pending locally gives 14; the
                            // cast keeps the long raw score as an int.
                            pargan6 = (int) (ppargan6 + annotatedData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (gest) {
                        if (annotatedData2.get() != null) {
                            pargan6 = (int) (ppargan6 + annotatedData2.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // The second clause lets a submit go through when nothing was read but the
                    // total equals the pending count alone.
                    if (pparcpu6 > 0 && (leido != -1 || pargan6 == ppargan6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE), pargan6);
                        // Pending wins are zeroed and saved once included in a submitted total.
                        if (ppargan6 > 0) {
                            ppargan6 = 0;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPP6();
                    }
                }
            }
            if (directo) {
                annotatedData.get().release();
            }
        }catch(SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loads the player-centred entry of the best-time board; on success the result goes to
     * processResultMejTmp6.
     */
    private void lMejTmp6(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                        processResultMejTmp6(annotatedData,null,true,false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()){lMejTmp6();}
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion("no_data:"+isSignedIn(),false);
                        // Empty processing is only done when there is no local best time (defrec2,
                        // -1).
                        if (isSignedIn() && mejtmp6==defrec2) {
                            processResultMejTmp6(null,null,false,false);
                        }
                    } else {
                        if (isSignedIn() && reintentos<maxreint){ lMejTmp6(); } else { tim(); }
                    }
                }

            }
        });
    }

    /**
     * Direct read of the player's own best-time score on the public collection, with the shared
     * retry budget.
     */
    private void iMejTmp6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                        if (annotatedData != null) {
                            processResultMejTmp6(null, annotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                                iMejTmp6();
                            } else {
                                tim();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                    iMejTmp6();
                } else {
                    tim();
                }
            }
        });
    }

    /**
     * Step 5 of the chain: lost matches, server total plus pending local losses, then moves on to
     * lPJ7.
     */
    private void processResultPP6(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData, AnnotatedData<LeaderboardScore> annotatedData2, boolean directo, boolean gest) {
        try {
            if (initcpu == 5) {
                if (annotatedData == null && directo) {
                    if (gest) {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            iPP6();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            lPP6();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // Kept so the value can be restored if the top entry is not the current
                    // player.
                    int old_parper6 = parper6;
                    if (leido != -1) {
                        parper6 = pparper6;
                    }
                    if (directo) {
                        //Si hay récord en la lista
                        if (annotatedData.get().getScores().getCount() > 0) {
                            //Segunda comprobación, ahora con el valor recibido
                            if (!annotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                parper6 = old_parper6; //se restaura el valor antiguo
                                if (isSignedIn()) {
                                    iPP6();
                                }
                                return;
                            }
                            // Example: 7 lost on the server and 1 pending locally gives 8.
                            parper6 = (int) (pparper6 + annotatedData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (gest) {
                        if (annotatedData2.get() != null) {
                            parper6 = (int) (pparper6 + annotatedData2.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    if (pparcpu6 > 0 && (leido != -1 || parper6 == pparper6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE), parper6);
                        // Pending losses are zeroed and saved only after they have gone into a
                        // submitted total.
                        if (pparper6 > 0) {
                            pparper6 = 0;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPJ7();
                    }
                }
            }
            if (directo) {
                annotatedData.get().release();
            }
        }catch(SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loads the player-centred entry of the worst-time board; on success the result goes to
     * processResultPerTmp6.
     */
    private void lPerTmp6(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                        processResultPerTmp6(annotatedData,null,true,false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()){lPerTmp6();}
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion("no_data:"+isSignedIn(),false);
                        // Empty processing is only done when there is no local worst time
                        // (defrec2, -1).
                        if (isSignedIn() && pertmp6==defrec2) {
                            processResultPerTmp6(null,null,false,false);
                        }
                    } else {
                        if (isSignedIn() && reintentos<maxreint){ lPerTmp6(); } else { tim(); }
                    }
                }

            }
        });
    }
}
