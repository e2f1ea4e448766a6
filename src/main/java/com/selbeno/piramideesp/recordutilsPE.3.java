package com.selbeno.piramideesp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.util.Timer;
import java.util.TimerTask;

public class recordutilsPE extends recordutils {
    static int collection=3;
    static String cplayer="";
    static int initcpu;
    static int leido=-1;
    public static int maxreint=3;
    static int mejtmp;
    static int pargan;
    static int parper;
    static int permov;
    static int pertmp;
    static int pmejtmp;
    static long pparcpu;
    static int ppargan;
    static int pparper;
    static Timer timer3;
    MyTimerTask3 myTimerTask3;
    int reintentos;
    int defrec=0;
    int defrec2=-1;
    int initonl=0;
    int delay=10000;
    int antinit=-1;

    /**
     * Runs once, after the delay, and then cancels its own timer. It resets the retry count before
     * restarting the sequence with recact.
     */
    class MyTimerTask3 extends TimerTask {
        @Override
        public void run() {
            if(timer3!=null) {
                reintentos=0;
                recact();
                timer3.cancel();
                timer3=null;
            }
        }
    }
    /**
     * Schedules a single retry of the whole sequence. If a timer is already pending, nothing new
     * is scheduled.
     */
    private void tim(){
        if(timer3==null) {
            // no progress since the last retry timer: wait longer
            if (initonl + initcpu == antinit) delay = 61000;
            else delay = 10000;
            antinit = initonl + initcpu;
            Depuracion("itim:"+initcpu+" "+initonl+" "+antinit+" "+delay,false);
            timer3 = new Timer();
            myTimerTask3 = new MyTimerTask3();
            timer3.schedule(myTimerTask3, delay, delay);
        }else {
            Depuracion("timer3_nonull",false);
        }
    }
    /**
     * Loads the one row centred on the player from the lost-matches board, using the current
     * collection. If the lookup falls back to the public collection, collection stays public for
     * every later loader, because it is static.
     */
    private void lPP(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> sc) {
                        processResultPP(sc,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // no friends collection available: fall back to the public one
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if(isSignedIn()) lPP();
                        }else{
                            reintentos++;
                            // After maxreint failures of the no_data kind, and only when the local
                            // value still equals its default, the step is processed as having no
                            // remote data, so the sequence can go on.
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                Depuracion("no_data:"+isSignedIn(),false);
                                if(isSignedIn() && parper==defrec){
                                    processResultPP(null,null,false, false);
                                }
                            }else {
                                // Other failures retry right away up to maxreint times and then
                                // fall back to the delayed retry timer. reintentos is shared by
                                // all loaders and is reset only by the timer task.
                                if(isSignedIn() && reintentos<maxreint) {
                                    lPP();
                                }else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Fallback that reads only the signed-in player's own score from the public collection. A null
     * result counts as a failed attempt.
     */
    private void iPP(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> ac) {
                        if(ac!=null)processResultPP(null, ac,false, true);
                        else{
                            reintentos++;
                            if(isSignedIn() && reintentos<maxreint) {
                                iPP();
                            }else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if(isSignedIn() && reintentos<maxreint) {
                            iPP();
                        }else {
                            tim();
                        }
                    }
                });
    }
    private void processResultPG(AnnotatedData<LeaderboardsClient.LeaderboardScores> sc,
                                            AnnotatedData<LeaderboardScore> ac, boolean todos, boolean seo){
        try {
            if (initcpu == 1) {
                if (sc == null && todos) {
                    if (seo) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPG();
                        }else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPG();
                        }else {
                            tim();
                        }
                    }
                } else {
                    // Keep the old value so it can be restored if this result turns out to belong
                    // to another player and the current-player query is tried instead.
                    int parg = pargan;
                    // Once any remote value has been read (leido is not -1), recompute from the
                    // pending local count, so the remote score is not added on top of an earlier
                    // total.
                    if(leido!=-1)pargan = ppargan;
                    if (todos) {
                        if (sc.get().getScores().getCount() > 0) {
                            // A player-centered window of one can hold a row that is not the
                            // signed-in player. In that case the row is ignored and the direct
                            // current-player query is used.
                            if (!sc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                pargan = parg;
                                if(isSignedIn())iPG();
                                return;
                            } else {
                                // The remote total plus the local wins that have not been sent
                                // yet. For example, 40 on the board and 3 pending gives 43.
                                pargan = (int) (ppargan + sc.get().getScores().get(0).getRawScore());
                                // leido records the step at which the first remote value was read.
                                // It is set only once.
                                if(leido==-1)leido=initcpu;
                            }
                        }
                    }else{
                        if (seo){
                            if (ac.get() != null) {
                                pargan = (int) (ppargan + ac.get().getRawScore());
                            }
                            if(leido==-1)leido=initcpu;
                        }
                    }
                    // Submit only when there is local play (pparcpu above 0) and either a remote
                    // value was merged or nothing was added. The pending count is cleared and
                    // saved only after a submit, so an unsent count survives a failed pass.
                    if (pparcpu > 0 && (leido!=-1 || pargan==ppargan)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE), pargan);
                            if(ppargan>0){ppargan=0;guardrecords(false);}
                        }
                    }

                    // Advance the step before starting the next load, because the next handler
                    // checks initcpu against its own step number.
                    initcpu++;
                    actualizacpu();
                    if(isSignedIn())lPP();
                }
            }
            // Only the player-centered result holds a score buffer to release. The current-player
            // result has none.
            if (todos) {
                sc.get().release();
            }
        }catch (SecurityException e){desconectabotones();}
    }
    /**
     * Best-time counterpart of lPP. On the no_data path it proceeds only while mejtmp is still the
     * -1 sentinel.
     */
    private void lMejTmp(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_best_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> sc) {
                        processResultMejTmp(sc,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if(isSignedIn()) lMejTmp();
                        }else{
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                Depuracion("no_data:"+isSignedIn(),false);
                                if(isSignedIn() && mejtmp==defrec2){
                                    processResultMejTmp(null,null,false, false);
                                }
                            }else {
                                if(isSignedIn() && reintentos<maxreint) {
                                    lMejTmp();
                                }else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Best-time counterpart of iPP. It is used when the centred row is not the signed-in player's.
     */
    private void iMejTmp(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_best_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> ac) {
                        if(ac!=null)processResultMejTmp(null, ac,false, true);
                        else{
                            reintentos++;
                            if(isSignedIn() && reintentos<maxreint) {
                                iMejTmp();
                            }else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if(isSignedIn() && reintentos<maxreint) {
                            iMejTmp();
                        }else {
                            tim();
                        }
                    }
                });
    }
    /**
     * The lost-matches step, which runs only at initcpu 2. It follows the same merge rules as the
     * won-matches step, using parper and pparper, and then goes on to lPJ6.
     */
    private void processResultPP(AnnotatedData<LeaderboardsClient.LeaderboardScores> sc,
                                           AnnotatedData<LeaderboardScore> ac, boolean todos, boolean seo){
        try {
            if (initcpu == 2) {
                if (sc == null && todos) {
                    if (seo) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPP();
                        }else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPP();
                        }else {
                            tim();
                        }
                    }
                } else {
                    int parg = parper;
                    if(leido!=-1)parper = pparper;
                    if (todos) {
                        if (sc.get().getScores().getCount() > 0) {
                            if (!sc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                parper = parg;
                                if(isSignedIn())iPP();
                                return;
                            } else {
                                // For example, 12 lost on the board and 2 pending locally gives 12
                                // + 2 = 14 to submit.
                                parper = (int) (pparper + sc.get().getScores().get(0).getRawScore());
                                if(leido==-1)leido=initcpu;
                            }
                        }
                    }else{
                        if (seo){
                            if (ac.get() != null) {
                                parper = (int) (pparper + ac.get().getRawScore());
                            }
                            if(leido==-1)leido=initcpu;
                        }
                    }
                    if (pparcpu > 0 && (leido!=-1 || parper==pparper)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE), parper);
                            if(pparper>0){pparper=0;guardrecords(false);}
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if(isSignedIn())lPJ6();
                }
            }
            if (todos) {
                sc.get().release();
            }
        }catch (SecurityException e){desconectabotones();}
    }
    /**
     * Worst-time loader, which feeds processResultPerTmp. Its no_data path is taken only while
     * pertmp is -1.
     */
    private void lPerTmp(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_worst_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> sc) {
                        processResultPerTmp(sc,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if(isSignedIn()) lPerTmp();
                        }else{
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                Depuracion("no_data:"+isSignedIn(),false);
                                if(isSignedIn() && pertmp==defrec2){
                                    processResultPerTmp(null,null,false, false);
                                }
                            }else {
                                if(isSignedIn() && reintentos<maxreint) {
                                    lPerTmp();
                                }else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Worst-time current-player fallback, with the same retry limits as the other loaders.
     */
    private void iPerTmp(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> ac) {
                        if(ac!=null)processResultPerTmp(null, ac,false, true);
                        else{
                            reintentos++;
                            if(isSignedIn() && reintentos<maxreint) {
                                iPerTmp();
                            }else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if(isSignedIn() && reintentos<maxreint) {
                            iPerTmp();
                        }else {
                            tim();
                        }
                    }
                });
    }
    /**
     * The best-time step, which runs only at initcpu 10. A lower value is better, and defrec2 (-1)
     * means no time is recorded. It goes on to the worst-time loader next.
     */
    private void processResultMejTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> sc,
                                           AnnotatedData<LeaderboardScore> ac, boolean todos, boolean seo){
        try {
            if (initcpu == 10) {
                if (sc == null && todos) {
                    if (seo) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iMejTmp();
                        }else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lMejTmp();
                        }else {
                            tim();
                        }
                    }
                } else {
                    int parg = mejtmp;
                    if(leido!=-1)mejtmp = pmejtmp;
                    if (todos) {
                        if (sc.get().getScores().getCount() > 0) {
                            if (!sc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejtmp = parg;
                                if(isSignedIn())iMejTmp();
                                return;
                            } else {
                                int val2 = (int) (sc.get().getScores().get(0).getRawScore());
                                // Keep the smaller of the remote and the local time. For example,
                                // remote 52 and local 47 keeps 47, while remote 40 and local 47
                                // keeps 40. When there is no local time, the remote one is taken.
                                if (val2 < pmejtmp || pmejtmp==defrec2)mejtmp = val2;
                                if(leido==-1)leido=initcpu;
                            }
                        }
                    }else{
                        if (seo){
                            if (ac.get() != null) {
                                int val2 = (int) (ac.get().getRawScore());
                                if (val2 < pmejtmp || pmejtmp==defrec2)mejtmp = val2;
                            }
                            if(leido==-1)leido=initcpu;
                        }
                    }
                    // The thresholds are checked independently, so a best time of 28 unlocks all
                    // three achievements and 50 unlocks only the 60-second one. The -1 sentinel is
                    // excluded because it would pass every check.
                    if(leido!=-1){
                        if(mejtmp<=30 && mejtmp!=defrec2 && isSignedIn()){Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));}
                        if(mejtmp<=45 && mejtmp!=defrec2 && isSignedIn()){Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));}
                        if(mejtmp<=60 && mejtmp!=defrec2 && isSignedIn()){Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));}
                    }
                    // The local best time is submitted rather than the merged one. It is then
                    // reset to the sentinel and saved, so it is sent only once.
                    if (pmejtmp!=defrec2 && (leido!=-1 || mejtmp==pmejtmp)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_best_time_PE), pmejtmp);
                            pmejtmp=defrec2;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if(isSignedIn())lPerTmp();
                }
            }
            if (todos) {
                sc.get().release();
            }
        }catch (SecurityException e){desconectabotones();}
    }
    protected void desconectabotones(){
        if(isSignedIn()) {
            signOut();
        }
    }
    /**
     * Signs out of the games sign-in client. The completion callback does nothing.
     */
    protected void signOut() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        signInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }
    /**
     * More-movements loader. Its no_data path is taken only while permov is -1.
     */
    private void lPerMov(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_more_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> sc) {
                        processResultPerMov(sc,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if(isSignedIn()) lPerMov();
                        }else{
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                Depuracion("no_data:"+isSignedIn(),false);
                                if(isSignedIn() && permov==defrec2){
                                    processResultPerMov(null,null,false, false);
                                }
                            }else {
                                if(isSignedIn() && reintentos<maxreint) {
                                    lPerMov();
                                }else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }
    /**
     * More-movements current-player fallback. Each null result or failure counts toward maxreint
     * before the timer takes over.
     */
    private void iPerMov(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> ac) {
                        if(ac!=null)processResultPerMov(null, ac,false, true);
                        else{
                            reintentos++;
                            if(isSignedIn() && reintentos<maxreint) {
                                iPerMov();
                            }else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if(isSignedIn() && reintentos<maxreint) {
                            iPerMov();
                        }else {
                            tim();
                        }
                    }
                });
    }
}
