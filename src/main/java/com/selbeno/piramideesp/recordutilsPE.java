/*
 * Keeps the pyramid game's per-mode match counts, points and best and worst time and move records
 * in three places: SharedPreferences, a records web server, and the Play Games leaderboards and
 * achievements. Connected finds the player and starts getSQL. If the server returns data, that
 * data becomes the baseline and initcpu jumps to numrec. Otherwise a 22-step chain runs: each
 * processResult method reads one leaderboard when initcpu holds its step, merges the pending local
 * amount, submits, increments initcpu and starts the next loader. Failed loads retry until
 * reintentos reaches maxreint, then tim schedules recact, which resumes the same step through the
 * single-player loaders. Nearly all state is static, so every instance shares the counters and the
 * step number.
 */
package com.selbeno.piramideesp;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import java.util.Timer;
import java.util.TimerTask;
import android.content.Context;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.os.Bundle;
import android.os.AsyncTask;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.json.JSONObject;

/*
 * Seguimiento de records de la pirámide en los marcadores y logros de Google Play Games.
 */
/**
 * Extends recordutils with per-mode match counters and time/move records. It keeps them in step
 * with the Play Games leaderboards and achievements. Most state is static, so every instance
 * shares the same counters.
 * Holds the per-mode game counts, wins, losses and best/worst time and move values as statics.
 * They are shared by every instance and filled from the server by getSQL.
 * Sync of local records with Play Games leaderboards, run as a chain of steps: each processResult
 * method acts only when initcpu holds its step number (9, 11, 13, 15), then increments initcpu and
 * starts the next load, so the steps must finish in order.
 * Handles leaderboard loading, score submission and the retry and reconnection flow
 * for the Pyramid game records.
 */
public class recordutilsPE extends recordutils {
    /**
     * Pending sum for mode 6: played plus won plus lost when played is positive, otherwise won
     * plus lost. Connected computes it, and the mode 6 count steps (3, 4 and 5) submit only while
     * it is above 0. pparcpu7 plays the same role for mode 7 in steps 6 to 8.
     */
    static long pparcpu6;
    static long pparcpu7;
    /**
     * Play Games id of the signed-in player, empty until getCurrentPlayer answers. It prefixes the
     * per-player SharedPreferences keys, and every processResult method compares it with the first
     * row of a centred result. Both server tasks send it as username.
     */
    static String cplayer="";
    /**
     * Set by getSQL when the server's Usuario field differs from cplayer. actSQL then sends this
     * id as username and cplayer as username2. Connected clears it at each new connection.
     */
    static String cplayer2="";
    /**
     * Display name of the current player, sent as playername in every server request.
     */
    static String cplayern="";

    /**
     * Upper bound on leaderboard attempts per cycle, shared by lPJ and iPJ.
     * reintentos is shared by every load in the chain, so maxreint bounds the attempts across
     * retries of the current step. It is not bounded per callback.
     */
    public static int maxreint=3; // Número de reintentos

    /**
     * Pending retry timer, or null when none is scheduled. tim creates it only while it is null.
     * MyTimerTask3 and onPause cancel it and set it back to null, which lets the next tim call
     * schedule again.
     */
    static Timer timer3;
    MyTimerTask3 myTimerTask3;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Scopes that Connected checks with hasPermissions before it asks for the current player.
     * onCreate sets it to the default games sign-in options.
     */
    GoogleSignInOptions signInOptions;
    /**
     * Added to initcpu in tim to see whether the chain has moved since the previous timer.
     * Connected resets it to 0 on a fresh start, and actualizacpu resets it when it restarts the
     * chain.
     */
    int initonl=0;
    /**
     * True from Connected until onPause. onResume and the silent sign-in callback test it so that
     * Connected runs once per foreground period.
     */
    boolean conectado=false;
    /**
     * True once getSQL has parsed a server reply. guardrecords then updates with actSQL instead of
     * inserting with guardSQL, and actualizacpu skips its end-of-chain branch.
     */
    boolean sqldat=false;
    /**
     * Milliseconds that tim waits before the retry fires: 10000 normally, 61000 when the step has
     * not moved since the previous timer.
     */
    int delay=10000;
    /**
     * Value of initonl plus initcpu at the last tim call. It starts at -1 so the first comparison
     * never matches and the first timer uses the short delay.
     */
    int antinit=-1;
    /**
     * initcpu equal to numrec marks initialization as complete. Several branches test for that
     * exact value.
     * Value copied into initcpu after a successful server load.
     * initcpu is compared with this value after a successful update to decide whether actpend()
     * runs.
     */
    static int numrec     =22;
    /**
     * Step value that initcpu takes right after the total-points step (step 9). At this value, and
     * only when leido is 0, actualizacpu rebuilds the pending played counts from won plus lost,
     * checks the win achievements and submits.
     */
    static int minrec     = 10;

    /**
     * One-shot task for timer3. It restarts the retry count, calls recact(), then cancels and
     * clears the timer.
     * Runs once: the null check makes a late second firing do nothing.
     */
    class MyTimerTask3 extends TimerTask {
        /**
         * Runs on the Timer's own thread, not the main thread. The check and the null assignment
         * are not synchronised with tim or onPause, which also touch timer3.
         */
        public void run() {
            if (timer3 != null) {
                reintentos = 0;
                // recact resumes the step held in initcpu through the single-player loaders. Those
                // read the player's own score directly instead of a centred list.
                recact();
                // Cancelling here stops the repeating schedule that tim set up with period equal
                // to the delay.
                timer3.cancel();
                timer3 = null;
            }
        }
    }

    /**
     * The values are saved twice: under the empty prefix, so a start without sign-in still finds
     * the last values, and, once a player id is known, under that id. The server is written only
     * when sqlcmd is set, the chain is complete, and the player is signed in.
     */
    public void guardrecords(boolean sqlcmd) { // Guarda los records con el local (cplayer="") y con el jugador
        cguardrecords("");
        if (!cplayer.equals("")) {
            cguardrecords(cplayer);
            // During a chain the leaderboard steps are still changing the totals, so the server is
            // contacted only at numrec.
            if (initcpu==numrec) {
                if (sqlcmd) {
                    if (isSignedIn()) {
                        // With server data already loaded, actSQL updates the existing row.
                        // Without it, guardSQL inserts one. Both send the same totals.
                        if (sqldat) {
                            new actSQL().execute(cplayer);
                        } else {
                            new guardSQL().execute(cplayer);
                        } // Insertar o actualizar datos
                    }
                }
            }
        }
    }

    /**
     * Writes every total, pending (P) and server-pending (S) field of the three modes under the
     * prefix plus a fixed name. For example, prefix "abc" gives the key abcRecords6_Npartidas, and
     * the empty prefix gives Records6_Npartidas. cargarecords reads the same names, so a key
     * renamed here must be renamed there too.
     */
    public void cguardrecords(String xcplayer) {
        SharedPreferences settings = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(xcplayer+"Records_Npartidas", npar);
        editor.putInt(xcplayer+"Records_Pganadas", pargan);
        editor.putInt(xcplayer+"Records_Pperdidas", parper);
        editor.putInt(xcplayer+"Records_mejtmp", mejtmp);
        editor.putInt(xcplayer+"Records_mejmov", mejmov);
        editor.putInt(xcplayer+"Records_pertmp", pertmp);
        editor.putInt(xcplayer+"Records_permov", permov);
        editor.putInt(xcplayer+"RecordsP_Npartidas", pnpar);
        editor.putInt(xcplayer+"RecordsP_Pganadas", ppargan);
        editor.putInt(xcplayer+"RecordsP_Pperdidas", pparper);
        editor.putInt(xcplayer+"RecordsP_mejtmp", pmejtmp);
        editor.putInt(xcplayer+"RecordsP_mejmov", pmejmov);
        editor.putInt(xcplayer+"RecordsP_pertmp", ppertmp);
        editor.putInt(xcplayer+"RecordsP_permov", ppermov);
        editor.putInt(xcplayer+"Records6_Npartidas", npar6);
        editor.putInt(xcplayer+"Records6_Pganadas", pargan6);
        editor.putInt(xcplayer+"Records6_Pperdidas", parper6);
        editor.putInt(xcplayer+"Records6_mejtmp", mejtmp6);
        editor.putInt(xcplayer+"Records6_mejmov", mejmov6);
        editor.putInt(xcplayer+"Records6_pertmp", pertmp6);
        editor.putInt(xcplayer+"Records6_permov", permov6);
        editor.putInt(xcplayer+"Records6P_Npartidas", pnpar6);
        editor.putInt(xcplayer+"Records6P_Pganadas", ppargan6);
        editor.putInt(xcplayer+"Records6P_Pperdidas", pparper6);
        editor.putInt(xcplayer+"Records6P_mejtmp", pmejtmp6);
        editor.putInt(xcplayer+"Records6P_mejmov", pmejmov6);
        editor.putInt(xcplayer+"Records6P_pertmp", ppertmp6);
        editor.putInt(xcplayer+"Records6P_permov", ppermov6);
        editor.putInt(xcplayer+"Records7_Npartidas", npar7);
        editor.putInt(xcplayer+"Records7_Pganadas", pargan7);
        editor.putInt(xcplayer+"Records7_Pperdidas", parper7);
        editor.putInt(xcplayer+"Records7_mejtmp", mejtmp7);
        editor.putInt(xcplayer+"Records7_mejmov", mejmov7);
        editor.putInt(xcplayer+"Records7_pertmp", pertmp7);
        editor.putInt(xcplayer+"Records7_permov", permov7);
        editor.putInt(xcplayer+"Records7P_Npartidas", pnpar7);
        editor.putInt(xcplayer+"Records7P_Pganadas", ppargan7);
        editor.putInt(xcplayer+"Records7P_Pperdidas", pparper7);
        editor.putInt(xcplayer+"Records7P_mejtmp", pmejtmp7);
        editor.putInt(xcplayer+"Records7P_mejmov", pmejmov7);
        editor.putInt(xcplayer+"Records7P_pertmp", ppertmp7);
        editor.putInt(xcplayer+"Records7P_permov", ppermov7);
        // Points are kept as long and written with putLong, so they must be read back with
        // getLong; reading them with getInt throws a ClassCastException.
        editor.putLong(xcplayer+"Records_totpto", totpto);
        editor.putLong(xcplayer+"RecordsP_totpto", ptotpto);
        editor.putInt(xcplayer+"RecordsS_Npartidas", spnpar);
        editor.putInt(xcplayer+"RecordsS_Pganadas", sppargan);
        editor.putInt(xcplayer+"RecordsS_Pperdidas", spparper);
        editor.putInt(xcplayer+"RecordsS_mejtmp", spmejtmp);
        editor.putInt(xcplayer+"RecordsS_mejmov", spmejmov);
        editor.putInt(xcplayer+"RecordsS_pertmp", sppertmp);
        editor.putInt(xcplayer+"RecordsS_permov", sppermov);
        editor.putInt(xcplayer+"Records6S_Npartidas", spnpar6);
        editor.putInt(xcplayer+"Records6S_Pganadas", sppargan6);
        editor.putInt(xcplayer+"Records6S_Pperdidas", spparper6);
        editor.putInt(xcplayer+"Records6S_mejtmp", spmejtmp6);
        editor.putInt(xcplayer+"Records6S_mejmov", spmejmov6);
        editor.putInt(xcplayer+"Records6S_pertmp", sppertmp6);
        editor.putInt(xcplayer+"Records6S_permov", sppermov6);
        editor.putInt(xcplayer+"Records7S_Npartidas", spnpar7);
        editor.putInt(xcplayer+"Records7S_Pganadas", sppargan7);
        editor.putInt(xcplayer+"Records7S_Pperdidas", spparper7);
        editor.putInt(xcplayer+"Records7S_mejtmp", spmejtmp7);
        editor.putInt(xcplayer+"Records7S_mejmov", spmejmov7);
        editor.putInt(xcplayer+"Records7S_pertmp", sppertmp7);
        editor.putInt(xcplayer+"Records7S_permov", sppermov7);
        editor.putLong(xcplayer+"RecordsS_totpto", sptotpto);
        // commit writes synchronously and returns only when the write is done, so a cargarecords
        // call right after this sees the new values.
        editor.commit();
    }

