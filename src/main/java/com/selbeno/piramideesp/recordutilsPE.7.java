package com.selbeno.piramideesp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Sync of local records with Play Games leaderboards, run as a chain of steps: each processResult
 * method acts only when initcpu holds its step number (9, 11, 13, 15), then increments initcpu and
 * starts the next load, so the steps must finish in order.
 */
public class recordutilsPE extends recordutils {
    int reintentos;
    static  String cplayer="";
    static  int ppermov;
    static  int ppertmp;
    static  int pertmp;
    static  long ptotpto;
    static  int ppertmp6;
    static  int pertmp6;
    static  int initcpu;
    static  int npar6;
    static  int npar7;
    int defrec=0;
    int defrec2=-1;
    static  int collection=3;
    static int leido=-1;
    static long totpto;
    static int mejmov;
    static int mejmov6;
    static int permov;
    public static int maxreint=3;

    /**
     * Merges the total-points leaderboard entry with the locally pending points in ptotpto. blsbd
     * marks a player-centered result in lsbd, blsb a current-player result in lsb. With both
     * false, only the submit and chain steps run.
     */
    private void processResultPtoTot(AnnotatedData<LeaderboardsClient.LeaderboardScores> lsbd,AnnotatedData<LeaderboardScore> lsb, boolean blsbd, boolean blsb) {
        try {
            if (initcpu == 9) {
                // A null player-centered result counts as a failed load and is retried through the
                // same load style until reintentos reaches maxreint; tim() is called after that.
                if ((lsbd == null)&&(blsbd)) {
                    //try again
                    if(blsb){reintentos++;if (isSignedIn() && reintentos < maxreint) {iPtoTot();}else {tim();}}
                    else{reintentos++;if (isSignedIn() && reintentos < maxreint) {lPtoTot();}else {tim();}}
                } else {
                    // Keeps the value from before the merge so it can be restored if the returned
                    // row belongs to another player.
                    long ptotpto1 = totpto;
                    // Once a leaderboard value has been read (leido set), the total starts again
                    // from the pending points alone instead of stacking on an earlier merge.
                    if (leido != -1) {totpto = ptotpto;}
                    if (blsbd) {
                        if ((lsbd.get()).getScores().getCount() > 0) {
                            // A player-centered load can return a row for someone other than
                            // cplayer, so the row is used only when its player id matches.
                            if ((lsbd.get()).getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                // Total is pending plus the leaderboard score, for example 250
                                // pending plus 10000 on the board gives 10250.
                                totpto = ptotpto + (lsbd.get()).getScores().get(0).getRawScore();
                                if (leido == -1) {leido = initcpu;}
                            }
                            else{//inicia sesión en otro usuario
                                // The row belongs to a different account, so the earlier total
                                // comes back and the current-player load is tried instead, without
                                // moving on in the chain.
                                totpto = ptotpto1;
                                if(isSignedIn()){iPtoTot();}
                                return;
                            }
                        }
                    }
                    else if (blsb) {
                        if ((lsb.get()) != null) {
                            totpto = ptotpto + (lsb.get()).getRawScore();
                        }
                        // leido records the step at which the first leaderboard value came in. It
                        // is set even when the current-player score is null, so a player with no
                        // entry still counts as read.
                        if (leido == -1) {leido = initcpu;}
                    }


                    // Submits only when points are pending and either a board value was read or
                    // nothing changed the total, so a board total that was never loaded is not
                    // overwritten by the local value alone.
                    if ((ptotpto > 0) && ((leido != -1) || (totpto == ptotpto)) && isSignedIn()) {
                        Games.getLeaderboardsClient(recordutilsPE.this,
                                GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                                .submitScore(getString(R.string.leaderboard_total_points_PE), totpto);
                        // Clears the pending points and saves at once so the same points are not
                        // added again on the next sync.
                        ptotpto = 0;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();
                    // The achievement takes one step per 100 points, for example 12345 points
                    // gives 123 steps. The cast applies to totpto before the division, so totals
                    // above the int range wrap around.
                    if ((int) totpto / 100 > 0) {
                        if (isSignedIn()) {
                            // Steps are sent only after a board value has been read, so a partial
                            // local total is never reported.
                            if(leido!=-1){
                                Games.getAchievementsClient(recordutilsPE.this,
                                        GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                                        .setStepsImmediate(getString(R.string.achievement_achieve_1000000_points_PE),
                                                (int) totpto / 100);}
                        }
                    }

                    if (isSignedIn()) {lMejTmp();}
                }
            }
            // The player-centered buffer is released once processing is done. A current-player
            // result has no buffer to release.
            if (blsbd && lsbd != null){(lsbd.get()).release();}
        }
        catch (SecurityException error){
            desconectabotones();
        }
    }

    /**
     * Loads the single player-centered row for fewest movements on the 7-row board, using the
     * current collection.
     */
    private void lMejMov(){
        Games.getLeaderboardsClient(recordutilsPE.this,
                GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows_pyramid_fewer_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(recordutilsPE.this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultMejMov(leaderboardScoresAnnotatedData,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 26703: no friends collection available, fall back to the public one
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if(isSignedIn()){lMejMov();}
                        }
                        else {
                            reintentos++;
                            // 26504: no data available
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && (mejmov == defrec2)) {processResultMejMov(null,null, false,false);}
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {lMejMov();}
                                else {tim();}
                            }
                        }
                    }
                });
    }

