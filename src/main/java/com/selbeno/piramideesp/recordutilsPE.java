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

public class recordutilsPE extends recordutils {
    static int npar;
    static int pargan;
    static int parper;
    static int pertmp;
    static int permov;
    static int mejtmp;
    static int mejmov;
    static int collection=3;
    static long totpto;
    static long ptotpto;
    static int npar6;
    static int pargan6;
    static int parper6;
    static int pertmp6;
    static int permov6;
    static int mejtmp6;
    static int mejmov6;
    static int npar7;
    static int pargan7;
    static int parper7;
    static int pertmp7;
    static int permov7;
    static int mejtmp7;
    static int mejmov7;
    static int pnpar;
    static int pparper;
    static int ppargan;
    static int ppertmp;
    static int ppermov;
    static int pmejmov;
    static int pmejtmp;
    static int pnpar6;
    static int pparper6;
    static int ppargan6;
    static int ppertmp6;
    static int ppermov6;
    static int pmejmov6;
    static int pmejtmp6;
    static int pnpar7;
    static int pparper7;
    static int ppargan7;
    static int ppertmp7;
    static int ppermov7;
    static int pmejmov7;
    static int pmejtmp7;
    static int initcpu;
    static long pparcpu;
    static long pparcpu6;
    static long pparcpu7;
    static String cplayer="";
    static String cplayer2="";
    static String cplayern="";
    static int anpar;
    static int anpar6;
    static int anpar7;

    /**
     * Upper bound on leaderboard attempts per cycle, shared by lPJ and iPJ.
     */
    public static int maxreint=3; // Número de reintentos

    static Timer timer3;
    MyTimerTask3 myTimerTask3;
    private GoogleSignInClient mGoogleSignInClient;
    GoogleSignInOptions signInOptions;
    int defrec=0;
    int defrec2=-1;
    int initonl=0;
    int reintentos;
    boolean conectado=false;
    boolean sqldat=false;
    /**
     * Value in milliseconds, as used by java.util.Timer.
     */
    int delay=10000;
    int antinit=-1;
    /**
     * initcpu equal to numrec marks initialization as complete. Several branches test for that
     * exact value.
     */
    static int numrec     =22;
    static int minrec     = 10;
    static int leido=-1;
    static int spnpar;
    static int sppargan;
    static int spparper;
    static int sppertmp;
    static int sppermov;
    static int spmejmov;
    static int spmejtmp;
    static long sptotpto;
    static int spnpar6;
    static int sppargan6;
    static int spparper6;
    static int sppertmp6;
    static int sppermov6;
    static int spmejmov6;
    static int spmejtmp6;
    static int spnpar7;
    static int sppargan7;
    static int spparper7;
    static int sppertmp7;
    static int sppermov7;
    static int spmejmov7;
    static int spmejtmp7;

    /**
     * Runs once: the null check makes a late second firing do nothing. It resets the shared retry
     * counter before recact and then drops the timer.
     */
    class MyTimerTask3 extends TimerTask {
        public void run() {
            if (timer3 != null) {
                reintentos = 0;
                recact();
                timer3.cancel();
                timer3=null;
            }
        }
    }

