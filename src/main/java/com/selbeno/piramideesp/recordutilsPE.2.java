package com.selbeno.piramideesp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Extends recordutils with per-mode match counters and time/move records. It keeps them in step
 * with the Play Games leaderboards and achievements. Most state is static, so every instance
 * shares the same counters.
 */
public class recordutilsPE extends recordutils
{
    static int initcpu = 0;
    static int anpar = 0;
    public static int maxreint = 3;
    int reintentos = 0;
    static int minrec = 10;
    static int numrec = 22;
    boolean sqldat = false;
    static long pparcpu = 0;
    static int pnpar = 0;
    static int npar = 0;
    int initonl = 0;
    static int collection = 3;
    static String cplayer = "";
    static int leido = -1;
    static int pargan = 0;
    static int parper = 0;
    static int pnpar6 = 0;
    static int npar6 = 0;
    static int anpar6 = 0;
    static int pargan6 = 0;
    static int parper6 = 0;
    static int pnpar7 = 0;
    static int npar7 = 0;
    static int anpar7 = 0;
    static int pargan7 = 0;
    static int parper7 = 0;
    static int ppargan = 0;
    static int pparper = 0;
    static int pparper6 = 0;
    static int ppargan6 = 0;
    static int pparper7 = 0;
    static int ppargan7 = 0;
    static int spparper7 = 0;
    static int sppargan7 = 0;
    static int spnpar7 = 0;
    static int spparper6 = 0;
    static int sppargan6 = 0;
    static int spnpar6 = 0;
    static int sppargan = 0;
    static int spparper = 0;
    static int spnpar = 0;
    static int sppertmp = 0;
    static int ppertmp = 0;
    static int spmejtmp = 0;
    static int pmejtmp = 0;
    static int sppermov = 0;
    static int ppermov = 0;
    static int spmejmov = 0;
    static int pmejmov = 0;
    static int sppertmp6 = 0;
    static int ppertmp6 = 0;
    static int spmejtmp6 = 0;
    static int pmejtmp6 = 0;
    static int sppermov6 = 0;
    static int ppermov6 = 0;
    static int spmejmov6 = 0;
    static int pmejmov6 = 0;
    static int sppertmp7 = 0;
    static int ppertmp7 = 0;
    static int spmejtmp7 = 0;
    static int pmejtmp7 = 0;
    static int sppermov7 = 0;
    static int ppermov7 = 0;
    static int spmejmov7 = 0;
    static int pmejmov7 = 0;
    static int pertmp6 = 0;
    static int mejtmp6 = 0;
    static int permov6 = 0;
    static int mejmov6 = 0;
    static int pertmp = 0;
    static int mejtmp = 0;
    static int permov = 0;
    static int mejmov = 0;
    static int pertmp7 = 0;
    static int mejtmp7 = 0;
    static int permov7 = 0;
    static int mejmov7 = 0;
    static long ptotpto = 0;
    static long sptotpto = 0;
    static long totpto = 0;
    int defrec = 0;
    int defrec2 = -1;