    /**
     * Current-player form of the fewest-movements load. It always uses the public collection and
     * retries while reintentos is below maxreint.
     */
    private void iMejMov(){
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if(leaderboardScoreAnnotatedData!=null){
                            processResultMejMov(null,leaderboardScoreAnnotatedData,false,true);}
                        else{reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {iMejMov();}
                            else {tim();}}
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {iMejMov();}
                        else {tim();}
                    }
                });
    }

    /**
     * Worst-time step (initcpu 11). It keeps the larger of the board score and the pending
     * ppertmp, then submits ppertmp and resets it to defrec2 (-1), which means nothing is pending.
     */
    private void processResultPerTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> lsbd,AnnotatedData<LeaderboardScore> lsb,boolean blsbd,boolean blsb) {
        try {
            if (initcpu == 11) {
                if ((lsbd == null)&&(blsbd)) {
                    reintentos++;
                    if(blsb){if (isSignedIn() && reintentos < maxreint) {iPerTmp();}else {tim();}}
                    else{if (isSignedIn() && reintentos < maxreint) {lPerTmp();}else {tim();}}
                } else {
                    int pertmp1 = pertmp;
                    if (leido != -1) {pertmp = ppertmp;}
                    if (blsbd) {
                        if ((lsbd.get()).getScores().getCount() > 0) {
                            if ((lsbd.get()).getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int p = (int) ((lsbd.get()).getScores().get(0).getRawScore());
                                // Higher is worse for a worst-time board, so the board value wins
                                // only when it is above the pending one.
                                if (p > ppertmp) {pertmp = p;}
                                if (leido == -1) {leido = initcpu;}
                            }
                            else{//inicia sesión en otro usuario
                                pertmp = pertmp1;
                                if(isSignedIn()){iPerTmp();}
                                return;
                            }
                        }
                    }
                    else if (blsb) {
                        if ((lsb.get()) != null) {
                            int p = (int) (lsb.get()).getRawScore();
                            if (p > ppertmp) {pertmp = p;}
                        }
                        if (leido == -1) {leido = initcpu;}
                    }


                    // defrec2 marks "no pending value", so the submit happens only when a time is
                    // actually waiting.
                    if ((ppertmp != defrec2) && ((leido != -1) || (pertmp == ppertmp)) && isSignedIn()) {
                        Games.getLeaderboardsClient(recordutilsPE.this,
                                GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                                .submitScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time_PE), ppertmp);
                        ppertmp = defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {lMejMov();}
                }
            }
            if (blsbd && lsbd != null){(lsbd.get()).release();}
        }
        catch (SecurityException error){
            desconectabotones();
        }
    }

    /**
     * Played-matches load for the 6-row board. On no-data it goes on only while npar6 still equals
     * defrec (0).
     */
    private void lPJ6(){
        Games.getLeaderboardsClient(recordutilsPE.this,
                GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(recordutilsPE.this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultPJ6(leaderboardScoresAnnotatedData,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if(isSignedIn()){lPJ6();}
                        }
                        else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && (npar6 == defrec)) {processResultPJ6(null,null, false,false);}
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {lPJ6();}
                                else {tim();}
                            }
                        }
                    }
                });
    }

    private void iPJ6(){
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if(leaderboardScoreAnnotatedData!=null){
                            processResultPJ6(null,leaderboardScoreAnnotatedData,false,true);}
                        else{reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {iPJ6();}
                            else {tim();}}
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {iPJ6();}
                        else {tim();}
                    }
                });
    }

    /**
     * Worst-movements step (initcpu 13). It uses the same merge rules as worst time, then goes on
     * to the 6-row best-time load.
     */
    private void processResultPerMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> lsbd,AnnotatedData<LeaderboardScore> lsb,boolean blsbd,boolean blsb) {
        try {
            if (initcpu == 13) {
                if ((lsbd == null)&&(blsbd)) {
                    reintentos++;
                    if(blsb){if (isSignedIn() && reintentos < maxreint) {iPerMov();}else {tim();}}
                    else{if (isSignedIn() && reintentos < maxreint) {lPerMov();}else {tim();}}
                } else {
                    int permov1 = permov;
                    if (leido != -1) {permov = ppermov;}
                    if (blsbd) {
                        if ((lsbd.get()).getScores().getCount() > 0) {
                            if ((lsbd.get()).getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int p = (int) ((lsbd.get()).getScores().get(0).getRawScore());
                                if (p > ppermov) {permov = p;}
                                if (leido == -1) {leido = initcpu;}
                            }
                            else{//inicia sesión en otro usuario
                                permov = permov1;
                                if(isSignedIn()){iPerMov();}
                                return;
                            }
                        }
                    }
                    else if (blsb) {
                        if ((lsb.get()) != null) {
                            int p = (int) (lsb.get()).getRawScore();
                            if (p > ppermov) {permov = p;}
                        }
                        if (leido == -1) {leido = initcpu;}
                    }


                    if ((ppermov != defrec2) && ((leido != -1) || (permov == ppermov)) && isSignedIn()) {
                        Games.getLeaderboardsClient(recordutilsPE.this,
                                GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                                .submitScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements_PE), ppermov);
                        ppermov = defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {lMejTmp6();}
                }
            }
            if (blsbd && lsbd != null){(lsbd.get()).release();}
        }
        catch (SecurityException error){
            desconectabotones();
        }
    }

    private void lMejMov6(){
        Games.getLeaderboardsClient(recordutilsPE.this,
                GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(recordutilsPE.this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultMejMov6(leaderboardScoresAnnotatedData,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if(isSignedIn()){lMejMov6();}
                        }
                        else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && (mejmov6 == defrec2)) {processResultMejMov6(null,null, false,false);}
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {lMejMov6();}
                                else {tim();}
                            }
                        }
                    }
                });
    }

    private void iMejMov6(){
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if(leaderboardScoreAnnotatedData!=null){
                            processResultMejMov6(null,leaderboardScoreAnnotatedData,false,true);}
                        else{reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {iMejMov6();}
                            else {tim();}}
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {iMejMov6();}
                        else {tim();}
                    }
                });
    }

    /**
     * 6-row worst-time step (initcpu 15). After it the chain goes on to the 6-row fewest-movements
     * load.
     */
    private void processResultPerTmp6(AnnotatedData<LeaderboardsClient.LeaderboardScores> lsbd,AnnotatedData<LeaderboardScore> lsb,boolean blsbd,boolean blsb) {
        try {
            if (initcpu == 15) {
                if ((lsbd == null)&&(blsbd)) {
                    reintentos++;
                    if(blsb){if (isSignedIn() && reintentos < maxreint) {iPerTmp6();}else {tim();}}
                    else{if (isSignedIn() && reintentos < maxreint) {lPerTmp6();}else {tim();}}
                } else {
                    int pertmp61 = pertmp6;
                    if (leido != -1) {pertmp6 = ppertmp6;}
                    if (blsbd) {
                        if ((lsbd.get()).getScores().getCount() > 0) {
                            if ((lsbd.get()).getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int p = (int) ((lsbd.get()).getScores().get(0).getRawScore());
                                if (p > ppertmp6) {pertmp6 = p;}
                                if (leido == -1) {leido = initcpu;}
                            }
                            else{//inicia sesión en otro usuario
                                pertmp6 = pertmp61;
                                if(isSignedIn()){iPerTmp6();}
                                return;
                            }
                        }
                    }
                    else if (blsb) {
                        if ((lsb.get()) != null) {
                            int p = (int) (lsb.get()).getRawScore();
                            if (p > ppertmp6) {pertmp6 = p;}
                        }
                        if (leido == -1) {leido = initcpu;}
                    }


                    if ((ppertmp6 != defrec2) && ((leido != -1) || (pertmp6 == ppertmp6)) && isSignedIn()) {
                        Games.getLeaderboardsClient(recordutilsPE.this,
                                GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                                .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time_PE), ppertmp6);
                        ppertmp6 = defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {lMejMov6();}
                }
            }
            if (blsbd && lsbd != null){(lsbd.get()).release();}
        }
        catch (SecurityException error){
            desconectabotones();
        }
    }

    /**
     * Played-matches load for the 7-row board. It uses the same fallback and retry rules as the
     * 6-row load, with npar7 checked against defrec.
     */
    private void lPJ7(){
        Games.getLeaderboardsClient(recordutilsPE.this,
                GoogleSignIn.getLastSignedInAccount(recordutilsPE.this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(recordutilsPE.this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultPJ7(leaderboardScoresAnnotatedData,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if(isSignedIn()){lPJ7();}
                        }
                        else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && (npar7 == defrec)) {processResultPJ7(null,null, false,false);}
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {lPJ7();}
                                else {tim();}
                            }
                        }
                    }
                });
    }

}