    /**
     * The local copy under the empty prefix is always written. The player copy and the SQL call
     * happen only once a player id is known, and the SQL call also needs initcpu to have reached
     * numrec and an active sign-in.
     */
    public void guardrecords(boolean sqlcmd) { // Guarda los records con el local (cplayer="") y con el jugador
        cguardrecords("");
        if (!cplayer.equals("")) {
            cguardrecords(cplayer);
            if (initcpu==numrec) {
                if (sqlcmd) {
                    if (isSignedIn()) {
                        if (sqldat) {
                            // sqldat picks between updating an existing SQL row and inserting a
                            // new one. Connected clears it, so after a reconnect the first save
                            // inserts.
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
     * Writes every record set under the prefix xcplayer. An empty prefix is the local,
     * player-independent copy. Key names must match those read in cargarecords.
     */
    public void cguardrecords(String xcplayer) {
        SharedPreferences settings = getSharedPreferences("PiramideEsp", 0);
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
        // commit writes synchronously, so the values are stored before the caller goes on.
        editor.commit();
    }

    /**
     * Loads records for the prefix xcplayer into the static fields. Counters default to defrec
     * (0), and best or worst values to defrec2 (-1), which stands for no value yet.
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
        String currplayer= settings.getString("cplayer","");
        // The P and S blocks are read only for the local key, or for a player other than the one
        // last stored under "cplayer" when one is stored. Reloading the player who is already
        // stored keeps the P and S values now in memory instead of overwriting them.
        if (xcplayer.equals("")||(!xcplayer.equals(currplayer)&&!currplayer.equals(""))) {
            // The P values fall back to the base values read just above, so the base block must be
            // loaded first. A key with no P entries starts with P equal to its base records.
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
            // Unlike the other P fields, these two fall back to defrec2 rather than to their base
            // values.
            ppertmp7= settings.getInt(xcplayer+"Records7P_pertmp",defrec2);
            ppermov7= settings.getInt(xcplayer+"Records7P_permov",defrec2);
            ptotpto= settings.getLong(xcplayer+"RecordsP_totpto",totpto);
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
        // Loading a player other than the stored one, before initcpu reaches numrec, triggers
        // actualizacpu, but only when actlocal is set.
        if ((!xcplayer.equals(""))&&(!xcplayer.equals(currplayer))) {
            if ((initcpu!=numrec)&&actlocal) {
                actualizacpu();
                Depuracion("act_carga",false);
            }
        }
    }

    protected boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    public void Connected() {
        SharedPreferences settings = getSharedPreferences("PiramideEsp",0);
        // On the first connection the local records are loaded before any player-specific ones, so
        // a player with no stored keys inherits nothing from previous in-memory values.
        if(initcpu==0) cargarecords(settings,"",true);
        conectado = true;
        GamesClient gamesClient = Games.getGamesClient(this,GoogleSignIn.getLastSignedInAccount(this));
        gamesClient.setViewForPopups(findViewById(android.R.id.content));
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The player identity is cleared before the asynchronous lookup. Until onSuccess runs, the
        // rest of this method and any save see an empty cplayer, so only the local copy is
        // written.
        cplayer="";
        cplayer2="";
        cplayern="";
        sqldat=false;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (GoogleSignIn.hasPermissions(
                account,
                signInOptions.getScopeArray())) {
            // Ya conectado: se obtiene el jugador actual
            Games.getPlayersClient(this, account);
            Games.getPlayersClient(this, account).getCurrentPlayer().addOnSuccessListener(
                    new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            cplayer=player.getPlayerId();
                            cplayern=player.getDisplayName();
                            Depuracion("cplayer:"+initcpu,false);
                            // Player records are loaded and the player id is stored only when
                            // initcpu is 0 or numrec. Other values leave the current in-memory
                            // records in place.
                            if ((initcpu==0)||(initcpu==numrec)) {
                                cargarecords(settings,cplayer,true);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("cplayer",cplayer);
                                editor.commit();
                                // The SQL fetch starts after the player id has been stored, so
                                // cargarecords calls made later compare against this player.
                                new getSQL(recordutilsPE.this).execute(cplayer);
                            }
                        }
                    });
        }
        if (initcpu==0) {
            initcpu=0;
            initonl=0;
            leido=-1;
            // When pnpar is positive, pparcpu is the sum of pnpar, ppargan and pparper. For
            // example, 5 + 3 + 2 gives 10. When pnpar is 0, only wins and losses count, so 3 + 2
            // gives 5.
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
            // The retry counter starts fresh for the leaderboard calls that follow.
            reintentos=0;
            Depuracion("CONECTADO",false);
        } else {
            // When initcpu is past 0, the connection goes straight to the record update instead of
            // recomputing pparcpu.
            recactl();
        }
    }

    /**
     * Loads player-centred scores from the current collection, starting with collection 3.
     * reintentos is shared with iPJ and is reset only by Connected and the timer task.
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
                // This error switches permanently to the public collection and retries without
                // counting a retry. It does this only while signed in.
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    // Sin amigos: se pasa a la colección pública
                    Depuracion("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPJ();
                    }
                } else {
                    reintentos++;
                    // At exactly maxreint tries with this error, a player whose local npar is
                    // still the default is processed with no result. Any other error, or a
                    // non-default npar, ends with no further action.
                    if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos == maxreint)) {
                        Depuracion("no_data:" + isSignedIn(), false);
                        if (isSignedIn() && npar == defrec) {
                            processResultPJ(null, null, false, false);
                        }
                    } else {
                        // Other errors retry until maxreint attempts have been made, then hand
                        // over to tim.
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
     * Reads the current player's own score on the public collection. A null result is counted as a
     * failed try, like an exception.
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

}