    public void actualizacpu(){
        reintentos=0;

        Depuracion("act:" + recordutilsPE.initcpu + " " + npar + " " + recordutilsPE.leido,false);

        // The numrec branch flushes, reloads or reads again depending on leido. The minrec branch
        // recomputes totals and unlocks achievements, and it only runs once leido is 0.
        if(recordutilsPE.initcpu == numrec && !sqldat)
        {
            // When leido is positive a read is already done, so the counters reset and a new
            // leaderboard load starts from lPJ.
            if(recordutilsPE.leido > 0)
            {
                recordutilsPE.initcpu=0;
                initonl = 0;
                reintentos=0;
                recordutilsPE.leido = 0;
                try
                {
                    lPJ();
                }
                catch (SecurityException E){
                    desconectabotones();
                }
            }
            else
            {
                // leido of 0 means the counters are loaded, so pending deltas are submitted before
                // the records are saved.
                if(recordutilsPE.leido==0)
                {
                    actpend();
                    guardrecords(true);
                }
                else
                {
                    // leido of -1 means nothing has been read yet, so the local records for
                    // cplayer are loaded from the PiramideEsp preferences.
                    if(recordutilsPE.leido == -1)
                    {
                        SharedPreferences recinfo = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
                        cargarecords(recinfo, cplayer,false);
                    }
                }
            }
        }
        else {
            if (recordutilsPE.initcpu == minrec && recordutilsPE.leido == 0) {
                // The pending played count is the new total minus the count last seen online in
                // anpar. For example, pargan 12, parper 8 and anpar 15 give pnpar 5 and npar 20.
                recordutilsPE.pnpar = recordutilsPE.pargan + recordutilsPE.parper - anpar;
                recordutilsPE.npar = recordutilsPE.pargan + recordutilsPE.parper;

                recordutilsPE.pnpar6 = recordutilsPE.pargan6 + recordutilsPE.parper6 - anpar6;
                recordutilsPE.npar6 = recordutilsPE.pargan6 + recordutilsPE.parper6;

                recordutilsPE.pnpar7 = recordutilsPE.pargan7 + recordutilsPE.parper7 - anpar7;
                recordutilsPE.npar7 = recordutilsPE.pargan7 + recordutilsPE.parper7;

                // This unlocks only after at least 200 matches with a win ratio above a quarter.
                // Integer division floors the bound, so 200 matches need at least 51 wins.
                if(recordutilsPE.npar >= 200 && recordutilsPE.pargan > recordutilsPE.npar/4 && isSignedIn())
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_25_7_rows_pyramid_matches_PE));
                // The 6-row mode uses a half ratio instead: 200 matches need more than 100 wins.
                if(recordutilsPE.npar6 >= 200 && recordutilsPE.pargan6 > recordutilsPE.npar6/2 && isSignedIn())
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_50_6_rows__6_cards_pyramid_matches_PE));
                if(recordutilsPE.npar7 >= 200 && recordutilsPE.pargan7 > recordutilsPE.npar7/4 && isSignedIn())
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_25_7_rows__7_cards_pyramid_matches_PE));
                // This sets the steps to the total wins across all three modes rather than
                // incrementing them, so calling it again with the same totals does not double
                // count.
                if(recordutilsPE.pargan6 + recordutilsPE.pargan7 + recordutilsPE.pargan > 0 && isSignedIn())
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_win_500_matches_PE),recordutilsPE.pargan6 + recordutilsPE.pargan7 + recordutilsPE.pargan);

                // Pending values have to be pushed before guardrecords(false) persists the
                // counters.
                actpend();
                guardrecords(false);
            }
        }
    }

    /**
     * Each pending counter is submitted only while signed in, and it is reset after submission. If
     * the user is signed out, the pending values survive until the next call.
     */
    protected void actpend(){
        if(isSignedIn()) {
            if (recordutilsPE.pnpar > 0) {
                // The pending counter only gates the call. The value sent is the full total,
                // because leaderboards keep the player's best, which for a growing count is the
                // latest total.
                Games.getLeaderboardsClient(this,GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches_PE),recordutilsPE.npar);
                recordutilsPE.pnpar = 0;
            }
            if (recordutilsPE.ppargan > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE), recordutilsPE.pargan);
                recordutilsPE.ppargan = 0;
            }
            if (recordutilsPE.pparper > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE), recordutilsPE.parper);
                recordutilsPE.pparper = 0;
            }
            if (recordutilsPE.pnpar6 > 0) {
                Games.getLeaderboardsClient(this,GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches_PE), recordutilsPE.npar6);
                recordutilsPE.pnpar6 = 0;
            }
            if (recordutilsPE.ppargan6 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE), recordutilsPE.pargan6);
                recordutilsPE.ppargan6 = 0;
            }
            if (recordutilsPE.pparper6 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE), recordutilsPE.parper6);
                recordutilsPE.pparper6 = 0;
            }
            if (recordutilsPE.pnpar7 > 0) {
                Games.getLeaderboardsClient(this,GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE), recordutilsPE.npar7);
                recordutilsPE.pnpar7 = 0;
            }
            if (recordutilsPE.ppargan7 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE), recordutilsPE.pargan7);
                recordutilsPE.ppargan7 = 0;
            }
            if (recordutilsPE.pparper7 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE), recordutilsPE.parper7);
                recordutilsPE.pparper7 = 0;
            }
            if (recordutilsPE.ptotpto > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_total_points_PE), recordutilsPE.totpto);
                recordutilsPE.ptotpto=0;
            }

            // Time and move records use defrec2 (-1) as "nothing pending" instead of 0. A pending
            // record is submitted as is and then cleared back to defrec2.
            if (recordutilsPE.pmejtmp != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_best_time_PE), recordutilsPE.pmejtmp);
                recordutilsPE.pmejtmp = defrec2;
            }
            if (recordutilsPE.ppertmp != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time_PE), recordutilsPE.ppertmp);
                recordutilsPE.ppertmp = defrec2;
            }
            if (recordutilsPE.pmejmov != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements_PE), recordutilsPE.pmejmov);
                recordutilsPE.pmejmov = defrec2;
            }
            if (recordutilsPE.ppermov != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements_PE), recordutilsPE.ppermov);
                recordutilsPE.ppermov = defrec2;
            }

            if (recordutilsPE.pmejtmp6 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time_PE), recordutilsPE.pmejtmp6);
                recordutilsPE.pmejtmp6 = defrec2;
            }
            if (recordutilsPE.ppertmp6 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time_PE), recordutilsPE.ppertmp6);
                recordutilsPE.ppertmp6 = defrec2;
            }
            if (recordutilsPE.pmejmov6 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements_PE), recordutilsPE.pmejmov6);
                recordutilsPE.pmejmov6 = defrec2;
            }
            if (recordutilsPE.ppermov6 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements_PE), recordutilsPE.ppermov6);
                recordutilsPE.ppermov6 = defrec2;
            }

            if (recordutilsPE.pmejtmp7 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE), recordutilsPE.pmejtmp7);
                recordutilsPE.pmejtmp7 = defrec2;
            }
            if (recordutilsPE.ppertmp7 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE), recordutilsPE.ppertmp7);
                recordutilsPE.ppertmp7 = defrec2;
            }
            if (recordutilsPE.pmejmov7 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), recordutilsPE.pmejmov7);
                recordutilsPE.pmejmov7 = defrec2;
            }
            if (recordutilsPE.ppermov7 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE), recordutilsPE.ppermov7);
                recordutilsPE.ppermov7 = defrec2;
            }
        }
    }

    /**
     * This merges the sp* values into the live totals. Counts are added, best records keep the
     * lower value, and worst records keep the higher value. A database update is queued only if
     * something changed.
     */
    protected void actpendSQL(){
        boolean updated=false;

        if (recordutilsPE.spnpar6 > 0) {
            recordutilsPE.npar6 += recordutilsPE.spnpar6;
            updated=true;
        }

        if (recordutilsPE.sppargan6 > 0) {
            recordutilsPE.pargan6 += recordutilsPE.sppargan6;
            updated=true;
        }
        if (recordutilsPE.spparper6 > 0) {
            recordutilsPE.parper6 += recordutilsPE.spparper6;
            updated=true;
        }

        if (recordutilsPE.spnpar7 > 0) {
            recordutilsPE.npar7 += recordutilsPE.spnpar7;
            updated=true;
        }

        if (recordutilsPE.sppargan7 > 0) {
            recordutilsPE.pargan7 += recordutilsPE.sppargan7;
            updated=true;
        }
        if (recordutilsPE.spparper7 > 0) {
            recordutilsPE.parper7 += recordutilsPE.spparper7;
            updated=true;
        }

        if (recordutilsPE.spnpar > 0) {
            recordutilsPE.npar += recordutilsPE.spnpar;
            updated=true;
        }

        if (recordutilsPE.sppargan > 0) {
            recordutilsPE.pargan += recordutilsPE.sppargan;
            updated=true;
        }
        if (recordutilsPE.spparper > 0) {
            recordutilsPE.parper += recordutilsPE.spparper;
            updated=true;
        }

        if(recordutilsPE.spmejtmp6!=defrec2) {
            // A best record equal to defrec2 means none is stored yet, so any incoming value
            // replaces it.
            if ((recordutilsPE.spmejtmp6 < recordutilsPE.mejtmp6) || recordutilsPE.mejtmp6 == defrec2){
                recordutilsPE.mejtmp6 = recordutilsPE.spmejtmp6;
                updated=true;
            }
        }
        if(recordutilsPE.sppertmp6!=defrec2) {
            // Worst records need no defrec2 check here. Any real value beats -1 because it is
            // larger.
            if ((recordutilsPE.sppertmp6 > recordutilsPE.pertmp6)){
                recordutilsPE.pertmp6 = recordutilsPE.sppertmp6;
                updated=true;
            }
        }

        if(recordutilsPE.spmejmov6!=defrec2) {
            if ((recordutilsPE.spmejmov6 < recordutilsPE.mejmov6) || recordutilsPE.mejmov6 == defrec2){
                recordutilsPE.mejmov6 = recordutilsPE.spmejmov6;
                updated=true;
            }
        }
        if(recordutilsPE.sppermov6!=defrec2) {
            if ((recordutilsPE.sppermov6 > recordutilsPE.permov6)){
                recordutilsPE.permov6 = recordutilsPE.sppermov6;
                updated=true;
            }
        }

        if(recordutilsPE.spmejtmp7!=defrec2) {
            if ((recordutilsPE.spmejtmp7 < recordutilsPE.mejtmp7) || recordutilsPE.mejtmp7 == defrec2){
                recordutilsPE.mejtmp7 = recordutilsPE.spmejtmp7;
                updated=true;
            }
        }
        if(recordutilsPE.sppertmp7!=defrec2) {
            if ((recordutilsPE.sppertmp7 > recordutilsPE.pertmp7)){
                recordutilsPE.pertmp7 = recordutilsPE.sppertmp7;
                updated=true;
            }
        }

        if(recordutilsPE.spmejmov7!=defrec2) {
            if ((recordutilsPE.spmejmov7 < recordutilsPE.mejmov7) || recordutilsPE.mejmov7 == defrec2){
                recordutilsPE.mejmov7 = recordutilsPE.spmejmov7;
                updated=true;
            }
        }
        if(recordutilsPE.sppermov7!=defrec2) {
            if ((recordutilsPE.sppermov7 > recordutilsPE.permov7)){
                recordutilsPE.permov7 = recordutilsPE.sppermov7;
                updated=true;
            }
        }

        if(recordutilsPE.spmejtmp!=defrec2) {
            if ((recordutilsPE.spmejtmp < recordutilsPE.mejtmp) || recordutilsPE.mejtmp == defrec2){
                recordutilsPE.mejtmp = recordutilsPE.spmejtmp;
                updated=true;
            }
        }
        if(recordutilsPE.sppertmp!=defrec2) {
            if ((recordutilsPE.sppertmp > recordutilsPE.pertmp)){
                recordutilsPE.pertmp = recordutilsPE.sppertmp;
                updated=true;
            }
        }

        if(recordutilsPE.spmejmov!=defrec2) {
            if ((recordutilsPE.spmejmov < recordutilsPE.mejmov) || recordutilsPE.mejmov == defrec2){
                recordutilsPE.mejmov = recordutilsPE.spmejmov;
                updated=true;
            }
        }
        if(recordutilsPE.sppermov!=defrec2) {
            if ((recordutilsPE.sppermov > recordutilsPE.permov)){
                recordutilsPE.permov = recordutilsPE.sppermov;
                updated=true;
            }
        }

        // Points are added to the total rather than compared.
        if (recordutilsPE.sptotpto > 0) {
            recordutilsPE.totpto+=recordutilsPE.sptotpto;
            updated=true;
        }

        // The update runs asynchronously through actSQL, keyed by the current player id.
        if(updated)
            new actSQL().execute(cplayer);
    }

    /**
     * This loads the player-centred won-matches scores with the current collection, one result at
     * a time. Failures are retried up to maxreint times and then handed to tim().
     */
    private void lPG() {

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE),LeaderboardVariant.TIME_SPAN_ALL_TIME,recordutilsPE.collection, 1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultPG(leaderboardScoresAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Status code 26703 is treated as "no friends", so the query switches
                        // permanently to the public collection and retries. This does not count
                        // against reintentos.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:" + recordutilsPE.initcpu,false);
                            recordutilsPE.collection = LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                lPG();
                            }
                        } else {
                            reintentos++;
                            // Code 26504 on the final attempt is treated as "no data". It is
                            // processed as an empty result only while pargan still holds defrec,
                            // so an existing local count is never overwritten.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == recordutilsPE.maxreint) {
                                Depuracion("no_data:" + isSignedIn(),false);
                                if (isSignedIn() && recordutilsPE.pargan == defrec) {
                                    processResultPG(null, null, false, false);
                                }
                            } else {
                                // The retry counter is shared with the other loaders, and
                                // actualizacpu resets it.
                                if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                                    lPG();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * This is the fallback used when the centred list does not start with the current player. It
     * reads the player's own public score directly.
     */
    private void iPG() {

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE),LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null result is retried the same way as a failure.
                        if(leaderboardScoreAnnotatedData!=null) {
                            processResultPG(null, leaderboardScoreAnnotatedData, false, true);
                        }
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                                iPG();
                            } else {
                                tim();
                            }
                        }
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            iPG();
                        } else {
                            tim();
                        }
                    }

                });
    }

    /**
     * This handles the played-matches result from either the list loader (scores) or the
     * single-score loader (score). It only acts while initcpu is 0, which is the first stage of
     * the read sequence.
     */
    private void processResultPJ(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData, AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData, boolean scores, boolean score) {
        try {
            if (recordutilsPE.initcpu == 0) {
                // A missing list result is retried through whichever loader the score flag names.
                if(leaderboardScoresAnnotatedData==null && scores) {
                    if(score) {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            iPJ();
                        } else {
                            tim();
                        }
                    }
                    else {
                        reintentos++;
                        if (isSignedIn() && reintentos < recordutilsPE.maxreint) {
                            lPJ();
                        } else {
                            tim();
                        }
                    }
                }
                else
                {
                    // anpar stays 0 when the online source has no entry, so everything local
                    // counts as pending.
                    anpar = 0;
                    if(scores) {
                        if (leaderboardScoresAnnotatedData.get().getScores().getCount() > 0) {
                            // The first entry of a centred list may belong to someone else when
                            // the player has no score. In that case the direct lookup takes over,
                            // and this pass returns without advancing initcpu.
                            if (leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                anpar = (int) leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                                // leido records that an online read succeeded. It is set only the
                                // first time.
                                if(leido == -1)
                                    leido = recordutilsPE.initcpu;
                            } else {
                                if (isSignedIn()) {
                                    iPJ();
                                }
                                return;
                            }
                        }
                    }
                    else
                    {
                        if(score) {
                            if(leaderboardScoreAnnotatedData.get()!=null)
                                anpar = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                            if(leido == -1)
                                leido = recordutilsPE.initcpu;
                        }
                    }
                    recordutilsPE.npar = anpar + recordutilsPE.pnpar;
                    // The total is submitted only if there are played matches and either the
                    // online value was read or nothing came from online. This keeps a zero anpar
                    // after a failed read from being submitted.
                    if (recordutilsPE.pparcpu > 0 && (leido != -1 || recordutilsPE.npar == recordutilsPE.pnpar) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches_PE), recordutilsPE.npar);
                        // anpar is raised to the submitted total so later pending deltas are
                        // measured from it.
                        if(recordutilsPE.npar > anpar)
                            anpar=recordutilsPE.npar;
                        if (recordutilsPE.pnpar > 0) {
                            recordutilsPE.pnpar = 0;
                            guardrecords(false);
                        }
                    }
                    // This advances the read stage before actualizacpu, whose branches depend on
                    // initcpu. The next stage, won matches, is then loaded.
                    recordutilsPE.initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG();
                    }
                }
            }
            // the retry path above may arrive here without data
            if(scores && leaderboardScoresAnnotatedData != null)
                leaderboardScoresAnnotatedData.get().release();
        }
        catch(SecurityException E){
            desconectabotones();
        }
    }
}