    /**
     * Loads the records stored under xcplayer into the static fields. A missing total falls back
     * to defrec (0) for counts and points and to defrec2 (-1) for times and moves. actlocal lets
     * the caller stop the final actualizacpu call; actualizacpu itself passes false when it
     * reloads.
     */
    public void cargarecords(SharedPreferences settings, String xcplayer, boolean actlocal) {
        npar= settings.getInt(xcplayer+"Records_Npartidas",defrec);
        pargan= settings.getInt(xcplayer+"Records_Pganadas",defrec);
        parper= settings.getInt(xcplayer+"Records_Pperdidas",defrec);
        mejtmp= settings.getInt(xcplayer+"Records_mejtmp",defrec2);
        mejmov= settings.getInt(xcplayer+"Records_mejmov",defrec2);
        pertmp= settings.getInt(xcplayer+"Records_pertmp",defrec2);
        permov= settings.getInt(xcplayer+"Records_permov",defrec2);
        npar6= settings.getInt(xcplayer+"Records6_Npartidas",defrec);
        pargan6= settings.getInt(xcplayer+"Records6_Pganadas",defrec);
        parper6= settings.getInt(xcplayer+"Records6_Pperdidas",defrec);
        mejtmp6= settings.getInt(xcplayer+"Records6_mejtmp",defrec2);
        mejmov6= settings.getInt(xcplayer+"Records6_mejmov",defrec2);
        pertmp6= settings.getInt(xcplayer+"Records6_pertmp",defrec2);
        permov6= settings.getInt(xcplayer+"Records6_permov",defrec2);
        npar7= settings.getInt(xcplayer+"Records7_Npartidas",defrec);
        pargan7= settings.getInt(xcplayer+"Records7_Pganadas",defrec);
        parper7= settings.getInt(xcplayer+"Records7_Pperdidas",defrec);
        mejtmp7= settings.getInt(xcplayer+"Records7_mejtmp",defrec2);
        mejmov7= settings.getInt(xcplayer+"Records7_mejmov",defrec2);
        pertmp7= settings.getInt(xcplayer+"Records7_pertmp",defrec2);
        permov7= settings.getInt(xcplayer+"Records7_permov",defrec2);
        totpto= settings.getLong(xcplayer+"Records_totpto",defrec);
        // Id that Connected saved the last time it found a player. The comparisons below tell
        // whether xcplayer is that same player.
        String currplayer= settings.getString("cplayer","");
        // Pending values are loaded only for the empty prefix, or for a player other than the
        // saved one when one was saved. Loading the saved player's own prefix, or any player while
        // none is saved, keeps the pending values already in memory, so pending amounts from the
        // local profile carry over to that player.
        if (xcplayer.equals("")||(!xcplayer.equals(currplayer)&&!currplayer.equals(""))) {
            // A missing pending count defaults to the total just loaded. For example, with no
            // RecordsP_Npartidas key and npar 12, pnpar becomes 12, so a profile without pending
            // keys has its whole total pending.
            pnpar= settings.getInt(xcplayer+"RecordsP_Npartidas",npar);
            ppargan= settings.getInt(xcplayer+"RecordsP_Pganadas",pargan);
            pparper= settings.getInt(xcplayer+"RecordsP_Pperdidas",parper);
            pmejtmp= settings.getInt(xcplayer+"RecordsP_mejtmp",mejtmp);
            pmejmov= settings.getInt(xcplayer+"RecordsP_mejmov",mejmov);
            ppertmp= settings.getInt(xcplayer+"RecordsP_pertmp",pertmp);
            ppermov= settings.getInt(xcplayer+"RecordsP_permov",permov);
            pnpar6= settings.getInt(xcplayer+"Records6P_Npartidas",npar6);
            ppargan6= settings.getInt(xcplayer+"Records6P_Pganadas",pargan6);
            pparper6= settings.getInt(xcplayer+"Records6P_Pperdidas",parper6);
            pmejtmp6= settings.getInt(xcplayer+"Records6P_mejtmp",mejtmp6);
            pmejmov6= settings.getInt(xcplayer+"Records6P_mejmov",mejmov6);
            ppertmp6= settings.getInt(xcplayer+"Records6P_pertmp",pertmp6);
            ppermov6= settings.getInt(xcplayer+"Records6P_permov",permov6);
            pnpar7= settings.getInt(xcplayer+"Records7P_Npartidas",npar7);
            ppargan7= settings.getInt(xcplayer+"Records7P_Pganadas",pargan7);
            pparper7= settings.getInt(xcplayer+"Records7P_Pperdidas",parper7);
            pmejtmp7= settings.getInt(xcplayer+"Records7P_mejtmp",mejtmp7);
            pmejmov7= settings.getInt(xcplayer+"Records7P_mejmov",mejmov7);
            // ppertmp7 and ppermov7 default to defrec2 instead of to the loaded totals.
            ppertmp7= settings.getInt(xcplayer+"Records7P_pertmp",defrec2);
            ppermov7= settings.getInt(xcplayer+"Records7P_permov",defrec2);
            ptotpto= settings.getLong(xcplayer+"RecordsP_totpto",totpto);
            // Server-pending values default to 0 for counts and points and -1 for times and moves.
            // With those values actpendSQL merges nothing.
            spnpar= settings.getInt(xcplayer+"RecordsS_Npartidas",defrec);
            sppargan= settings.getInt(xcplayer+"RecordsS_Pganadas",defrec);
            spparper= settings.getInt(xcplayer+"RecordsS_Pperdidas",defrec);
            spmejtmp= settings.getInt(xcplayer+"RecordsS_mejtmp",defrec2);
            spmejmov= settings.getInt(xcplayer+"RecordsS_mejmov",defrec2);
            sppertmp= settings.getInt(xcplayer+"RecordsS_pertmp",defrec2);
            sppermov= settings.getInt(xcplayer+"RecordsS_permov",defrec2);
            spnpar6= settings.getInt(xcplayer+"Records6S_Npartidas",defrec);
            sppargan6= settings.getInt(xcplayer+"Records6S_Pganadas",defrec);
            spparper6= settings.getInt(xcplayer+"Records6S_Pperdidas",defrec);
            spmejtmp6= settings.getInt(xcplayer+"Records6S_mejtmp",defrec2);
            spmejmov6= settings.getInt(xcplayer+"Records6S_mejmov",defrec2);
            sppertmp6= settings.getInt(xcplayer+"Records6S_pertmp",defrec2);
            sppermov6= settings.getInt(xcplayer+"Records6S_permov",defrec2);
            spnpar7= settings.getInt(xcplayer+"Records7S_Npartidas",defrec);
            sppargan7= settings.getInt(xcplayer+"Records7S_Pganadas",defrec);
            spparper7= settings.getInt(xcplayer+"Records7S_Pperdidas",defrec);
            spmejtmp7= settings.getInt(xcplayer+"Records7S_mejtmp",defrec2);
            spmejmov7= settings.getInt(xcplayer+"Records7S_mejmov",defrec2);
            sppertmp7= settings.getInt(xcplayer+"Records7S_pertmp",defrec2);
            sppermov7= settings.getInt(xcplayer+"Records7S_permov",defrec2);
            sptotpto= settings.getLong(xcplayer+"RecordsS_totpto",defrec);
        }
        // Changing to a player other than the saved one before the chain finishes runs
        // actualizacpu at once. That resets reintentos and acts on initcpu as it stands. Passing
        // actlocal false skips this call.
        if ((!xcplayer.equals(""))&&(!xcplayer.equals(currplayer))) {
            if ((initcpu!=numrec)&&actlocal) {
                actualizacpu();
                Depuracion("act_carga",false);
            }
        }
    }

