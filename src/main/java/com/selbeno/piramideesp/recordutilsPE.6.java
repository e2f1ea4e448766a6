package com.selbeno.piramideesp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class recordutilsPE extends recordutils {

    static int pargan7,parper7,mejtmp7,mejmov7,initcpu,pparper7,permov7,pertmp7,pmejtmp7,pmejmov7;
    static long pparcpu7;
    static String cplayer = "";

    static int ppargan7;
    public static int maxreint=3;
    // collection falls back to 0 when the player has no friends
    static int collection=3,leido=-1;
    int reintentos;
    int defrec2=-1;

    /**
     * Handles one step of the sync chain and only acts when initcpu is 7. It merges the pending
     * won-matches count into the leaderboard total, submits it, then moves to step 8 by loading
     * the lost-matches board. mld marks a list result in scores; pscore marks a single-player
     * result in player_data.
     */
    private void processResultPG7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> player_data, boolean mld, boolean pscore){
        try{
            // initcpu works as a step counter shared by all boards. A result that arrives while
            // another step is active does nothing here except release its buffer.
            if (initcpu==7){
                // A list load that came back empty is retried with the same load it came from.
                // reintentos is shared by every loader and is never reset in this class, so
                // retries from earlier steps count toward maxreint.
                if ((scores==null)&&(mld)){
                    if(pscore){
                        reintentos++;
                        if((isSignedIn())&&(reintentos<maxreint)){
                            iPG7(); // take general player's information
                        }
                        else{
                            tim();
                        }
                    }
                    else{
                        reintentos++;
                        if((isSignedIn())&&(reintentos<maxreint)){
                            lPG7(); // take general information USER+friends
                        }
                        else{
                            tim();
                        }
                    }
                }
                else{
                    // Keep the value from before the merge. If the top entry turns out to belong
                    // to a different player, it is put back as it was.
                    int cargan7=pargan7;
                    // Once a read has succeeded (leido is not -1), start again from the pending
                    // count. The remote score is then added to it rather than to a value that may
                    // already hold an earlier merge.
                    if (leido !=-1){
                        pargan7=ppargan7;
                    }
                    if(mld) {
                        if (scores.get().getScores().getCount() > 0) {
                            // Only the signed-in player's own entry (cplayer) may be merged. Any
                            // other holder's score would be added to this player's total.
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int Puntuacion = (int) scores.get().getScores().get(0).getRawScore();
                                // The total is the pending local wins plus the stored leaderboard
                                // value. For example, 2 pending and 10 on the board gives 12.
                                pargan7=ppargan7+Puntuacion;
                                if (leido == -1) {
                                    // leido records the step of the first successful read. From
                                    // then on, later steps know remote values have been seen.
                                    leido = initcpu;
                                }
                            } else {
                                // This user is not logged - another user has logged-in and the value recovered from database is not valid
                                pargan7=cargan7;
                                if (isSignedIn())
                                    iPG7();
                                // Returns without advancing initcpu and without releasing the
                                // buffer. The chain continues from the single-player load of the
                                // same board.
                                return;
                            }
                        }
                    }
                    else{ //playerScore
                        if (pscore){
                            // If the player has no entry yet, only the pending count stays in the
                            // total. The read still counts as done, so the submit below can go
                            // ahead.
                            if (player_data.get()!=null) {
                                int Puntuacion = (int) player_data.get().getRawScore();
                                pargan7=ppargan7+Puntuacion; // update LastScore to include new Score
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    // Submit only when something is pending and the total is known. That means
                    // either a read happened, or nothing beyond the pending count was added.
                    // Otherwise a partial total could overwrite the board.
                    if((pparcpu7>0)&&((leido != -1)||(pargan7==ppargan7))&&isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE), pargan7);
                        // Pending wins are cleared and saved only after the submit call has been
                        // issued. They are then not added a second time on the next sync.
                        if (ppargan7>0) {
                            ppargan7 = 0;
                            guardrecords(false); // Save the cleared pending WON MATCHES value
                        }
                    }
                    // Advance to the next step before loading it. The next handler checks initcpu
                    // and would ignore its result if this increment came later.
                    initcpu++;
                    actualizacpu();
                    if ((isSignedIn()))
                        lPP7();
                }
            }

            // The score buffer is released only for list results. Single-player results carry no
            // buffer here.
            if (mld) {
                scores.get().release();
            }
        }
        catch(SecurityException s){
            desconectabotones();// If score couldn't be SUBMITTED with no WORKING ALLOWANCE on leaderboard then disable button
        }
    }

    /**
     * Loads the player-centred best-time scores, with one entry and a forced reload. The scope
     * comes from collection, which drops to 0 after the no-friends failure.
     */
    private void lMejTmp7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE),
                        2,
                        collection,
                        1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoreAnnotatedData) {
                processResultMejTmp7(leaderboardScoreAnnotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // This failure, handled here as no friends, switches collection to 0 and reloads
                // at once. It does not increment reintentos, so this retry does not use up an
                // attempt.
                if(e.getMessage().startsWith(Integer.toString(26703))) {
                    // User has no friend
                    Depuracion("no_friends:"+initcpu,false);
                    collection=0;
                    if((isSignedIn())) {
                        lMejTmp7(); //Recursive call
                    }
                }
                else{
                    reintentos++;
                    // The no-data failure is only acted on at the last attempt. Earlier attempts
                    // fall through to the normal retry branch below.
                    if((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                        // No data in the PUBLIC leaderboard
                        Depuracion("no_data:"+isSignedIn(),false);
                        // When nothing was ever recorded locally (mejtmp7 still equals defrec2),
                        // the step is processed with no data. It still advances the chain and
                        // submits any pending time.
                        if ((isSignedIn())&&(mejtmp7==defrec2)) {
                            processResultMejTmp7(null, null, false, false); // unlisted = Level not played yet
                        }
                    }
                    else if((isSignedIn())&&(reintentos<maxreint)) {
                        lMejTmp7(); //Recursive call
                    }
                    else {
                        tim();
                    }
                }
            }
        });
    }

    /**
     * Loads only the current player's own best-time entry. This is used when the list top belongs
     * to someone else.
     */
    private void iMejTmp7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE),
                        2,
                        0).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                // A null result is treated as a failure and counts as one attempt.
                if (leaderboardScoreAnnotatedData!=null) {
                    processResultMejTmp7(null, leaderboardScoreAnnotatedData, false, true);
                }
                else{
                    reintentos++;
                    if((isSignedIn())&&(reintentos<maxreint)) {
                        iMejTmp7();
                    }
                    else {
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if((isSignedIn())&&(reintentos<maxreint)) {
                    iMejTmp7();
                }
                else {
                    tim();
                }
            }
        });
    }

    /**
     * Same flow as the won-matches step, for lost matches at step 8. After it the chain goes on to
     * the total-points load.
     */
    private void processResultPP7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> player_data, boolean mld, boolean pscore){
        try{
            if (initcpu==8){
                if ((scores==null)&&(mld)){
                    if(pscore){
                        reintentos++;
                        if((isSignedIn())&&(reintentos<maxreint)){
                            iPP7(); // take general player's information
                        }
                        else{
                            tim();
                        }
                    }
                    else{
                        reintentos++;
                        if((isSignedIn())&&(reintentos<maxreint)){
                            lPP7(); // take general information USER+friends
                        }
                        else{
                            tim();
                        }
                    }
                }
                else{
                    // Snapshot so the value can be restored if the entry belongs to another
                    // player.
                    int cparper7=parper7;
                    if (leido !=-1){
                        parper7=pparper7;
                    }
                    if(mld) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int Puntuacion = (int) scores.get().getScores().get(0).getRawScore();
                                // Pending local losses are added to the stored value. For example,
                                // 1 pending and 7 on the board gives 8.
                                parper7=pparper7+Puntuacion;
                                if (leido == -1) {
                                    leido = initcpu;
                                }
                            } else {
                                // This user is not logged - another user has logged-in and the value recovered from database is not valid
                                parper7=cparper7;
                                if (isSignedIn())
                                    iPP7();
                                return;
                            }
                        }
                    }
                    else{ //playerScore
                        if (pscore){
                            if (player_data.get()!=null) {
                                int Puntuacion = (int) player_data.get().getRawScore();
                                parper7=pparper7+Puntuacion; // update LastScore to include new Score
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    // Same guard as for wins: a pending count is required, and either a read
                    // happened or nothing was added to it.
                    if((pparcpu7>0)&&((leido != -1)||(parper7==pparper7))&&isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE), parper7);
                        // Cleared only if there was something pending, which avoids a save when
                        // nothing changed.
                        if (pparper7>0) {
                            pparper7 = 0;
                            guardrecords(false); // Save the cleared pending LOST MATCHES value
                        }
                    }
                    // Step 8 becomes 9 before the total-points load is started.
                    initcpu++;
                    actualizacpu();
                    if ((isSignedIn()))
                        lPtoTot();
                }
            }

            if (mld) {
                scores.get().release();
            }
        }
        catch(SecurityException s){
            desconectabotones();// If score couldn't be SUBMITTED with no WORKING ALLOWANCE on leaderboard then disable button
        }
    }

    /**
     * Worst-time list load, with the same no-friends and retry handling as the best-time load.
     */
    private void lPerTmp7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE),
                        2,
                        collection,
                        1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoreAnnotatedData) {
                processResultPerTmp7(leaderboardScoreAnnotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Drop to the collection used when there are no friends and reload without
                // counting an attempt.
                if(e.getMessage().startsWith(Integer.toString(26703))) {
                    // User has no friend
                    Depuracion("no_friends:"+initcpu,false);
                    collection=0;
                    if((isSignedIn())) {
                        lPerTmp7(); //Recursive call
                    }
                }
                else{
                    reintentos++;
                    if((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                        // No data in the PUBLIC leaderboard
                        Depuracion("no_data:"+isSignedIn(),false);
                        // Continue the chain with no data only when no worst time exists locally.
                        if ((isSignedIn())&&(pertmp7==defrec2)) {
                            processResultPerTmp7(null, null, false, false); // unlisted = Level not played yet
                        }
                    }
                    else if((isSignedIn())&&(reintentos<maxreint)) {
                        lPerTmp7(); //Recursive call
                    }
                    else {
                        tim();
                    }
                }
            }
        });
    }

    /**
     * Single-player worst-time load, used when the list top belongs to a different player.
     */
    private void iPerTmp7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE),
                        2,
                        0).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                if (leaderboardScoreAnnotatedData!=null) {
                    processResultPerTmp7(null, leaderboardScoreAnnotatedData, false, true);
                }
                else{
                    reintentos++;
                    if((isSignedIn())&&(reintentos<maxreint)) {
                        iPerTmp7();
                    }
                    else {
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if((isSignedIn())&&(reintentos<maxreint)) {
                    iPerTmp7();
                }
                else {
                    tim();
                }
            }
        });
    }

    /**
     * Best-time step, active at initcpu 18. A lower value is better here, so the remote time
     * replaces the pending one only when it is smaller or nothing is pending.
     */
    private void processResultMejTmp7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> player_data, boolean mld, boolean pscore){
        try{
            if (initcpu==18){
                if ((scores==null)&&(mld)){
                    if(pscore){
                        reintentos++;
                        if((isSignedIn())&&(reintentos<maxreint)){
                            iMejTmp7(); // take general player's information
                        }
                        else{
                            tim();
                        }
                    }
                    else{
                        reintentos++;
                        if((isSignedIn())&&(reintentos<maxreint)){
                            lMejTmp7(); // take general information USER+friends
                        }
                        else{
                            tim();
                        }
                    }
                }
                else{
                    // Kept so the value can be restored when the fetched entry is another
                    // player's.
                    int cmejtmp7=mejtmp7;
                    if (leido !=-1){
                        mejtmp7=pmejtmp7;
                    }
                    if(mld) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int Puntuacion = (int) scores.get().getScores().get(0).getRawScore();
                                // defrec2 (-1) means no pending best time. For example, with 40
                                // pending and 35 on the board, mejtmp7 becomes 35. With nothing
                                // pending, the board value is used.
                                if((Puntuacion<pmejtmp7)||(pmejtmp7==defrec2)) {
                                    mejtmp7 = Puntuacion;
                                }
                                if (leido == -1) {
                                    leido = initcpu;
                                }
                            } else {
                                // This user is not logged - another user has logged-in and the value recovered from database is not valid
                                mejtmp7=cmejtmp7;
                                if (isSignedIn())
                                    iMejTmp7();
                                return;
                            }
                        }
                    }
                    else{ //playerScore
                        if (pscore){
                            if (player_data.get()!=null) {
                                int Puntuacion = (int) player_data.get().getRawScore();
                                if((Puntuacion<pmejtmp7)||(pmejtmp7==defrec2)) {
                                    mejtmp7 = Puntuacion;
                                }
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    // Achievements are only checked after a real read. The thresholds overlap, so
                    // a time of 28 unlocks all three, and 50 unlocks only the 60-second one.
                    if(leido != -1){
                        // A time equal to defrec2 is the "none" marker and must never unlock
                        // anything.
                        if ((mejtmp7<=30)&&(mejtmp7!=defrec2)&&(isSignedIn())) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));
                        }
                        if ((mejtmp7<=45)&&(mejtmp7!=defrec2)&&(isSignedIn())) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));
                        }
                        if ((mejtmp7<=60)&&(mejtmp7!=defrec2)&&(isSignedIn())) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));
                        }
                    }
                    // The pending time itself is what gets submitted, not the merged value. It is
                    // then reset to defrec2 and saved, so it is sent only once.
                    if((pmejtmp7!=defrec2)&&((leido != -1)||(mejtmp7==pmejtmp7))&&isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE), pmejtmp7);
                        pmejtmp7=defrec2;
                        guardrecords(false); // Save the cleared pending BEST TIME value
                    }
                    // Moves past step 18 before requesting the worst-time list.
                    initcpu++;
                    actualizacpu();
                    if ((isSignedIn()))
                        lPerTmp7();
                }
            }

            if (mld) {
                scores.get().release();
            }
        }
        catch(SecurityException s){
            desconectabotones();// If score couldn't be SUBMITTED with no WORKING ALLOWANCE on leaderboard then disable button
        }
    }

    /**
     * List load for the more-movements board, with the same no-friends fallback and the same
     * shared retry counter.
     */
    private void lPerMov7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE),
                        2,
                        collection,
                        1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoreAnnotatedData) {
                processResultPerMov7(leaderboardScoreAnnotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Switch to collection 0 and reload without using an attempt.
                if(e.getMessage().startsWith(Integer.toString(26703))) {
                    // User has no friend
                    Depuracion("no_friends:"+initcpu,false);
                    collection=0;
                    if((isSignedIn())) {
                        lPerMov7(); //Recursive call
                    }
                }
                else{
                    reintentos++;
                    if((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                        // No data in the PUBLIC leaderboard
                        Depuracion("no_data:"+isSignedIn(),false);
                        // Continue with no data only when no movement count exists locally.
                        if ((isSignedIn())&&(permov7==defrec2)) {
                            processResultPerMov7(null, null, false, false); // unlisted = Level not played yet
                        }
                    }
                    else if((isSignedIn())&&(reintentos<maxreint)) {
                        lPerMov7(); //Recursive call
                    }
                    else {
                        tim();
                    }
                }
            }
        });
    }

    /**
     * Single-player load for the more-movements board.
     */
    private void iPerMov7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE),
                        2,
                        0).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                // A null result counts as a failed attempt.
                if (leaderboardScoreAnnotatedData!=null) {
                    processResultPerMov7(null, leaderboardScoreAnnotatedData, false, true);
                }
                else{
                    reintentos++;
                    if((isSignedIn())&&(reintentos<maxreint)) {
                        iPerMov7();
                    }
                    else {
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if((isSignedIn())&&(reintentos<maxreint)) {
                    iPerMov7();
                }
                else {
                    tim();
                }
            }
        });
    }

    /**
     * Fewest-movements step, active at initcpu 20. Lower is better, and it follows the same merge
     * rules as best time.
     */
    private void processResultMejMov7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> player_data, boolean mld, boolean pscore){
        try{
            if (initcpu==20){
                if ((scores==null)&&(mld)){
                    if(pscore){
                        reintentos++;
                        if((isSignedIn())&&(reintentos<maxreint)){
                            iMejMov7(); // take general player's information
                        }
                        else{
                            tim();
                        }
                    }
                    else{
                        reintentos++;
                        if((isSignedIn())&&(reintentos<maxreint)){
                            lMejMov7(); // take general information USER+friends
                        }
                        else{
                            tim();
                        }
                    }
                }
                else{
                    // Saved so it can be restored if the top entry belongs to another player.
                    int cmejmov7=mejmov7;
                    if (leido !=-1){
                        mejmov7=pmejmov7;
                    }
                    if(mld) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int Puntuacion = (int) scores.get().getScores().get(0).getRawScore();
                                // The remote count is taken when it is lower than the pending one,
                                // or when nothing is pending (defrec2).
                                if((Puntuacion<pmejmov7)||(pmejmov7==defrec2)) {
                                    mejmov7 = Puntuacion;
                                }
                                if (leido == -1) {
                                    leido = initcpu;
                                }
                            } else {
                                // This user is not logged - another user has logged-in and the value recovered from database is not valid
                                mejmov7=cmejmov7;
                                if (isSignedIn())
                                    iMejMov7();
                                return;
                            }
                        }
                    }
                    else{ //playerScore
                        if (pscore){
                            if (player_data.get()!=null) {
                                int Puntuacion = (int) player_data.get().getRawScore();
                                if((Puntuacion<pmejmov7)||(pmejmov7==defrec2)) {
                                    mejmov7 = Puntuacion;
                                }
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    // Cumulative thresholds: 35 moves unlocks the 40 and 50 achievements but not
                    // the 30 one.
                    if(leido != -1){
                        if ((mejmov7<=30)&&(mejmov7!=defrec2)&&(isSignedIn())) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));
                        }
                        if ((mejmov7<=40)&&(mejmov7!=defrec2)&&(isSignedIn())) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));
                        }
                        if ((mejmov7<=50)&&(mejmov7!=defrec2)&&(isSignedIn())) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));
                        }
                    }
                    // Submits the pending count, then clears it to defrec2 and saves, so a later
                    // sync does not send it again.
                    if((pmejmov7!=defrec2)&&((leido != -1)||(mejmov7==pmejmov7))&&isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), pmejmov7);
                        pmejmov7=defrec2;
                        guardrecords(false); // Save the cleared pending FEWER MOVEMENTS value
                    }
                    // Moves past step 20 before the more-movements list is loaded.
                    initcpu++;
                    actualizacpu();
                    if ((isSignedIn()))
                        lPerMov7();
                }
            }

            if (mld) {
                scores.get().release();
            }
        }
        catch(SecurityException s){
            desconectabotones();// If score couldn't be SUBMITTED with no WORKING ALLOWANCE on leaderboard then disable button
        }
    }

}