    /**
     * Only checks for a cached account, not its scopes. Connected checks the scopes separately,
     * and signInSilently runs only when they are missing.
     */
    protected boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    /**
     * Runs after sign-in from onCreate, onResume and the silent sign-in callback. On a fresh start
     * (initcpu 0) it loads the local profile and computes the pending sums, and once the player is
     * known the callback loads that player's records and starts getSQL. When a chain is already
     * under way it resumes it through recactl.
     */
    public void Connected() {
        SharedPreferences settings = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
        // The empty-prefix profile is the baseline before the player's own records arrive in the
        // callback below.
        if(initcpu==0) cargarecords(settings,"",true);
        conectado = true;
        GamesClient gamesClient = Games.getGamesClient(this,GoogleSignIn.getLastSignedInAccount(this));
        // Play Games popups such as achievement unlocks are attached to the activity's content
        // view and shown at the top centre.
        gamesClient.setViewForPopups(findViewById(android.R.id.content));
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The ids are cleared so no request uses the previous player until the callback sets the
        // new one. sqldat is cleared so the server is asked again for this player.
        cplayer="";
        cplayer2="";
        cplayern="";
        sqldat=false;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // getCurrentPlayer is requested only when the cached account holds every scope in
        // signInOptions. Without them the ids stay empty and getSQL is not started.
        if (GoogleSignIn.hasPermissions(
                account,
                signInOptions.getScopeArray())) {
            // Ya conectado: se obtiene el jugador actual
            Games.getPlayersClient(this, account).getCurrentPlayer().addOnSuccessListener(
                    new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            cplayer=player.getPlayerId();
                            cplayern=player.getDisplayName();
                            Depuracion("cplayer:"+initcpu,false);
                            // Records are reloaded and the server queried only at the start (0) or
                            // after completion (numrec). In the middle of a chain the values in
                            // memory are kept so the running steps are not disturbed.
                            if ((initcpu==0)||(initcpu==numrec)) {
                                cargarecords(settings,cplayer,true);
                                SharedPreferences.Editor editor = settings.edit();
                                // The id is saved after cargarecords, so that call still compared
                                // xcplayer against the previous player's id.
                                editor.putString("cplayer",cplayer);
                                editor.commit();
                                // getSQL runs off the main thread. With a valid reply it sets
                                // initcpu to numrec; without one, and with initcpu still 0, its
                                // onPostExecute starts the chain at lPJ.
                                new getSQL(recordutilsPE.this).execute(cplayer);
                            }
                        }
                    });
        }
        // A fresh start resets leido to -1, meaning no board has been read yet. The chain itself
        // is started by getSQL, not here.
        if (initcpu==0) {
            initonl=0;
            leido=-1;
            // pparcpu is the pending sum for the unsuffixed mode. For example, pnpar 0, ppargan 2
            // and pparper 1 give 3; pnpar 4 with the same values gives 7. Steps 0 to 2 submit only
            // while this is positive.
            if (pnpar>0) {
                pparcpu = pnpar + ppargan + pparper;
            } else {
                pparcpu = ppargan + pparper;
            }
            if (pnpar6>0) {
                pparcpu6 = pnpar6 + ppargan6 + pparper6;
            } else {
                pparcpu6 = ppargan6 + pparper6;
            }
            if (pnpar7>0) {
                pparcpu7 = pnpar7 + ppargan7 + pparper7;
            } else {
                pparcpu7 = ppargan7 + pparper7;
            }
            reintentos=0;
            Depuracion("CONECTADO",false);
        } else {
            // With a chain already started, for example after returning from the background,
            // recactl reloads the board for the current step through the centred-list loader.
            recactl();
        }
    }

    /**
     * Loader for step 0: requests the played-matches board centred on the player, one row,
     * all-time, in the shared collection, with forceReload true so cached data is not used.
     * processResultPJ ignores the result unless initcpu is still 0.
     */
    private void lPJ() { /* Get the leaderboard and manage errors */
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_played_matches_PE), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> result) {
                processResultPJ(result,null,true,false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // This path does not count an attempt. The collection stays public for every later
                // centred load in this and later steps, because the field is static.
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    // Sin amigos: se pasa a la colección pública
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPJ();
                    }
                } else {
                    // Every other failure counts an attempt. With maxreint 3, the first and second
                    // failures call lPJ again. The third goes to tim, unless its message starts
                    // with 26504 and npar is still defrec; then the step completes without a
                    // score.
                    reintentos++;
                    if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos == maxreint)) {
                        Depuracion("no_data:" + isSignedIn(), false);
                        if (isSignedIn() && npar == defrec) {
                            // With both flags false, processResultPJ reads nothing, keeps anpar at
                            // 0 and still advances to step 1.
                            processResultPJ(null, null, false, false);
                        }
                    } else {
                        if (isSignedIn() && (reintentos < maxreint)) {
                            lPJ();
                        } else {
                            tim();
                        }
                    }
                }
            }
        });
    }

    /**
     * Single-player load for step 0: only the current player's own all-time played-matches score,
     * on the public collection. recact and a foreign first row in processResultPJ use it. A null
     * result or a failure counts an attempt and retries until maxreint, then hands over to tim.
     */
    private void iPJ() { /* Get the leaderboard and manage errors */
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches_PE), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> result) {
                if (result!=null) {
                    processResultPJ(null,result,false,true);
                } else {
                    reintentos++;
                    if (isSignedIn() && (reintentos < maxreint)) {
                        iPJ();
                    } else {
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                    reintentos++;
                    if (isSignedIn() && (reintentos < maxreint)) {
                        iPJ();
                    } else {
                        tim();
                    }
                }
            });
    }
    /**
     * Played count found on the board at step 0, raised to npar after a submit. At minrec,
     * actualizacpu subtracts it from won plus lost to rebuild pnpar. anpar6 and anpar7 do the same
     * for the other modes.
     */
    static int anpar = 0;
    /**
     * Attempts in the current step. It is per instance, unlike the static counters. actualizacpu
     * resets it after every step and MyTimerTask3 resets it before a timed retry, so each step
     * gets its own maxreint attempts.
     */
    int reintentos = 0;
    /**
     * Pending sum for the unsuffixed mode, set in Connected. Steps 0, 1 and 2 submit their counts
     * only while it is above 0.
     */
    static long pparcpu = 0;
    /**
     * Played games not yet on the board. Step 0 adds it to the board value to form npar and clears
     * it after submitting. actualizacpu can rebuild it at minrec.
     */
    static int pnpar = 0;
    static int npar = 0;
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
    /**
     * The pp-prefixed counts are pending won and lost games. Steps 1, 2, 4, 5, 7 and 8 add them to
     * the board value and clear them after submitting.
     */
    static int ppargan = 0;
    static int pparper = 0;
    static int pparper6 = 0;
    static int ppargan6 = 0;
    static int pparper7 = 0;
    static int ppargan7 = 0;
    /**
     * The sp-prefixed fields hold amounts not yet on the server. actpendSQL merges them into the
     * totals that getSQL loads, and a server answer of "1" in guardSQL or actSQL resets them.
     */
    static int spparper7 = 0;
    static int sppargan7 = 0;
    static int spnpar7 = 0;
    static int spparper6 = 0;
    static int sppargan6 = 0;
    static int spnpar6 = 0;
    static int sppargan = 0;
    static int spparper = 0;
    static int spnpar = 0;
    /**
     * Time and move fields use defrec2 (-1) as "none". The mej fields keep minima (best) and the
     * per fields keep maxima (worst), as the merges in actpendSQL and the step methods show.
     */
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
    /**
     * Pending points. Step 9 adds it to the board value, submits, and clears it.
     */
    static long ptotpto = 0;
    static long sptotpto = 0;
    static long totpto = 0;

    /**
     * Runs after every step, after server loads, and from cargarecords. Resetting reintentos first
     * gives each step its own maxreint attempts. Between steps it does nothing more. Its real work
     * happens at numrec without server data, and at minrec when step 0 read the board.
     */
    public void actualizacpu(){
        reintentos=0;

        Depuracion("act:" + recordutilsPE.initcpu + " " + npar + " " + recordutilsPE.leido,false);

        // Reached when step 21 has just incremented initcpu to numrec, or on a later call at
        // numrec, as long as no server data was loaded.
        if(recordutilsPE.initcpu == numrec && !sqldat)
        {
            // leido above 0 means the first successful read came at a later step, so the earlier
            // steps ran without a board value. The chain restarts from step 0 with leido 0, which
            // makes every step take its read branch. For example, a first read at step 4 gives
            // leido 4 and one full rerun.
            if(recordutilsPE.leido > 0)
            {
                recordutilsPE.initcpu=0;
                initonl = 0;
                reintentos=0;
                recordutilsPE.leido = 0;
                try
                {
                    // Only lPJ can throw a SecurityException here. The exception is thrown
                    // synchronously when the leaderboard client is created, so it lands in this
                    // catch and not in a listener.
                    lPJ();
                }
                catch (SecurityException E){
                    desconectabotones();
                }
            }
            else
            {
                // leido 0 means step 0 had a board value. Leftover pending amounts are submitted,
                // and the records are saved and, when signed in, sent to the server.
                if(recordutilsPE.leido==0)
                {
                    actpend();
                    guardrecords(true);
                }
                else
                {
                    // leido -1 means no board was ever read, so the player's saved records are
                    // loaded again. Passing false stops cargarecords from calling back into this
                    // method.
                    if(recordutilsPE.leido == -1)
                    {
                        SharedPreferences recinfo = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
                        cargarecords(recinfo, cplayer,false);
                    }
                }
            }
        }
        else {
            // Runs once per chain, right after step 9 sets initcpu to 10, and only when step 0
            // read the board. The pending played count becomes won plus lost minus the board's
            // played count. For example, pargan 30, parper 20 and anpar 45 give pnpar 5 and npar
            // 50. Modes 6 and 7 follow the same rule.
            if (recordutilsPE.initcpu == minrec && recordutilsPE.leido == 0) {
                recordutilsPE.pnpar = recordutilsPE.pargan + recordutilsPE.parper - anpar;
                recordutilsPE.npar = recordutilsPE.pargan + recordutilsPE.parper;

                recordutilsPE.pnpar6 = recordutilsPE.pargan6 + recordutilsPE.parper6 - anpar6;
                recordutilsPE.npar6 = recordutilsPE.pargan6 + recordutilsPE.parper6;

                recordutilsPE.pnpar7 = recordutilsPE.pargan7 + recordutilsPE.parper7 - anpar7;
                recordutilsPE.npar7 = recordutilsPE.pargan7 + recordutilsPE.parper7;

                // Integer division: with npar 200, more than 50 wins are needed, so 51 unlocks and
                // 50 does not. The mode 6 check needs more than half, so 101 of 200.
                if(recordutilsPE.npar >= 200 && recordutilsPE.pargan > recordutilsPE.npar/4 && isSignedIn())
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_25_7_rows_pyramid_matches_PE));
                if(recordutilsPE.npar6 >= 200 && recordutilsPE.pargan6 > recordutilsPE.npar6/2 && isSignedIn())
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_50_6_rows__6_cards_pyramid_matches_PE));
                if(recordutilsPE.npar7 >= 200 && recordutilsPE.pargan7 > recordutilsPE.npar7/4 && isSignedIn())
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_25_7_rows__7_cards_pyramid_matches_PE));
                // The step-based wins achievement receives the wins of all three modes added
                // together. For example, 10, 20 and 30 give 60 steps.
                if(recordutilsPE.pargan6 + recordutilsPE.pargan7 + recordutilsPE.pargan > 0 && isSignedIn())
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_win_500_matches_PE),recordutilsPE.pargan6 + recordutilsPE.pargan7 + recordutilsPE.pargan);

                // actpend sends the rebuilt pending counts. guardrecords(false) then saves locally
                // without contacting the server.
                actpend();
                guardrecords(false);
            }
        }
    }

    /**
     * Submits each pending value to its board and clears it, but only while signed in; signed out,
     * the values stay for a later call. Count boards receive the total (npar, pargan, ...) when
     * the pending count is positive. Time and move boards receive the pending value itself when it
     * is not defrec2.
     */
    protected void actpend(){
        if(isSignedIn()) {
            if (recordutilsPE.pnpar > 0) {
                // submitScore returns nothing, so the pending field is cleared without waiting to
                // learn whether the submit reached the service.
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
            // Points follow the count rule: totpto is sent when ptotpto is positive.
            if (recordutilsPE.ptotpto > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_total_points_PE), recordutilsPE.totpto);
                recordutilsPE.ptotpto=0;
            }

            // From here on, the pending field itself is sent, because best and worst values are
            // single results, not counts to add up.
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
     * Called from getSQL's background thread right after the server totals are loaded. Counts and
     * points add up. Best times and moves take the smaller value or replace -1, and worst ones
     * take the larger. If anything changed, actSQL sends the merged totals; the sp fields are
     * reset only when that call answers "1".
     */
    protected void actpendSQL(){
        boolean updated=false;

        // A zero or negative server-pending count is skipped, so the defaults add nothing.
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

        // For example, server mejtmp6 42 and spmejtmp6 35 give 35. A server value of -1 is taken
        // over by any pending time.
        if(recordutilsPE.spmejtmp6!=defrec2) {
            if ((recordutilsPE.spmejtmp6 < recordutilsPE.mejtmp6) || recordutilsPE.mejtmp6 == defrec2){
                recordutilsPE.mejtmp6 = recordutilsPE.spmejtmp6;
                updated=true;
            }
        }
        if(recordutilsPE.sppertmp6!=defrec2) {
            // No -1 test is needed on the worst total: any real time or move count is above -1, so
            // the pending value wins whenever the total is unset.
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

        // Points add like counts. For example, totpto 1200 and sptotpto 300 give 1500.
        if (recordutilsPE.sptotpto > 0) {
            recordutilsPE.totpto+=recordutilsPE.sptotpto;
            updated=true;
        }

        // Without changes no request is made, and the sp fields keep whatever values they have.
        if(updated)
            new actSQL().execute(cplayer);
    }

    /**
     * Loader for step 1, the won-matches board. It uses the same centred request and failure
     * handling as lPJ. Its no-data path applies only while pargan is still defrec. processResultPG
     * acts only at initcpu 1.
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
                        // This path does not count an attempt. The public collection stays set for
                        // every later centred load.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:" + recordutilsPE.initcpu,false);
                            recordutilsPE.collection = LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                lPG();
                            }
                        } else {
                            // The attempt is counted before the 26504 test, so the no-data path
                            // runs on the third failure with maxreint 3, never earlier.
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == recordutilsPE.maxreint) {
                                Depuracion("no_data:" + isSignedIn(),false);
                                if (isSignedIn() && recordutilsPE.pargan == defrec) {
                                    processResultPG(null, null, false, false);
                                }
                            } else {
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
     * Single-player load for step 1. recact and a foreign first row in processResultPG use it. A
     * null result counts as a failed attempt, like an exception.
     */
    private void iPG() {

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE),LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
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
     * This handles the played-matches result from either the list loader (fromList) or the
     * single-score loader (fromPlayer). It only acts while initcpu is 0, which is the first stage of
     * the read sequence.
     */
    private void processResultPJ(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        // Any SecurityException from the calls below skips the rest of the step, including the
        // release at the end, and signs the player out.
        try {
            if (recordutilsPE.initcpu == 0) {
                // A missing list result is retried through whichever loader the fromPlayer flag names.
                if(scores==null && fromList) {
                    if(fromPlayer) {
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
                    // anpar restarts at 0, so a board with no row for the player counts as 0
                    // played.
                    anpar = 0;
                    if(fromList) {
                        // An empty list leaves anpar at 0 and leido unchanged.
                        if (scores.get().getScores().getCount() > 0) {
                            // The first row of a centred list may belong to someone else. In that
                            // case iPJ reads the player's own score, and initcpu is not advanced,
                            // so this same step handles that answer.
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                anpar = (int) scores.get().getScores().get(0).getRawScore();
                                // leido keeps the first step that produced a real board value.
                                // Here that step is 0.
                                if(leido == -1)
                                    leido = recordutilsPE.initcpu;
                            } else {
                                if (isSignedIn()) {
                                    iPJ();
                                }
                                scores.get().release();
                                return;
                            }
                        }
                    }
                    else
                    {
                        if(fromPlayer) {
                            // A null inner score means the player has no entry. anpar stays 0, but
                            // the answer still counts as a read.
                            if(playerScore.get()!=null)
                                anpar = (int) playerScore.get().getRawScore();
                            if(leido == -1)
                                leido = recordutilsPE.initcpu;
                        }
                    }
                    // For example, board 40 and pending 3 give npar 43. The unsuffixed npar loaded
                    // earlier is replaced, not added to.
                    recordutilsPE.npar = anpar + recordutilsPE.pnpar;
                    // The submit needs something pending (pparcpu above 0), a sign-in, and either
                    // a real read or a board value of 0 (npar equal to pnpar). Without a read and
                    // with a nonzero board value, nothing is sent.
                    if (recordutilsPE.pparcpu > 0 && (leido != -1 || recordutilsPE.npar == recordutilsPE.pnpar) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches_PE), recordutilsPE.npar);
                        // anpar keeps the highest played count known for the board. actualizacpu
                        // subtracts it at minrec.
                        if(recordutilsPE.npar > anpar)
                            anpar=recordutilsPE.npar;
                        if (recordutilsPE.pnpar > 0) {
                            recordutilsPE.pnpar = 0;
                            // Clearing pnpar is saved at once, so a restart does not add the same
                            // games again.
                            guardrecords(false);
                        }
                    }
                    // Advancing initcpu before the next load means a late callback for step 0
                    // fails the guard and is ignored.
                    recordutilsPE.initcpu++;
                    // Between steps actualizacpu only resets reintentos, giving step 1 a fresh
                    // count of attempts.
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG();
                    }
                }
            }
            // the retry path above may arrive here without data
            if(fromList && scores != null)
                scores.get().release();
        }
        catch(SecurityException E){
            desconectabotones();
        }
    }
    /**
     * Schedules one delayed retry of the current step once the quick attempts are used up. A
     * pending timer makes the call a no-op, so several failing callbacks lead to a single timer.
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
            // The period equals the delay, but MyTimerTask3 cancels the timer during its first
            // run, so only one firing does any work.
            timer3.schedule(myTimerTask3, delay, delay);
        }else {
            Depuracion("timer3_nonull",false);
        }
    }
    /**
     * Loader for step 2, the lost-matches board. It uses the same centred request and failure
     * handling as lPJ. Its no-data path applies only while parper is still defrec.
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
                            // On the third counted failure, a 26504 message sends the step on
                            // without data, provided parper was never set. Any other third failure
                            // goes to tim.
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                Depuracion("no_data:"+isSignedIn(),false);
                                if(isSignedIn() && parper==defrec){
                                    processResultPP(null,null,false, false);
                                }
                            }else {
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
     * Single-player load for step 2. processResultPP calls it when the first centred row is not
     * this player, and recact calls it after a timer.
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
    private void processResultPG(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores,
                                            AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer){
        // Step 1 handles only the won-matches board. A result that arrives at any other initcpu
        // value falls through to the release at the end.
        try {
            if (initcpu == 1) {
                // This branch is reached only when a list load returned null. fromPlayer picks the
                // loader used for the retry.
                if (scores == null && fromList) {
                    if (fromPlayer) {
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
                    // parg keeps the local total so it can be restored if the first row belongs to
                    // someone else.
                    int parg = pargan;
                    // After a read, the total is rebuilt from the pending count plus the board.
                    // Before any read, the local total stays unless a board value arrives.
                    if(leido!=-1)pargan = ppargan;
                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                pargan = parg;
                                if(isSignedIn())iPG();
                                scores.get().release();
                                return;
                            } else {
                                // For example, ppargan 2 and board 18 give pargan 20.
                                pargan = (int) (ppargan + scores.get().getScores().get(0).getRawScore());
                                if(leido==-1)leido=initcpu;
                            }
                        }
                    }else{
                        if (fromPlayer){
                            if (playerScore.get() != null) {
                                pargan = (int) (ppargan + playerScore.get().getRawScore());
                            }
                            if(leido==-1)leido=initcpu;
                        }
                    }
                    // Without a read, the submit happens only when the total equals the pending
                    // count, for example pargan 0 and ppargan 0; with pparcpu above 0 that means
                    // pending played or lost games.
                    if (pparcpu > 0 && (leido!=-1 || pargan==ppargan)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE), pargan);
                            // guardrecords runs only when there was a pending count to clear. A
                            // submit with ppargan already 0 saves nothing.
                            if(ppargan>0){ppargan=0;guardrecords(false);}
                        }
                    }

                    initcpu++;
                    actualizacpu();
                    // Step 2 starts with the lost-matches list.
                    if(isSignedIn())lPP();
                }
            }
            if (fromList && scores != null) {
                scores.get().release();
            }
        }catch (SecurityException e){desconectabotones();}
    }
    /**
     * Loader for step 10, the best-time board of the unsuffixed mode. It uses the same centred
     * request and failure handling as lPJ. Its no-data path applies only while mejtmp is still
     * defrec2 (-1), meaning no best time was ever recorded.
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
                            // This path does not count an attempt. The public collection stays set
                            // for the rest of the chain.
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
     * Single-player load for step 10. processResultMejTmp calls it on a foreign first row, and
     * recact calls it after a timer.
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
    private void processResultPP(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores,
                                           AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer){
        // Step 2: lost matches of the unsuffixed mode, merged with pparper the same way step 1
        // merges wins.
        try {
            if (initcpu == 2) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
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
                    // old_parper is restored if the centred list starts with another player.
                    int old_parper = parper;
                    if(leido!=-1)parper = pparper;
                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                parper = old_parper;
                                if(isSignedIn())iPP();
                                scores.get().release();
                                return;
                            } else {
                                // For example, pparper 1 and board 9 give parper 10.
                                parper = (int) (pparper + scores.get().getScores().get(0).getRawScore());
                                if(leido==-1)leido=initcpu;
                            }
                        }
                    }else{
                        if (fromPlayer){
                            if (playerScore.get() != null) {
                                parper = (int) (pparper + playerScore.get().getRawScore());
                            }
                            if(leido==-1)leido=initcpu;
                        }
                    }
                    // pparcpu covers played, won and lost together, so a pending won or played
                    // count also allows this submit.
                    if (pparcpu > 0 && (leido!=-1 || parper==pparper)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE), parper);
                            if(pparper>0){pparper=0;guardrecords(false);}
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    // The chain moves to mode 6 with step 3.
                    if(isSignedIn())lPJ6();
                }
            }
            if (fromList && scores != null) {
                scores.get().release();
            }
        }catch (SecurityException e){desconectabotones();}
    }
    /**
     * Loader for step 11, the worst-time board. It uses the same centred request and failure
     * handling as lPJ. Its no-data path applies only while pertmp is still -1.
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
     * Single-player load for step 11. processResultPerTmp calls it on a foreign first row, and
     * recact calls it after a timer.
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
    private void processResultMejTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores,
                                           AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer){
        // Step 10: best time of the unsuffixed mode. Times keep the smallest value, and -1 means
        // none.
        try {
            if (initcpu == 10) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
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
                    // old_mejtmp keeps the local best time to restore if the first row belongs to
                    // another player.
                    int old_mejtmp = mejtmp;
                    // After a read the merge starts from the pending time, not from the local
                    // total.
                    if(leido!=-1)mejtmp = pmejtmp;
                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejtmp = old_mejtmp;
                                if(isSignedIn())iMejTmp();
                                scores.get().release();
                                return;
                            } else {
                                int tiempo = (int) (scores.get().getScores().get(0).getRawScore());
                                // The board time is used only when it beats the pending time or
                                // nothing is pending. For example, pending 50 and board 40 give
                                // 40. After a read, pending 35 and board 40 keep 35.
                                if (tiempo < pmejtmp || pmejtmp==defrec2)mejtmp = tiempo;
                                if(leido==-1)leido=initcpu;
                            }
                        }
                    }else{
                        if (fromPlayer){
                            if (playerScore.get() != null) {
                                int tiempo = (int) (playerScore.get().getRawScore());
                                if (tiempo < pmejtmp || pmejtmp==defrec2)mejtmp = tiempo;
                            }
                            if(leido==-1)leido=initcpu;
                        }
                    }
                    // The achievements use the merged best time and only after a read. A time of
                    // 25 unlocks all three, and 50 only the 60-second one.
                    if(leido!=-1){
                        if(mejtmp<=30 && mejtmp!=defrec2 && isSignedIn()){Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));}
                        if(mejtmp<=45 && mejtmp!=defrec2 && isSignedIn()){Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));}
                        if(mejtmp<=60 && mejtmp!=defrec2 && isSignedIn()){Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));}
                    }
                    // The pending best time is submitted, not the merged value, and then cleared
                    // to defrec2. Without a read it is sent only when it equals the local best.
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
                    // Step 11 loads the worst-time list next.
                    if(isSignedIn())lPerTmp();
                }
            }
            if (fromList && scores != null) {
                scores.get().release();
            }
        }catch (SecurityException e){desconectabotones();}
    }
    /**
     * Handles a SecurityException from a Play Games call: the player is signed out if still signed
     * in. The step is not advanced, so after the next sign-in, Connected resumes the chain at the
     * same step through recactl.
     */
    protected void desconectabotones(){
        if(isSignedIn()) {
            signOut();
        }
    }
    /**
     * Signs out through a client built with the default games options. The completion listener is
     * empty, so nothing waits for the result.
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
     * Loader for step 13, the most-movements board. It uses the same centred request and failure
     * handling as lPJ. Its no-data path applies only while permov is still -1.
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
                            // On the third failure, a 26504 message with permov never set runs the
                            // step without data. The step then submits ppermov if one is pending
                            // and moves on to mode 6 best time.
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
     * Single-player load for step 13, used after a foreign first row or a timer.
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

    private void processResultMejMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        // Step 12: fewest moves of the unsuffixed mode. It merges like the best-time step, keeping
        // the smaller value.
        try {
            if (initcpu == 12) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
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
                    // old_mejmov is restored if the list's first row is another player.
                    int old_mejmov = recordutilsPE.mejmov;
                    if (leido!=-1){
                        recordutilsPE.mejmov=recordutilsPE.pmejmov;
                    }
                    if (fromList) {
                        //Si hay récord en la lista
                        if (scores.get().getScores().getCount() > 0) {
                            //Segunda comprobación, ahora con el valor recibido
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                recordutilsPE.mejmov = old_mejmov; //se restaura el valor antiguo
                                if (isSignedIn()) {
                                    iMejMov();
                                }
                                scores.get().release();
                                return;
                            }
                            // The comparison is with the pending value, not the local total. For
                            // example, pmejmov -1 lets any board value through; pmejmov 28 with
                            // board 31 keeps 28 after a read.
                            if ((int) scores.get().getScores().get(0).getRawScore() < recordutilsPE.pmejmov || recordutilsPE.pmejmov == defrec2) {
                                recordutilsPE.mejmov = (int) scores.get().getScores().get(0).getRawScore();
                            }
                            if (recordutilsPE.leido == -1) {
                                recordutilsPE.leido = recordutilsPE.initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        //Si hay récord en la lista
                        if (playerScore.get() != null) {
                            if ((int) playerScore.get().getRawScore() < recordutilsPE.pmejmov || recordutilsPE.pmejmov == defrec2) {
                                recordutilsPE.mejmov = (int) playerScore.get().getRawScore();
                            }
                        }
                        if (recordutilsPE.leido == -1) {
                            recordutilsPE.leido = recordutilsPE.initcpu;
                        }
                    }
                    // With a merged best of 35 moves, the 40 and 50 achievements unlock but not
                    // the 30 one.
                    if (leido!=-1){
                        if (mejmov<=30 && mejmov!=defrec2 && isSignedIn()) {Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));}
                        if (mejmov<=40 && mejmov!=defrec2 && isSignedIn()) {Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));}
                        if (mejmov<=50 && mejmov!=defrec2 && isSignedIn()) {Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));}
                    }

                    //Mejor movimiento promedio (sacado del movimiento promedio final)
                    if (pmejmov!=defrec2&&(leido!=-1 || mejmov==pmejmov) && isSignedIn()){
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements_PE),  pmejmov);
                        pmejmov=defrec2; //lo dejamos listo para salvar si fuera preciso en cuanto leamos
                        guardrecords(false);
                    }
                    // Advancing here makes any late step-12 callback fall outside the guard.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()){
                        lPerMov();
                    }
                }
            }
            // Only the player-centred load (fromList) returns a buffer that needs releasing; it is
            // released whatever branch ran, and the early return above releases it too.
            if (fromList && scores != null) {scores.get().release();}
        }catch(SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loader for step 4, the mode 6 won-matches board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while pargan6 is still defrec.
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
                        // The first two counted failures retry the list. A third, non-26504
                        // failure schedules the timer.
                        if (isSignedIn() && reintentos<maxreint){ lPG6(); } else { tim(); }
                    }
                }
            }
        });
    }

    /**
     * Single-player load for step 4. processResultPG6 calls it on a foreign first row, and recact
     * calls it after a timer.
     */
    private void iPG6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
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
     * Step 3: played matches of mode 6, built from the board's played count plus pnpar6, like step
     * 0. It submits only while pparcpu6 is positive and then moves to step 4.
     */
    private void processResultPJ6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try {
            if (initcpu == 3) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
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
                    // anpar6 restarts at 0 so a board without this player counts as 0 played.
                    anpar6 = 0;

                    if (fromList) {
                        //Si hay récord en la lista
                        if (scores.get().getScores().getCount() > 0) {
                            //Segunda comprobación, ahora con el valor recibido
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                // A foreign first row hands the step to iPJ6 without advancing
                                // initcpu; that answer comes back to this method at step 3.
                                if (isSignedIn()) {
                                    iPJ6();
                                }
                                scores.get().release();
                                return;
                            }
                            anpar6 = (int) scores.get().getScores().get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null) {
                            anpar6 = (int) playerScore.get().getRawScore();
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // For example, board 12 and pnpar6 2 give npar6 14.
                    npar6 = anpar6 + pnpar6;
                    if (pparcpu6 > 0 && (leido != -1 || npar6 == pnpar6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches_PE), npar6);
                        // anpar6 keeps the highest played count known for the board. actualizacpu
                        // uses it at minrec to rebuild pnpar6.
                        if (npar6 > anpar6) {
                            anpar6 = npar6;
                        }
                        if (pnpar6>0){
                            pnpar6=0;
                            guardrecords(false);
                        }
                    }
                    // Step 4 starts with the mode 6 won-matches list.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG6();
                    }
                }
            }
            if (fromList && scores != null) {
                scores.get().release();
            }
        }catch(SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loader for step 5, the mode 6 lost-matches board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while parper6 is still defrec.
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
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()){lPP6();}
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion("no_data:"+isSignedIn(),false);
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
     * Single-player load for step 5, used after a foreign first row or a timer.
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

    private void processResultPG6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try {
            // Step 4: mode 6 wins, merged with ppargan6 as step 1 merges the unsuffixed wins.
            if (initcpu == 4) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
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
                    // old_pargan6 is the local total, restored when the first row belongs to
                    // another player.
                    int old_pargan6 = pargan6;
                    if (leido != -1) {
                        pargan6 = ppargan6;
                    }
                    if (fromList) {
                        //Si hay récord en la lista
                        if (scores.get().getScores().getCount() > 0) {
                            //Segunda comprobación, ahora con el valor recibido
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                pargan6 = old_pargan6; //se restaura el valor antiguo
                                if (isSignedIn()) {
                                    iPG6();
                                }
                                scores.get().release();
                                return;
                            }
                            // For example, ppargan6 1 and board 7 give pargan6 8.
                            pargan6 = (int) (ppargan6 + scores.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null) {
                            pargan6 = (int) (ppargan6 + playerScore.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // pparcpu6 gates all three mode 6 count steps. Without a read, the submit
                    // needs pargan6 equal to ppargan6.
                    if (pparcpu6 > 0 && (leido != -1 || pargan6 == ppargan6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE), pargan6);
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
            if (fromList && scores != null) {
                scores.get().release();
            }
        }catch(SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loader for step 14, the mode 6 best-time board. It uses the same centred request and failure
     * handling as lPJ. Its no-data path applies only while mejtmp6 is still -1.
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
     * Single-player load for step 14, used after a foreign first row or a timer.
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

    private void processResultPP6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try {
            // Step 5: mode 6 losses. After the submit, the chain moves on to mode 7 with step 6.
            if (initcpu == 5) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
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
                    // old_parper6 is restored if the centred list starts with another player.
                    int old_parper6 = parper6;
                    if (leido != -1) {
                        parper6 = pparper6;
                    }
                    if (fromList) {
                        //Si hay récord en la lista
                        if (scores.get().getScores().getCount() > 0) {
                            //Segunda comprobación, ahora con el valor recibido
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                parper6 = old_parper6; //se restaura el valor antiguo
                                if (isSignedIn()) {
                                    iPP6();
                                }
                                scores.get().release();
                                return;
                            }
                            // For example, pparper6 3 and board 10 give parper6 13.
                            parper6 = (int) (pparper6 + scores.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null) {
                            parper6 = (int) (pparper6 + playerScore.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    if (pparcpu6 > 0 && (leido != -1 || parper6 == pparper6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE), parper6);
                        if (pparper6 > 0) {
                            pparper6 = 0;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        // Mode 7 played matches come next.
                        lPJ7();
                    }
                }
            }
            if (fromList && scores != null) {
                scores.get().release();
            }
        }catch(SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loader for step 15, the mode 6 worst-time board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while pertmp6 is still -1.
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

    /**
     * Single-player load for step 15, used after a foreign first row or a timer.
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
                        iPerTmp6();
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

    /**
     * Loader for step 7, the mode 7 won-matches board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while pargan7 is still defrec.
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
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPG7();
                    }
                }else {
                    // Counting the attempt first means the 26504 test can pass only on the failure
                    // that brings reintentos to maxreint.
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                        // Leadeboard with no data
                        Depuracion("no_data:" + isSignedIn(), false);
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

    /**
     * Single-player load for step 7. processResultPG7 calls it on a foreign first row, and recact
     * calls it after a timer.
     */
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
     * 6, so late or duplicate callbacks from earlier steps are ignored. fromList marks a
     * centered-list result and fromPlayer marks a single-entry result.
     */
    private void processResultPJ7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try {
            if (initcpu == 6) {
                // A null centered list is only expected from the fromList path. Each retry uses the
                // loader that produced the result.
                if (scores == null && fromList) {
                    if (fromPlayer) {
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
                    // anpar7 restarts at 0, so no row for the player means 0 played.
                    anpar7 = 0;
                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) {
                                    iPJ7();
                                }
                                scores.get().release();
                                return;
                            }
                            anpar7 = (int) scores.get().getScores().
                                    get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else {
                        if (fromPlayer) {
                            if (playerScore.get() != null) {
                                anpar7 = (int) playerScore.get().getRawScore();
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    // For example, board 20 and pnpar7 1 give npar7 21.
                    npar7 = anpar7 + pnpar7;
                    // pparcpu7 is the mode 7 pending sum from Connected. Without a read, npar7
                    // equals pnpar7 only when no board value was found.
                    if (pparcpu7 > 0) {
                        if ((leido != -1 || npar7 == pnpar7) && isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                    getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE), npar7);
                            if (npar7 > anpar7) {
                                anpar7 = npar7;
                            }
                            if (pnpar7 > 0) {
                                pnpar7 = 0;
                                guardrecords(false);
                            }
                        }
                    }

                    // Step 7 loads the mode 7 won-matches list next.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG7();
                    }
                }
            }
            if (fromList && scores != null) {
                scores.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Loader for step 8, the mode 7 lost-matches board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while parper7 is still defrec.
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

    /**
     * Single-player load for step 8, used after a foreign first row or a timer.
     */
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

    private void processResultMejTmp6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try{
            // Step 14: mode 6 best time. It merges like step 10 and unlocks the same time
            // achievements from mejtmp6.
            if(initcpu == 14){
                if (scores == null && fromList) {
                    if (fromPlayer){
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
                    // anmejtmp6 is the local best, restored when the first row is another player.
                    int anmejtmp6 = mejtmp6;
                    if (leido != -1){
                        mejtmp6 = pmejtmp6;
                    }

                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejtmp6 = anmejtmp6;
                                if (isSignedIn()) {
                                    iMejTmp6();
                                }
                                scores.get().release();
                                return;
                            }
                            int tiempo = (int) scores.get().getScores().
                                    get(0).getRawScore();
                            // For example, pmejtmp6 -1 accepts any board time. pmejtmp6 30 with
                            // board 33 keeps 30 after a read.
                            if (tiempo < pmejtmp6 || pmejtmp6 == defrec2) {
                                mejtmp6 = tiempo;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else {
                        if (fromPlayer) {
                            if (playerScore.get() != null) {
                                int tiempo = (int) playerScore.get().getRawScore();
                                if (tiempo < pmejtmp6 || pmejtmp6 == defrec2){
                                    mejtmp6 = tiempo;
                                }
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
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
                    // The pending best time is sent and then cleared to -1. guardrecords saves the
                    // cleared state even when the value was not changed by the board.
                    if (pmejtmp6 != defrec2 && (leido != -1 || mejtmp6 == pmejtmp6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time_PE), pmejtmp6);
                        pmejtmp6 = defrec2;
                        guardrecords(false);
                    }

                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPerTmp6();
                    }
                }
            }
            if (fromList && scores != null){
                scores.get().release();
            }
        }catch(SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Loader for step 17, the mode 6 most-movements board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while permov6 is still -1.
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

    /**
     * Single-player load for step 17, used after a foreign first row or a timer.
     */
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

    private void processResultMejMov6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try{
            // Step 16: mode 6 fewest moves, merged to the smaller value and checked against the
            // 30, 40 and 50 move achievements.
            if(initcpu == 16){
                if (scores == null && fromList) {
                    if (fromPlayer){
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
                    // anmejmov6 keeps the local best moves to restore on a foreign first row.
                    int anmejmov6 = mejmov6;
                    if (leido != -1){
                        mejmov6 = pmejmov6;
                    }

                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejmov6 = anmejmov6;
                                if (isSignedIn()) {
                                    iMejMov6();
                                }
                                scores.get().release();
                                return;
                            }
                            int movimientos = (int) scores.get().getScores().
                                    get(0).getRawScore();
                            // For example, pending 45 and board 38 give 38, and the 40 and 50
                            // achievements then unlock.
                            if (movimientos < pmejmov6 || pmejmov6 == defrec2) {
                                mejmov6 = movimientos;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else {
                        if (fromPlayer) {
                            if (playerScore.get() != null) {
                                int movimientos = (int) playerScore.get().getRawScore();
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
                    // Without a read, the pending value is sent only when the local best already
                    // equals it.
                    if (pmejmov6 != defrec2 && (leido != -1 || mejmov6 == pmejmov6) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements_PE), pmejmov6);
                        pmejmov6 = defrec2;
                        guardrecords(false);
                    }

                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPerMov6();
                    }
                }
            }
            if (fromList && scores != null){
                scores.get().release();
            }
        }catch(SecurityException e) {
            desconectabotones();
        }
    }
    /**
     * collection is passed to loadPlayerCenteredScores. It starts at 3 and drops to 0 after a
     * 26703 failure (the player has no friends), and stays 0 for later boards.
     * leido stays -1 until some leaderboard read succeeds, then holds the step index where that
     * happened.
     */
    static int collection=3,leido=-1;

    /**
     * Handles one step of the sync chain and only acts when initcpu is 7. It merges the pending
     * won-matches count into the leaderboard total, submits it, then moves to step 8 by loading
     * the lost-matches board. fromList marks a list result in scores; fromPlayer marks a
     * single-player result in playerScore.
     */
    private void processResultPG7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer){
        try{
            if (initcpu==7){
                // A null list is retried through the loader named by fromPlayer. initcpu stays at
                // 7 so the retry is still accepted.
                if ((scores==null)&&(fromList)){
                    if(fromPlayer){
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
                    // cargan7 keeps the local wins for the foreign-row case.
                    int cargan7=pargan7;
                    if (leido !=-1){
                        pargan7=ppargan7;
                    }
                    if(fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int Puntuacion = (int) scores.get().getScores().get(0).getRawScore();
                                // For example, ppargan7 4 and board 16 give pargan7 20.
                                pargan7=ppargan7+Puntuacion;
                                if (leido == -1) {
                                    leido = initcpu;
                                }
                            } else {
                                // This user is not logged - another user has logged-in and the value recovered from database is not valid
                                pargan7=cargan7;
                                if (isSignedIn())
                                    iPG7();
                                // Releases the buffer and returns without advancing initcpu. The
                                // chain continues from the single-player load of the same board.
                                scores.get().release();
                                return;
                            }
                        }
                    }
                    else{ //playerScore
                        if (fromPlayer){
                            if (playerScore.get()!=null) {
                                int Puntuacion = (int) playerScore.get().getRawScore();
                                pargan7=ppargan7+Puntuacion; // update LastScore to include new Score
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    // Without a read, pargan7 equal to ppargan7 means no board value was added.
                    if((pparcpu7>0)&&((leido != -1)||(pargan7==ppargan7))&&isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE), pargan7);
                        if (ppargan7>0) {
                            ppargan7 = 0;
                            guardrecords(false); // Save the cleared pending WON MATCHES value
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if ((isSignedIn()))
                        lPP7();
                }
            }

            if (fromList && scores != null) {
                scores.get().release();
            }
        }
        catch(SecurityException s){
            desconectabotones();// If score couldn't be SUBMITTED with no WORKING ALLOWANCE on leaderboard then disable button
        }
    }

    /**
     * Loader for step 18, the mode 7 best-time board. It uses the same centred request and failure
     * handling as lPJ. Its no-data path applies only while mejtmp7 is still -1.
     */
    private void lMejTmp7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoreAnnotatedData) {
                processResultMejTmp7(leaderboardScoreAnnotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e.getMessage().startsWith(Integer.toString(26703))) {
                    // User has no friend
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if((isSignedIn())) {
                        lMejTmp7(); //Recursive call
                    }
                }
                else{
                    reintentos++;
                    if((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                        // No data in the PUBLIC leaderboard
                        Depuracion("no_data:"+isSignedIn(),false);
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
     * Single-player load for step 18. processResultMejTmp7 calls it on a foreign first row, and
     * recact calls it after a timer.
     */
    private void iMejTmp7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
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

    private void processResultPP7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer){
        try{
            // Step 8: mode 7 losses, the last count step. It then moves to step 9, total points.
            if (initcpu==8){
                if ((scores==null)&&(fromList)){
                    if(fromPlayer){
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
                    // cparper7 is restored if the list's first row belongs to another player.
                    int cparper7=parper7;
                    if (leido !=-1){
                        parper7=pparper7;
                    }
                    if(fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int Puntuacion = (int) scores.get().getScores().get(0).getRawScore();
                                // For example, pparper7 2 and board 11 give parper7 13.
                                parper7=pparper7+Puntuacion;
                                if (leido == -1) {
                                    leido = initcpu;
                                }
                            } else {
                                // This user is not logged - another user has logged-in and the value recovered from database is not valid
                                parper7=cparper7;
                                if (isSignedIn())
                                    iPP7();
                                scores.get().release();
                                return;
                            }
                        }
                    }
                    else{ //playerScore
                        if (fromPlayer){
                            if (playerScore.get()!=null) {
                                int Puntuacion = (int) playerScore.get().getRawScore();
                                parper7=pparper7+Puntuacion; // update LastScore to include new Score
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    if((pparcpu7>0)&&((leido != -1)||(parper7==pparper7))&&isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE), parper7);
                        if (pparper7>0) {
                            pparper7 = 0;
                            guardrecords(false); // Save the cleared pending LOST MATCHES value
                        }
                    }
                    // After this increment initcpu is 9, and step 9 loads the total-points list.
                    initcpu++;
                    actualizacpu();
                    if ((isSignedIn()))
                        lPtoTot();
                }
            }

            if (fromList && scores != null) {
                scores.get().release();
            }
        }
        catch(SecurityException s){
            desconectabotones();// If score couldn't be SUBMITTED with no WORKING ALLOWANCE on leaderboard then disable button
        }
    }

    /**
     * Loader for step 19, the mode 7 worst-time board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while pertmp7 is still -1.
     */
    private void lPerTmp7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoreAnnotatedData) {
                processResultPerTmp7(leaderboardScoreAnnotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e.getMessage().startsWith(Integer.toString(26703))) {
                    // User has no friend
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if((isSignedIn())) {
                        lPerTmp7(); //Recursive call
                    }
                }
                else{
                    reintentos++;
                    if((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                        // No data in the PUBLIC leaderboard
                        Depuracion("no_data:"+isSignedIn(),false);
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
     * Single-player load for step 19, used after a foreign first row or a timer.
     */
    private void iPerTmp7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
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

    private void processResultMejTmp7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer){
        try{
            // Step 18: mode 7 best time. It merges to the smaller value and unlocks the 30, 45 and
            // 60 second achievements from mejtmp7.
            if (initcpu==18){
                if ((scores==null)&&(fromList)){
                    if(fromPlayer){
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
                    // cmejtmp7 keeps the local best time to restore on a foreign first row.
                    int cmejtmp7=mejtmp7;
                    if (leido !=-1){
                        mejtmp7=pmejtmp7;
                    }
                    if(fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int Puntuacion = (int) scores.get().getScores().get(0).getRawScore();
                                // For example, pmejtmp7 52 and board 47 give 47, which unlocks
                                // only the 60-second achievement.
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
                                scores.get().release();
                                return;
                            }
                        }
                    }
                    else{ //playerScore
                        if (fromPlayer){
                            if (playerScore.get()!=null) {
                                int Puntuacion = (int) playerScore.get().getRawScore();
                                if((Puntuacion<pmejtmp7)||(pmejtmp7==defrec2)) {
                                    mejtmp7 = Puntuacion;
                                }
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
                    if(leido != -1){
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
                    // The pending best time is sent, not the merged one, and then returns to -1.
                    if((pmejtmp7!=defrec2)&&((leido != -1)||(mejtmp7==pmejtmp7))&&isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE), pmejtmp7);
                        pmejtmp7=defrec2;
                        guardrecords(false); // Save the cleared pending BEST TIME value
                    }
                    initcpu++;
                    actualizacpu();
                    if ((isSignedIn()))
                        lPerTmp7();
                }
            }

            if (fromList && scores != null) {
                scores.get().release();
            }
        }
        catch(SecurityException s){
            desconectabotones();// If score couldn't be SUBMITTED with no WORKING ALLOWANCE on leaderboard then disable button
        }
    }

    /**
     * Loader for step 21, the mode 7 most-movements board and the final step. It uses the same
     * centred request and failure handling as lPJ. Its no-data path applies only while permov7 is
     * still -1.
     */
    private void lPerMov7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoreAnnotatedData) {
                processResultPerMov7(leaderboardScoreAnnotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e.getMessage().startsWith(Integer.toString(26703))) {
                    // User has no friend
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if((isSignedIn())) {
                        lPerMov7(); //Recursive call
                    }
                }
                else{
                    reintentos++;
                    if((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                        // No data in the PUBLIC leaderboard
                        Depuracion("no_data:"+isSignedIn(),false);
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
     * Single-player load for step 21, used after a foreign first row or a timer.
     */
    private void iPerMov7(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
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

    private void processResultMejMov7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer){
        try{
            // Step 20: mode 7 fewest moves. It merges to the smaller value and checks the move
            // achievements.
            if (initcpu==20){
                if ((scores==null)&&(fromList)){
                    if(fromPlayer){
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
                    // cmejmov7 is restored if the centred list starts with another player.
                    int cmejmov7=mejmov7;
                    if (leido !=-1){
                        mejmov7=pmejmov7;
                    }
                    if(fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int Puntuacion = (int) scores.get().getScores().get(0).getRawScore();
                                // For example, pending -1 and board 29 give 29, which unlocks all
                                // three move achievements after a read.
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
                                scores.get().release();
                                return;
                            }
                        }
                    }
                    else{ //playerScore
                        if (fromPlayer){
                            if (playerScore.get()!=null) {
                                int Puntuacion = (int) playerScore.get().getRawScore();
                                if((Puntuacion<pmejmov7)||(pmejmov7==defrec2)) {
                                    mejmov7 = Puntuacion;
                                }
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }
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
                    // After the submit, the pending moves return to -1 and the cleared state is
                    // saved.
                    if((pmejmov7!=defrec2)&&((leido != -1)||(mejmov7==pmejmov7))&&isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), pmejmov7);
                        pmejmov7=defrec2;
                        guardrecords(false); // Save the cleared pending FEWER MOVEMENTS value
                    }
                    initcpu++;
                    actualizacpu();
                    if ((isSignedIn()))
                        lPerMov7();
                }
            }

            if (fromList && scores != null) {
                scores.get().release();
            }
        }
        catch(SecurityException s){
            desconectabotones();// If score couldn't be SUBMITTED with no WORKING ALLOWANCE on leaderboard then disable button
        }
    }

    /**
     * Merges the total-points leaderboard entry with the locally pending points in ptotpto. fromList
     * marks a player-centered result in scores, fromPlayer a current-player result in playerScore. With both
     * false, only the submit and chain steps run.
     */
    private void processResultPtoTot(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores,AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try {
            // Step 9 is reached right after step 8. Its actualizacpu call, at initcpu 10, is where
            // the minrec rebuild of the pending played counts can run.
            if (initcpu == 9) {
                if ((scores == null)&&(fromList)) {
                    //try again
                    if(fromPlayer){reintentos++;if (isSignedIn() && reintentos < maxreint) {iPtoTot();}else {tim();}}
                    else{reintentos++;if (isSignedIn() && reintentos < maxreint) {lPtoTot();}else {tim();}}
                } else {
                    // ptotpto1 keeps the local points total for the foreign-row case.
                    long ptotpto1 = totpto;
                    if (leido != -1) {totpto = ptotpto;}
                    if (fromList) {
                        if ((scores.get()).getScores().getCount() > 0) {
                            if ((scores.get()).getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                // For example, ptotpto 250 and board 12000 give totpto 12250.
                                totpto = ptotpto + (scores.get()).getScores().get(0).getRawScore();
                                if (leido == -1) {leido = initcpu;}
                            }
                            else{//inicia sesión en otro usuario
                                totpto = ptotpto1;
                                if(isSignedIn()){iPtoTot();}
                                (scores.get()).release();
                                return;
                            }
                        }
                    }
                    else if (fromPlayer) {
                        if ((playerScore.get()) != null) {
                            totpto = ptotpto + (playerScore.get()).getRawScore();
                        }
                        if (leido == -1) {leido = initcpu;}
                    }


                    // The points submit is gated by ptotpto itself, not by any pparcpu sum.
                    if ((ptotpto > 0) && ((leido != -1) || (totpto == ptotpto)) && isSignedIn()) {
                        Games.getLeaderboardsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_total_points_PE), totpto);
                        ptotpto = 0;
                        guardrecords(false);
                    }
                    initcpu++;
                    // initcpu is now minrec (10). With leido 0, actualizacpu rebuilds the pending
                    // played counts and submits them before the best-time step starts.
                    actualizacpu();
                    // The achievement takes one step per 100 points, for example 12345 points
                    // gives 123 steps. totpto is divided before the cast to int.
                    if ((int) (totpto / 100) > 0) {
                        if (isSignedIn()) {
                            // The points achievement is updated only after a read, so a points
                            // total never checked against the board does not set its steps.
                            if(leido!=-1){
                                Games.getAchievementsClient(this,
                                        GoogleSignIn.getLastSignedInAccount(this))
                                        .setStepsImmediate(getString(R.string.achievement_achieve_1000000_points_PE),
                                                (int) (totpto / 100));}
                        }
                    }

                    // Step 10, best time of the unsuffixed mode, follows.
                    if (isSignedIn()) {lMejTmp();}
                }
            }
            if (fromList && scores != null){(scores.get()).release();}
        }
        catch (SecurityException error){
            desconectabotones();
        }
    }

    /**
     * Loader for step 12, the fewest-movements board of the unsuffixed mode. It uses the same
     * centred request and failure handling as lPJ. Its no-data path applies only while mejmov is
     * still -1.
     */
    private void lMejMov(){
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows_pyramid_fewer_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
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
     * Single-player load for step 12, used after a foreign first row or a timer.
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

    private void processResultPerTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores,AnnotatedData<LeaderboardScore> playerScore,boolean fromList,boolean fromPlayer) {
        try {
            // Step 11: worst time of the unsuffixed mode, which keeps the larger value.
            if (initcpu == 11) {
                if ((scores == null)&&(fromList)) {
                    // Unlike most steps, the attempt is counted once before choosing the loader;
                    // the count is the same either way.
                    reintentos++;
                    if(fromPlayer){if (isSignedIn() && reintentos < maxreint) {iPerTmp();}else {tim();}}
                    else{if (isSignedIn() && reintentos < maxreint) {lPerTmp();}else {tim();}}
                } else {
                    // pertmp1 keeps the local worst time for the foreign-row case.
                    int pertmp1 = pertmp;
                    if (leido != -1) {pertmp = ppertmp;}
                    if (fromList) {
                        if ((scores.get()).getScores().getCount() > 0) {
                            if ((scores.get()).getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int tiempo = (int) ((scores.get()).getScores().get(0).getRawScore());
                                // Any board time beats a pending -1. For example, ppertmp 90 and
                                // board 120 give 120, while board 80 keeps 90 after a read.
                                if (tiempo > ppertmp) {pertmp = tiempo;}
                                if (leido == -1) {leido = initcpu;}
                            }
                            else{//inicia sesión en otro usuario
                                pertmp = pertmp1;
                                if(isSignedIn()){iPerTmp();}
                                (scores.get()).release();
                                return;
                            }
                        }
                    }
                    else if (fromPlayer) {
                        if ((playerScore.get()) != null) {
                            int tiempo = (int) (playerScore.get()).getRawScore();
                            if (tiempo > ppertmp) {pertmp = tiempo;}
                        }
                        if (leido == -1) {leido = initcpu;}
                    }


                    // The pending worst time is submitted and then cleared to -1.
                    if ((ppertmp != defrec2) && ((leido != -1) || (pertmp == ppertmp)) && isSignedIn()) {
                        Games.getLeaderboardsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time_PE), ppertmp);
                        ppertmp = defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {lMejMov();}
                }
            }
            if (fromList && scores != null){(scores.get()).release();}
        }
        catch (SecurityException error){
            desconectabotones();
        }
    }

    /**
     * Loader for step 3, the mode 6 played-matches board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while npar6 is still defrec.
     */
    private void lPJ6(){
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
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

    /**
     * Single-player load for step 3. processResultPJ6 calls it on a foreign first row, and recact
     * calls it after a timer.
     */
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

    private void processResultPerMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores,AnnotatedData<LeaderboardScore> playerScore,boolean fromList,boolean fromPlayer) {
        try {
            // Step 13: most moves of the unsuffixed mode, merged to the larger value. It then
            // moves to mode 6 best time at step 14.
            if (initcpu == 13) {
                if ((scores == null)&&(fromList)) {
                    reintentos++;
                    if(fromPlayer){if (isSignedIn() && reintentos < maxreint) {iPerMov();}else {tim();}}
                    else{if (isSignedIn() && reintentos < maxreint) {lPerMov();}else {tim();}}
                } else {
                    // permov1 is restored if the list's first row is another player.
                    int permov1 = permov;
                    if (leido != -1) {permov = ppermov;}
                    if (fromList) {
                        if ((scores.get()).getScores().getCount() > 0) {
                            if ((scores.get()).getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int movimientos = (int) ((scores.get()).getScores().get(0).getRawScore());
                                // For example, ppermov 60 and board 75 give 75. Board 55 keeps 60
                                // after a read.
                                if (movimientos > ppermov) {permov = movimientos;}
                                if (leido == -1) {leido = initcpu;}
                            }
                            else{//inicia sesión en otro usuario
                                permov = permov1;
                                if(isSignedIn()){iPerMov();}
                                (scores.get()).release();
                                return;
                            }
                        }
                    }
                    else if (fromPlayer) {
                        if ((playerScore.get()) != null) {
                            int movimientos = (int) (playerScore.get()).getRawScore();
                            if (movimientos > ppermov) {permov = movimientos;}
                        }
                        if (leido == -1) {leido = initcpu;}
                    }


                    if ((ppermov != defrec2) && ((leido != -1) || (permov == ppermov)) && isSignedIn()) {
                        Games.getLeaderboardsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements_PE), ppermov);
                        ppermov = defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {lMejTmp6();}
                }
            }
            if (fromList && scores != null){(scores.get()).release();}
        }
        catch (SecurityException error){
            desconectabotones();
        }
    }

    /**
     * Loader for step 16, the mode 6 fewest-movements board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while mejmov6 is still -1.
     */
    private void lMejMov6(){
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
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

    /**
     * Single-player load for step 16, used after a foreign first row or a timer.
     */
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

    private void processResultPerTmp6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores,AnnotatedData<LeaderboardScore> playerScore,boolean fromList,boolean fromPlayer) {
        try {
            // Step 15: mode 6 worst time, merged to the larger value. It then moves to step 16.
            if (initcpu == 15) {
                if ((scores == null)&&(fromList)) {
                    reintentos++;
                    if(fromPlayer){if (isSignedIn() && reintentos < maxreint) {iPerTmp6();}else {tim();}}
                    else{if (isSignedIn() && reintentos < maxreint) {lPerTmp6();}else {tim();}}
                } else {
                    // pertmp61 keeps the local worst time to restore on a foreign first row.
                    int pertmp61 = pertmp6;
                    if (leido != -1) {pertmp6 = ppertmp6;}
                    if (fromList) {
                        if ((scores.get()).getScores().getCount() > 0) {
                            if ((scores.get()).getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int tiempo = (int) ((scores.get()).getScores().get(0).getRawScore());
                                // For example, ppertmp6 -1 and board 140 give 140.
                                if (tiempo > ppertmp6) {pertmp6 = tiempo;}
                                if (leido == -1) {leido = initcpu;}
                            }
                            else{//inicia sesión en otro usuario
                                pertmp6 = pertmp61;
                                if(isSignedIn()){iPerTmp6();}
                                (scores.get()).release();
                                return;
                            }
                        }
                    }
                    else if (fromPlayer) {
                        if ((playerScore.get()) != null) {
                            int tiempo = (int) (playerScore.get()).getRawScore();
                            if (tiempo > ppertmp6) {pertmp6 = tiempo;}
                        }
                        if (leido == -1) {leido = initcpu;}
                    }


                    if ((ppertmp6 != defrec2) && ((leido != -1) || (pertmp6 == ppertmp6)) && isSignedIn()) {
                        Games.getLeaderboardsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time_PE), ppertmp6);
                        ppertmp6 = defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {lMejMov6();}
                }
            }
            if (fromList && scores != null){(scores.get()).release();}
        }
        catch (SecurityException error){
            desconectabotones();
        }
    }

    /**
     * Loader for step 6, the mode 7 played-matches board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while npar7 is still defrec.
     */
    private void lPJ7(){
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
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

    /**
     * Step counter shared by every instance. 0 to 21 name the step whose board is being read; each
     * step increments it when done. numrec (22) means complete, either from step 21 or from
     * getSQL.
     */
    static int initcpu = 0;
    /**
     * defrec2 marks an empty pending value for the p-prefixed fields. Nothing is submitted while a
     * field equals it. -1 is the value treated as "no record" when checking the best values.
     */
    int defrec2 = -1;

    /**
     * Loads the signed-in player's own all-time score on the public collection directly. It is used
     * when the centred list did not return this player first.
     */
    private void iPJ7() {
        // The negated tests below are equivalent to the retry conditions in the other
        // single-player loaders: retry while signed in and below maxreint, otherwise tim.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                if (annotatedData != null) {
                    processResultPJ7(null, annotatedData, false, true);
                } else {
                    reintentos++;
                    if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                        tim();
                    } else {
                        iPJ7();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                reintentos++;
                if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                    tim();
                } else {
                    iPJ7();
                }
            }
        });
    }

    private void processResultPerMov6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try {
            // Step 17: mode 6 most moves. The merge keeps the larger value, and the chain then
            // moves to mode 7 best time.
            if (initcpu == 17) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                            tim();
                        } else {
                            iPerMov6();
                        }
                    } else {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                            tim();
                        } else {
                            lPerMov6();
                        }
                    }
                } else {
                    int old_permov6 = recordutilsPE.permov6;
                    // Once any read has finished (leido not -1), the pending value becomes the
                    // starting point, so a server score only replaces it when larger.
                    // old_permov6 keeps the old value so it can be restored if the returned row is
                    // not this player's.
                    if (recordutilsPE.leido != -1) {
                        recordutilsPE.permov6 = recordutilsPE.ppermov6;
                    }
                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                recordutilsPE.permov6 = old_permov6;
                                // The buffer is released before the retry, and both branches
                                // return without advancing initcpu.
                                scores.get().release();
                                if (isSignedIn()) {
                                    iPerMov6();
                                    return;
                                }
                                return;
                            }
                            // For example, ppermov6 70 and board 82 give 82.
                            int movimientos = (int) scores.get().getScores().get(0).getRawScore();
                            if (movimientos > recordutilsPE.ppermov6) {
                                recordutilsPE.permov6 = movimientos;
                            }
                            if (recordutilsPE.leido == -1) {
                                recordutilsPE.leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null) {
                            int movimientos = (int) playerScore.get().getRawScore();
                            if (movimientos > recordutilsPE.ppermov6) {
                                recordutilsPE.permov6 = movimientos;
                            }
                        }
                        if (recordutilsPE.leido == -1) {
                            recordutilsPE.leido = initcpu;
                        }
                    }
                    // The pending value itself is submitted and then cleared to -1.
                    if (recordutilsPE.ppermov6 != defrec2 && ((recordutilsPE.leido != -1 || recordutilsPE.permov6 == recordutilsPE.ppermov6) && isSignedIn())) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements_PE), recordutilsPE.ppermov6);
                        recordutilsPE.ppermov6 = defrec2;
                        guardrecords(false);
                    }
                    recordutilsPE.initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMejTmp7();
                    }
                }
            }
            // Only list results carry a buffer that must be released. Player results are left
            // alone, and so is a null list, which takes the retry branch above.
            // SecurityException from a lost sign-in also skips the release and disables the
            // buttons instead.
            if (fromList && scores != null) {
                scores.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Loader for step 20, the mode 7 fewest-movements board. It uses the same centred request and
     * failure handling as lPJ. Its no-data path applies only while mejmov7 is still -1.
     */
    private void lMejMov7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), LeaderboardVariant.TIME_SPAN_ALL_TIME, recordutilsPE.collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                processResultMejMov7(annotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                if (exc.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + recordutilsPE.initcpu, false);
                    recordutilsPE.collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lMejMov7();
                    }
                } else {
                    reintentos++;
                    if (exc.getMessage().startsWith(Integer.toString(26504)) && reintentos == recordutilsPE.maxreint) {
                        Depuracion("no_data:" + isSignedIn(), false);
                        if (isSignedIn() && recordutilsPE.mejmov7 == defrec2) {
                            processResultMejMov7(null, null, false, false);
                        }
                    } else if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                        tim();
                    } else {
                        lMejMov7();
                    }
                }
            }
        });
    }

    /**
     * Single-player load for step 20, used after a foreign first row or a timer.
     */
    private void iMejMov7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                if (annotatedData != null) {
                    processResultMejMov7(null, annotatedData, false, true);
                } else {
                    reintentos++;
                    if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                        tim();
                    } else {
                        iMejMov7();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                reintentos++;
                if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                    tim();
                } else {
                    iMejMov7();
                }
            }
        });
    }

    private void processResultPerTmp7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try {
            // Step 19: mode 7 worst time, merged to the larger value. It then moves to step 20.
            if (initcpu == 19) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                            tim();
                        } else {
                            iPerTmp7();
                        }
                    } else {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                            tim();
                        } else {
                            lPerTmp7();
                        }
                    }
                } else {
                    // old_pertmp7 is restored if the centred list starts with another player.
                    int old_pertmp7 = recordutilsPE.pertmp7;
                    if (recordutilsPE.leido != -1) {
                        recordutilsPE.pertmp7 = recordutilsPE.ppertmp7;
                    }
                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                recordutilsPE.pertmp7 = old_pertmp7;
                                scores.get().release();
                                if (isSignedIn()) {
                                    iPerTmp7();
                                    return;
                                }
                                return;
                            }
                            int tiempo = (int) scores.get().getScores().get(0).getRawScore();
                            // For example, ppertmp7 100 and board 95 keep 100 after a read; before
                            // any read, the local value stays.
                            if (tiempo > recordutilsPE.ppertmp7) {
                                recordutilsPE.pertmp7 = tiempo;
                            }
                            if (recordutilsPE.leido == -1) {
                                recordutilsPE.leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null) {
                            int tiempo = (int) playerScore.get().getRawScore();
                            if (tiempo > recordutilsPE.ppertmp7) {
                                recordutilsPE.pertmp7 = tiempo;
                            }
                        }
                        if (recordutilsPE.leido == -1) {
                            recordutilsPE.leido = initcpu;
                        }
                    }
                    if (recordutilsPE.ppertmp7 != defrec2 && ((recordutilsPE.leido != -1 || recordutilsPE.pertmp7 == recordutilsPE.ppertmp7) && isSignedIn())) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE), recordutilsPE.ppertmp7);
                        recordutilsPE.ppertmp7 = defrec2;
                        guardrecords(false);
                    }
                    recordutilsPE.initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMejMov7();
                    }
                }
            }
            if (fromList && scores != null) {
                scores.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Loader for step 9, the total-points board. It uses the same centred request and failure
     * handling as lPJ. Its no-data path applies only while totpto is still defrec, meaning no
     * points were ever recorded.
     */
    private void lPtoTot() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_total_points_PE), LeaderboardVariant.TIME_SPAN_ALL_TIME, recordutilsPE.collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                processResultPtoTot(annotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                if (exc.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + recordutilsPE.initcpu, false);
                    recordutilsPE.collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPtoTot();
                    }
                } else {
                    reintentos++;
                    if (exc.getMessage().startsWith(Integer.toString(26504)) && reintentos == recordutilsPE.maxreint) {
                        Depuracion("no_data:" + isSignedIn(), false);
                        if (isSignedIn() && recordutilsPE.totpto == defrec) {
                            processResultPtoTot(null, null, false, false);
                        }
                    } else if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                        tim();
                    } else {
                        lPtoTot();
                    }
                }
            }
        });
    }

    /**
     * Single-player load for step 9. processResultPtoTot calls it on a foreign first row, and
     * recact calls it after a timer.
     */
    private void iPtoTot() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_total_points_PE), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                if (annotatedData != null) {
                    processResultPtoTot(null, annotatedData, false, true);
                } else {
                    reintentos++;
                    if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                        tim();
                    } else {
                        iPtoTot();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                reintentos++;
                if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                    tim();
                } else {
                    iPtoTot();
                }
            }
        });
    }

    private void processResultPerMov7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> playerScore, boolean fromList, boolean fromPlayer) {
        try {
            // Step 21, the last one: mode 7 most moves. No loader follows. The increment brings
            // initcpu to numrec, and actualizacpu then restarts, finishes or reloads depending on
            // leido.
            if (initcpu == 21) {
                if (scores == null && fromList) {
                    if (fromPlayer) {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                            tim();
                        } else {
                            iPerMov7();
                        }
                    } else {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= recordutilsPE.maxreint) {
                            tim();
                        } else {
                            lPerMov7();
                        }
                    }
                } else {
                    int old_permov7 = recordutilsPE.permov7;
                    if (recordutilsPE.leido != -1) {
                        // After a read the merge starts from ppermov7, so a smaller board value
                        // cannot replace it.
                        recordutilsPE.permov7 = recordutilsPE.ppermov7;
                    }
                    if (fromList) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (!scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                recordutilsPE.permov7 = old_permov7;
                                scores.get().release();
                                if (isSignedIn()) {
                                    iPerMov7();
                                    return;
                                }
                                return;
                            }
                            int movimientos = (int) scores.get().getScores().get(0).getRawScore();
                            // For example, ppermov7 -1 and board 64 give 64.
                            if (movimientos > recordutilsPE.ppermov7) {
                                recordutilsPE.permov7 = movimientos;
                            }
                            if (recordutilsPE.leido == -1) {
                                recordutilsPE.leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null) {
                            int movimientos = (int) playerScore.get().getRawScore();
                            if (movimientos > recordutilsPE.ppermov7) {
                                recordutilsPE.permov7 = movimientos;
                            }
                        }
                        if (recordutilsPE.leido == -1) {
                            recordutilsPE.leido = initcpu;
                        }
                    }
                    if (recordutilsPE.ppermov7 != defrec2 && ((recordutilsPE.leido != -1 || recordutilsPE.permov7 == recordutilsPE.ppermov7) && isSignedIn())) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE), recordutilsPE.ppermov7);
                        recordutilsPE.ppermov7 = defrec2;
                        guardrecords(false);
                    }
                    // After this increment initcpu equals numrec. Without server data, the
                    // following actualizacpu call decides between a rerun, a final submit and a
                    // reload.
                    recordutilsPE.initcpu++;
                    actualizacpu();
                }
            }
            if (fromList && scores != null) {
                scores.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * The games sign-in client is built from the default games options. An account already cached
     * at creation connects at once, without waiting for onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        this.mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        if (isSignedIn()) {
            Connected();
        }
    }

    /**
     * Silent sign-in is tried only when the cached account lacks the games scopes. A success runs
     * Connected unless onCreate or onResume already connected this foreground period.
     */
    protected void signInSilently() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), signInOption.getScopeArray())) {
            GoogleSignIn.getClient(this, signInOption).silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        if (isSignedIn() && !conectado) {
                            Connected();
                        }
                    }
                }
            });
        }
    }

    /**
     * conectado limits Connected to once per foreground period; onPause clears it. Without an
     * account, silent sign-in is attempted only when the chain has already moved past step 0.
     */
    public void onResume() {
        super.onResume();
        if (isSignedIn()) {
            if (!this.conectado) {
                Connected();
            }
        } else if (initcpu > 0) {
            signInSilently();
        }
    }

    /**
     * Cancelling the retry timer keeps recact from firing while paused. guardrecords(false) saves
     * locally only. Clearing conectado lets the next onResume run Connected again.
     */
    public void onPause() {
        super.onPause();
        if (timer3 != null) {
            timer3.cancel();
            timer3 = null;
        }
        guardrecords(false);
        this.conectado = false;
    }

    /**
     * The local profile is loaded only while no chain has started. Once initcpu has moved, the
     * values in memory are newer than the saved ones.
     */
    public void onStart() {
        super.onStart();
        SharedPreferences settings = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
        if (initcpu == 0) {
            cargarecords(settings, "", true);
        }
    }

    /**
     * Resumes the chain at the step held in initcpu through the centred-list loaders; Connected
     * calls it when a chain is under way. At numrec nothing is loaded. Keep this mapping in step
     * with the next-step calls inside each processResult method.
     */
    private void recactl() {
        if (!isSignedIn()) {
            return;
        }
        if (initcpu == 0) {
            lPJ();
        } else if (initcpu == 1) {
            lPG();
        } else if (initcpu == 2) {
            lPP();
        } else if (initcpu == 3) {
            lPJ6();
        } else if (initcpu == 4) {
            lPG6();
        } else if (initcpu == 5) {
            lPP6();
        } else if (initcpu == 6) {
            lPJ7();
        } else if (initcpu == 7) {
            lPG7();
        } else if (initcpu == 8) {
            lPP7();
        } else if (initcpu == 9) {
            lPtoTot();
        } else if (initcpu == 10) {
            lMejTmp();
        } else if (initcpu == 11) {
            lPerTmp();
        } else if (initcpu == 12) {
            lMejMov();
        } else if (initcpu == 13) {
            lPerMov();
        } else if (initcpu == 14) {
            lMejTmp6();
        } else if (initcpu == 15) {
            lPerTmp6();
        } else if (initcpu == 16) {
            lMejMov6();
        } else if (initcpu == 17) {
            lPerMov6();
        } else if (initcpu == 18) {
            lMejTmp7();
        } else if (initcpu == 19) {
            lPerTmp7();
        } else if (initcpu == 20) {
            lMejMov7();
        } else if (initcpu == 21) {
            lPerMov7();
        }
    }

    /**
     * Timer counterpart of recactl with the same step mapping, but through the single-player
     * loaders, which read the player's own score on the public collection.
     */
    private void recact() {
        if (!isSignedIn()) {
            return;
        }
        if (initcpu == 0) {
            iPJ();
        } else if (initcpu == 1) {
            iPG();
        } else if (initcpu == 2) {
            iPP();
        } else if (initcpu == 3) {
            iPJ6();
        } else if (initcpu == 4) {
            iPG6();
        } else if (initcpu == 5) {
            iPP6();
        } else if (initcpu == 6) {
            iPJ7();
        } else if (initcpu == 7) {
            iPG7();
        } else if (initcpu == 8) {
            iPP7();
        } else if (initcpu == 9) {
            iPtoTot();
        } else if (initcpu == 10) {
            iMejTmp();
        } else if (initcpu == 11) {
            iPerTmp();
        } else if (initcpu == 12) {
            iMejMov();
        } else if (initcpu == 13) {
            iPerMov();
        } else if (initcpu == 14) {
            iMejTmp6();
        } else if (initcpu == 15) {
            iPerTmp6();
        } else if (initcpu == 16) {
            iMejMov6();
        } else if (initcpu == 17) {
            iPerMov6();
        } else if (initcpu == 18) {
            iMejTmp7();
        } else if (initcpu == 19) {
            iPerTmp7();
        } else if (initcpu == 20) {
            iMejMov7();
        } else if (initcpu == 21) {
            iPerMov7();
        }
    }

    /**
     * The records server's address. The system property piramide.servidor (for instance
     * http://127.0.0.1:8080) puts another host in place of the one written; without it the address
     * is used as written.
     */
    static String direccion(String url) {
        // Without the property the address is returned unchanged.
        String servidor = System.getProperty("piramide.servidor");
        return servidor == null ? url : servidor + url.substring(url.indexOf('/', "https://".length()));
    }

    /**
     * The body is empty, so the debug messages in this class produce no output.
     */
    protected void Depuracion(String s, boolean b) {

    }

    /**
     * Default for counts and points. Loads use it for missing keys, and the no-data paths compare
     * against it to tell that a count was never set.
     */
    int defrec=0;

    /**
     * Inserts the player's totals on the records server. guardrecords uses it when the chain is
     * complete and no server data was loaded.
     */
    class guardSQL extends AsyncTask<String, Void, String> {
        public guardSQL() {}
        protected void onPreExecute() {}
        /**
         * Runs on a background thread. It returns the first response line, or an error text. Only
         * an exact "1" counts as success in onPostExecute.
         */
        protected String doInBackground(String... param) {

            HttpURLConnection urlConnection = null;
            try {
                String actl = param[0];

                // Without a player id there is no row to create. The error text is not "1", so the
                // sp fields keep their values.
                if (actl.equals("")){
                    //¡No es posible acceder a la cuenta!;
                    //no tenemos el "cplayer" necesario para poder actualizar su puntuación.
                    Depuracion("Error_cplayer", false);
                    return "Error_cplayer";
                }
                // The form body carries the id, the display name, VC (the appcode resource with a
                // fixed suffix), and every total of the three modes plus the points. URLEncoder
                // encodes each name and value for application/x-www-form-urlencoded.
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(actl, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");
                data += "&" + URLEncoder.encode("VC", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.appcode)+"24", "UTF-8");

                data += "&" + URLEncoder.encode("PJ6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar6), "UTF-8");
                data += "&" + URLEncoder.encode("PG6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan6), "UTF-8");
                data += "&" + URLEncoder.encode("PP6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper6), "UTF-8");

                data += "&" + URLEncoder.encode("PJ7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar7), "UTF-8");
                data += "&" + URLEncoder.encode("PG7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan7), "UTF-8");
                data += "&" + URLEncoder.encode("PP7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper7), "UTF-8");

                data += "&" + URLEncoder.encode("PJ", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar), "UTF-8");
                data += "&" + URLEncoder.encode("PG", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan), "UTF-8");
                data += "&" + URLEncoder.encode("PP", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper), "UTF-8");

                data += "&" + URLEncoder.encode("MejTmp6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejtmp6), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmp6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pertmp6), "UTF-8");
                data += "&" + URLEncoder.encode("MejMov6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejmov6), "UTF-8");
                data += "&" + URLEncoder.encode("PerMov6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(permov6), "UTF-8");

                data += "&" + URLEncoder.encode("MejTmp7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejtmp7), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmp7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pertmp7), "UTF-8");
                data += "&" + URLEncoder.encode("MejMov7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejmov7), "UTF-8");
                data += "&" + URLEncoder.encode("PerMov7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(permov7), "UTF-8");

                data += "&" + URLEncoder.encode("MejTmp", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejtmp), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmp", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pertmp), "UTF-8");
                data += "&" + URLEncoder.encode("MejMov", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejmov), "UTF-8");
                data += "&" + URLEncoder.encode("PerMov", "UTF-8") + "=" + URLEncoder.encode(Long.toString(permov), "UTF-8");

                data += "&" + URLEncoder.encode("PtoTot", "UTF-8") + "=" + URLEncoder.encode(Long.toString(totpto), "UTF-8");

                Depuracion("PG_sql_g1:" + data, false);
                urlConnection = (HttpURLConnection) new URL(direccion("https://www.records-server.example/php/PE_INS.php")).openConnection();

                // With doOutput set, HttpURLConnection sends the written body as a POST.
                urlConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                // Only the first response line is read. Anything after it is ignored.
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }

                // Raw line is your result
                reader.close();
                return sb.toString();
            }catch(Exception e){
                // Any failure, network or encoding, becomes a returned message, so onPostExecute
                // sees something other than "1".
                return "Exception2: " + e.getMessage();
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        protected void onPostExecute(String result) {
            Depuracion("PG_sql_g2:" + result, false);
            // Runs on the main thread. After a confirmed insert, the sp amounts are on the server,
            // so they go back to their empty values and guardrecords(false) saves that without
            // another request.
            if (result.equals("1")){
                Depuracion("PG_sql_g_ok:" + result, false);
                //Reseteamos los valores sp* a sus valores por defecto.
                spnpar=defrec;
                sppargan=defrec;
                spparper=defrec;

                spmejtmp=defrec2;
                spmejmov=defrec2;
                sppertmp=defrec2;
                sppermov=defrec2;

                spnpar6=defrec;
                sppargan6=defrec;
                spparper6=defrec;

                spmejtmp6=defrec2;
                spmejmov6=defrec2;
                sppertmp6=defrec2;
                sppermov6=defrec2;

                spnpar7=defrec;
                sppargan7=defrec;
                spparper7=defrec;

                spmejtmp7=defrec2;
                spmejmov7=defrec2;
                sppertmp7=defrec2;
                sppermov7=defrec2;
                sptotpto=defrec;

                guardrecords(false);
            }
        }
    }

    /**
     * Updates the player's row on the records server with the current totals. guardrecords and
     * actpendSQL use it once server data has been loaded.
     */
    class actSQL extends AsyncTask<String, Void, String> {
        public actSQL() {}
        protected void onPreExecute() {}
        protected String doInBackground(String... param) {

            HttpURLConnection urlConnection = null;
            try {
                String actl = param[0];
                String actl2;
                // Without a player id nothing is sent. The returned text is not "1", so the sp
                // fields and the pending board values are kept.
                if (actl.equals("")){
                    //¡No es posible acceder a la cuenta!;
                    //no tenemos el "cplayer" necesario para poder actualizar su puntuación.
                    Depuracion("Error_cplayer_upd", false);
                    return "Error_cplayer_upd";
                }
                // When the server row belongs to another id, that id goes in username and the
                // current one in username2, so the server can relate both rows.
                if (!cplayer2.equals("")) {
                    actl = cplayer2;
                    actl2 = cplayer;
                } else {
                    actl2 = "";
                }
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(actl, "UTF-8");
                data += "&" + URLEncoder.encode("username2", "UTF-8") + "=" + URLEncoder.encode(actl2, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");
                data += "&" + URLEncoder.encode("VC", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.appcode)+"24", "UTF-8");

                data += "&" + URLEncoder.encode("PJ6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar6), "UTF-8");
                data += "&" + URLEncoder.encode("PG6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan6), "UTF-8");
                data += "&" + URLEncoder.encode("PP6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper6), "UTF-8");

                data += "&" + URLEncoder.encode("PJ7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar7), "UTF-8");
                data += "&" + URLEncoder.encode("PG7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan7), "UTF-8");
                data += "&" + URLEncoder.encode("PP7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper7), "UTF-8");

                data += "&" + URLEncoder.encode("PJ", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar), "UTF-8");
                data += "&" + URLEncoder.encode("PG", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan), "UTF-8");
                data += "&" + URLEncoder.encode("PP", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper), "UTF-8");

                data += "&" + URLEncoder.encode("MejTmp6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejtmp6), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmp6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pertmp6), "UTF-8");
                data += "&" + URLEncoder.encode("MejMov6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejmov6), "UTF-8");
                data += "&" + URLEncoder.encode("PerMov6", "UTF-8") + "=" + URLEncoder.encode(Long.toString(permov6), "UTF-8");

                data += "&" + URLEncoder.encode("MejTmp7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejtmp7), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmp7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pertmp7), "UTF-8");
                data += "&" + URLEncoder.encode("MejMov7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejmov7), "UTF-8");
                data += "&" + URLEncoder.encode("PerMov7", "UTF-8") + "=" + URLEncoder.encode(Long.toString(permov7), "UTF-8");

                data += "&" + URLEncoder.encode("MejTmp", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejtmp), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmp", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pertmp), "UTF-8");
                data += "&" + URLEncoder.encode("MejMov", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejmov), "UTF-8");
                data += "&" + URLEncoder.encode("PerMov", "UTF-8") + "=" + URLEncoder.encode(Long.toString(permov), "UTF-8");

                data += "&" + URLEncoder.encode("PtoTot", "UTF-8") + "=" + URLEncoder.encode(Long.toString(totpto), "UTF-8");

                Depuracion("PG_sql_act1:" + data, false);
                // The update goes to a different script from the insert but carries the same
                // fields plus username2.
                urlConnection = (HttpURLConnection) new URL(direccion("https://www.records-server.example/php/PE_UPD.php")).openConnection();

                urlConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }

                // Raw line is your result
                reader.close();
                return sb.toString();
            }catch(Exception e){
                return "Exception2: " + e.getMessage();
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        protected void onPostExecute(String result) {
            Depuracion("PG_sql_act:" + result, false);
            // Only an exact "1" answer clears the sp fields. Any error text leaves them for the
            // next update.
            if (result.equals("1")){
                Depuracion("PG_sql_act_ok:" + result, false);
                //Reseteamos los valores sp* a sus valores por defecto.
                spnpar=defrec;
                sppargan=defrec;
                spparper=defrec;

                spmejtmp=defrec2;
                spmejmov=defrec2;
                sppertmp=defrec2;
                sppermov=defrec2;

                spnpar6=defrec;
                sppargan6=defrec;
                spparper6=defrec;

                spmejtmp6=defrec2;
                spmejmov6=defrec2;
                sppertmp6=defrec2;
                sppermov6=defrec2;

                spnpar7=defrec;
                sppargan7=defrec;
                spparper7=defrec;

                spmejtmp7=defrec2;
                spmejmov7=defrec2;
                sppertmp7=defrec2;
                sppermov7=defrec2;
                sptotpto=defrec;

                // With the chain finished, the confirmed server totals are also pushed to the
                // leaderboards. During a chain, each step submits its own pending value.
                if (initcpu == numrec){
                    actpend();
                }
                guardrecords(false);
            }
        }
    }



    /*AsyncTask de obtener datos de la base de datos*/
    class getSQL extends AsyncTask<String, Void, String> {
        /**
         * Context for the achievements client used in doInBackground.
         */
        private Context context;

        public getSQL(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
        }

        /**
         * Posts the user name (param[0]) and cplayern as a form-encoded body. It parses the first
         * response line as JSON, stores every field, and updates the game services achievements
         * when signed in. It returns the raw line on success, an "Exception2:" message on failure,
         * and null otherwise.
         */
        protected String doInBackground(String... param) {

            // Every exit closes the connection through the finally block.
            HttpURLConnection conn = null;

            try {
                String data;
                String mis = param[0];

                data = URLEncoder.encode("username", "UTF-8")
                        + "=" + URLEncoder.encode(mis, "UTF-8");

                data += "&" + URLEncoder.encode("playername", "UTF-8")
                        + "=" + URLEncoder.encode(recordutilsPE.cplayern, "UTF-8");

                Depuracion("PG_sql_get_1:"+data, false);

                // Read request: the body carries only username and playername.
                URL url = new URL(direccion("https://www.cardgames.example/php/PE_GET.php"));
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                Depuracion("PG_sql_w", false);

                // Read Server Response (only the first line)
                if((line = reader.readLine()) != null) {

                    Depuracion("PG_sql_line:"+line, false);

                    // Append server response in string
                    sb.append(line);
                    // With server data already loaded, the reply is not parsed again, and the
                    // method returns null after closing the reader.
                    if(!sqldat) {
                        //Creación del objeto JSON.
                        JSONObject JSONDatos = new JSONObject(sb.toString());

                        // getInt and getLong throw JSONException when a key is missing or not
                        // numeric. That lands in the catch, leaves sqldat false, and onPostExecute
                        // falls back to the leaderboards.
                        npar6 = JSONDatos.getInt("PJ6");
                        pargan6 = JSONDatos.getInt("PG6");
                        parper6 = JSONDatos.getInt("PP6");
                        npar7 = JSONDatos.getInt("PJ7");
                        pargan7 = JSONDatos.getInt("PG7");
                        parper7 = JSONDatos.getInt("PP7");
                        npar = JSONDatos.getInt("PJ");
                        pargan = JSONDatos.getInt("PG");
                        parper = JSONDatos.getInt("PP");
                        mejtmp6 = JSONDatos.getInt("MejTmp6");
                        pertmp6 = JSONDatos.getInt("PerTmp6");
                        mejmov6 = JSONDatos.getInt("MejMov6");
                        permov6 = JSONDatos.getInt("PerMov6");
                        mejtmp7 = JSONDatos.getInt("MejTmp7");
                        pertmp7 = JSONDatos.getInt("PerTmp7");
                        mejmov7 = JSONDatos.getInt("MejMov7");
                        permov7 = JSONDatos.getInt("PerMov7");
                        mejtmp = JSONDatos.getInt("MejTmp");
                        pertmp = JSONDatos.getInt("PerTmp");
                        mejmov= JSONDatos.getInt("MejMov");
                        permov = JSONDatos.getInt("PerMov");
                        totpto = JSONDatos.getLong("PtoTot");

                        String usuario= JSONDatos.getString("Usuario");

                        // A different id in the reply is kept in cplayer2 so actSQL sends both
                        // ids.
                        if (!usuario.equals(recordutilsPE.cplayer)) recordutilsPE.cplayer2=usuario;

                        // Marking the chain complete makes the server totals the baseline. recactl
                        // loads nothing at numrec, and guardrecords may now contact the server.
                        sqldat = true;
                        initcpu = numrec;


                        // The merge runs before the achievement checks, so the unlocks use the
                        // merged totals.
                        actpendSQL();

                        if (isSignedIn()) {
                            // Same thresholds as in actualizacpu: at least 200 games and more than
                            // a quarter won, so 51 of 200 unlocks and 50 does not.
                            if ((recordutilsPE.npar >= 200) && (recordutilsPE.pargan > recordutilsPE.npar / 4)) {

                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_win_25_7_rows_pyramid_matches_PE));
                            }
                            if ((recordutilsPE.npar6 >= 200) && (recordutilsPE.pargan6 > recordutilsPE.npar6 / 2)) {

                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_win_50_6_rows__6_cards_pyramid_matches_PE));
                            }
                            if ((recordutilsPE.npar7 >= 200) && (recordutilsPE.pargan7 > recordutilsPE.npar7 / 4)) {

                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_win_25_7_rows__7_cards_pyramid_matches_PE));
                            }

                            if ((recordutilsPE.pargan6 + recordutilsPE.pargan7 + recordutilsPE.pargan) > 0) {
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .setStepsImmediate(getString(R.string.achievement_win_500_matches_PE),
                                                (recordutilsPE.pargan6 + recordutilsPE.pargan7 + recordutilsPE.pargan));
                            }

                            // totpto is divided first and then narrowed to int. For example,
                            // 123456 points becomes 1234 steps.
                            int ptos = (int) (recordutilsPE.totpto / 100);
                            // For example, totpto 123456 gives 1234 steps, and totpto 99 gives 0,
                            // which sends nothing.
                            if (ptos > 0) {
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .setStepsImmediate(getString(R.string.achievement_achieve_1000000_points_PE),
                                                ptos);
                            }

                            // Each best time of -1 is skipped. Otherwise 30, 45 and 60 are
                            // cumulative thresholds: a best of 40 unlocks the 45 and 60
                            // achievements.
                            if ((recordutilsPE.mejtmp <=30)&&(recordutilsPE.mejtmp !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));
                            if ((recordutilsPE.mejtmp <=45)&&(recordutilsPE.mejtmp !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));
                            if ((recordutilsPE.mejtmp <=60)&&(recordutilsPE.mejtmp !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));
                            // Move thresholds are 30, 40 and 50. A best of 45 unlocks only the
                            // 50-move achievement.
                            if ((recordutilsPE.mejmov <=30)&&(recordutilsPE.mejmov !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));
                            if ((recordutilsPE.mejmov <=40)&&(recordutilsPE.mejmov !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));
                            if ((recordutilsPE.mejmov <=50)&&(recordutilsPE.mejmov !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));

                            if ((recordutilsPE.mejtmp6 <=30) && (recordutilsPE.mejtmp6 != defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));
                            if ((recordutilsPE.mejtmp6 <=45) && (recordutilsPE.mejtmp6 != defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));
                            if ((recordutilsPE.mejtmp6 <=60)&&(recordutilsPE.mejtmp6 !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));
                            if ((recordutilsPE.mejmov6 <=30)&&(recordutilsPE.mejmov6 !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));
                            if ((recordutilsPE.mejmov6 <=40)&&(recordutilsPE.mejmov6 !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));
                            if ((recordutilsPE.mejmov6 <=50)&&(recordutilsPE.mejmov6 !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));

                            if ((recordutilsPE.mejtmp7 <=30) && (recordutilsPE.mejtmp7 != defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));
                            if ((recordutilsPE.mejtmp7 <=45) && (recordutilsPE.mejtmp7 != defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));
                            if ((recordutilsPE.mejtmp7 <=60)&&(recordutilsPE.mejtmp7 !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));
                            if ((recordutilsPE.mejmov7 <=30)&&(recordutilsPE.mejmov7 !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));
                            if ((recordutilsPE.mejmov7 <=40)&&(recordutilsPE.mejmov7 !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));
                            if ((recordutilsPE.mejmov7 <=50)&&(recordutilsPE.mejmov7 !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));
                        }

                        // actualizacpu is posted to the main thread. With sqldat true and initcpu
                        // at numrec it only resets reintentos.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                actualizacpu();
                            }
                        });
                        reader.close();
                        return sb.toString();
                    }

                }

                reader.close();

            } catch(Exception ex) {
                // Any failure, including a reply without the expected keys, leaves sqldat false,
                // so onPostExecute starts or resumes the leaderboard chain.
                sqldat = false;
                return "Exception2: " + ex.getMessage();
            } finally {
                if(conn != null) {
                    conn.disconnect();
                }
            }

            // Reached when the reply was empty, or when server data was already loaded and parsing
            // was skipped.
            return null;
        }

        protected void onPostExecute(String result) {
            Depuracion("PG_sql_get2:"+result+" "+sqldat, false);

            // Without server data, actualizacpu runs first; at numrec this may restart, finish or
            // reload. If no step has started yet, the chain then begins at step 0 with lPJ.
            if (!sqldat) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        actualizacpu();
                    }
                });

                // Only a fresh start begins the chain here. A chain already under way is left to
                // its own callbacks and timer.
                if (initcpu == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                lPJ();
                            } catch (SecurityException e) {
                                desconectabotones();
                            }
                        }
                    });
                }
            }
        }
    }

}
