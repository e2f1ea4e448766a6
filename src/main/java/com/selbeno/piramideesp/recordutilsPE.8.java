package com.selbeno.piramideesp;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.util.Timer;

// Handles leaderboard loading, score submission and the retry and reconnection flow
// for the Pyramid game records.
public class recordutilsPE extends recordutils {
    /**
     * initcpu is the chain position from 0 to 21 across the leaderboards, shared statically
     * between instances. At 0 it also means records are not yet loaded (see onStart).
     */
    static int initcpu = 0;
    /**
     * leido stays -1 until some leaderboard read succeeds, then holds the step index where that
     * happened.
     */
    static int leido = -1;
    /**
     * reintentos is shared by every load in the chain, so maxreint bounds the attempts across
     * retries of the current step. It is not bounded per callback.
     */
    public static int maxreint = 3;
    static String cplayer = "";
    static int mejmov7 = 0;
    static int permov7 = 0;
    static int permov6 = 0;
    static int pertmp7 = 0;
    static int ppermov7 = 0;
    static int ppermov6 = 0;
    static int ppertmp7 = 0;
    static long totpto = 0;
    /**
     * collection is passed to loadPlayerCenteredScores. It starts at 3 and drops to 0 after a
     * 26703 failure, and stays 0 for later boards.
     */
    static int collection = 3;
    static Timer timer3;
    int reintentos;
    int defrec = 0;
    /**
     * defrec2 marks an empty pending value for the p-prefixed fields. Nothing is submitted while a
     * field equals it.
     */
    int defrec2 = -1;
    boolean conectado = false;
    GoogleSignInOptions signInOptions;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Loads the signed-in player's own score directly, time span 2 and collection 0. It is used
     * when the centred list did not return this player first.
     */
    private void iPJ7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE), 2, 0).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                // A null result from a successful task is treated like a failure. Both count
                // toward maxreint before giving up through tim().
                if (annotatedData != null) {
                    recordutilsPE.this.processResultPJ7(null, annotatedData, false, true);
                } else {
                    recordutilsPE.this.reintentos++;
                    if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                        recordutilsPE.this.tim();
                    } else {
                        recordutilsPE.this.iPJ7();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                recordutilsPE.this.reintentos++;
                if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                    recordutilsPE.this.tim();
                } else {
                    recordutilsPE.this.iPJ7();
                }
            }
        });
    }

    private void processResultPerMov6(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData, AnnotatedData<LeaderboardScore> annotatedData2, boolean fromList, boolean fromPlayer) {
        try {
            // Results are only handled while the chain is at step 17. A late callback from an
            // earlier or repeated request then changes nothing except releasing its buffer.
            if (initcpu == 17) {
                // A null list result counts as one retry. Retries stop and tim() runs once the
                // player is signed out or reintentos reaches maxreint.
                if (annotatedData == null && fromList) {
                    if (fromPlayer) {
                        recordutilsPE.this.reintentos++;
                        if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                            recordutilsPE.this.tim();
                        } else {
                            recordutilsPE.this.iPerMov6();
                        }
                    } else {
                        recordutilsPE.this.reintentos++;
                        if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                            recordutilsPE.this.tim();
                        } else {
                            recordutilsPE.this.lPerMov6();
                        }
                    }
                } else {
                    int aux1 = recordutilsPE.permov6;
                    // Once any read has finished (leido not -1), the pending value becomes the
                    // starting point, so a server score only replaces it when larger. aux1 keeps
                    // the old value so it can be restored if the returned row is not this
                    // player's.
                    if (recordutilsPE.leido != -1) {
                        recordutilsPE.permov6 = recordutilsPE.ppermov6;
                    }
                    if (fromList) {
                        if (annotatedData.get().getScores().getCount() > 0) {
                            // The first row of a player-centred list may belong to someone else.
                            // In that case the value is restored and the direct current-player
                            // query is used instead, and this call returns before initcpu
                            // advances.
                            if (!annotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                recordutilsPE.permov6 = aux1;
                                if (recordutilsPE.this.isSignedIn()) {
                                    recordutilsPE.this.iPerMov6();
                                    return;
                                }
                                return;
                            }
                            // The raw score is a long and is narrowed to int. It only replaces
                            // permov6 when it exceeds the pending value. For example, a server 40
                            // with pending 35 gives permov6 40; a server 30 keeps 35.
                            int aux2 = (int) annotatedData.get().getScores().get(0).getRawScore();
                            if (aux2 > recordutilsPE.ppermov6) {
                                recordutilsPE.permov6 = aux2;
                            }
                            // The first successful read records the step index where it happened.
                            // Later steps then take the "read done" branch of the submit check.
                            if (recordutilsPE.leido == -1) {
                                recordutilsPE.leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (annotatedData2.get() != null) {
                            int aux3 = (int) annotatedData2.get().getRawScore();
                            if (aux3 > recordutilsPE.ppermov6) {
                                recordutilsPE.permov6 = aux3;
                            }
                        }
                        if (recordutilsPE.leido == -1) {
                            recordutilsPE.leido = initcpu;
                        }
                    }
                    // Submission needs a pending value in ppermov6 (not defrec2), a signed-in
                    // player, and either a completed read (leido not -1) or a reached value equal
                    // to the pending one. After submitting, the pending value is reset to defrec2
                    // and saved, so the same value is not sent twice.
                    if (recordutilsPE.ppermov6 != recordutilsPE.this.defrec2 && ((recordutilsPE.leido != -1 || recordutilsPE.permov6 == recordutilsPE.ppermov6) && recordutilsPE.this.isSignedIn())) {
                        Games.getLeaderboardsClient(recordutilsPE.this, GoogleSignIn.getLastSignedInAccount(recordutilsPE.this)).submitScore(recordutilsPE.this.getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements_PE), recordutilsPE.ppermov6);
                        recordutilsPE.ppermov6 = recordutilsPE.this.defrec2;
                        recordutilsPE.this.guardrecords(false);
                    }
                    // Advancing initcpu before the next load keeps the step guard of the next
                    // handler (initcpu == 18) true when its result arrives. Swapping these two
                    // lines would make the next result be ignored.
                    recordutilsPE.initcpu++;
                    recordutilsPE.this.actualizacpu();
                    if (recordutilsPE.this.isSignedIn()) {
                        recordutilsPE.this.lMejTmp7();
                    }
                }
            }
            // Only list results carry a buffer that must be released. Player results are left
            // alone. A null list never gets here, because it takes the retry branch above.
            // SecurityException from a lost sign-in also skips the release and disables the
            // buttons instead.
            if (fromList) {
                annotatedData.get().release();
            }
        } catch (SecurityException e) {
            recordutilsPE.this.desconectabotones();
        }
    }

    private void lMejMov7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), 2, recordutilsPE.collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                recordutilsPE.this.processResultMejMov7(annotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                // A failure whose message starts with 26703 (logged as no_friends) switches
                // collection to 0 and reloads without counting a retry. The next attempt then does
                // not ask for the friends collection again.
                if (exc.getMessage().startsWith(Integer.toString(26703))) {
                    recordutilsPE.this.Depuracion("no_friends:" + recordutilsPE.initcpu, false);
                    recordutilsPE.collection = 0;
                    if (recordutilsPE.this.isSignedIn()) {
                        recordutilsPE.this.lMejMov7();
                    }
                } else {
                    recordutilsPE.this.reintentos++;
                    // A 26504 failure (logged as no_data) only acts on exactly the maxreint-th
                    // retry. If mejmov7 still holds defrec2, the result is processed with no data
                    // so the chain can still move on.
                    if (exc.getMessage().startsWith(Integer.toString(26504)) && recordutilsPE.this.reintentos == recordutilsPE.maxreint) {
                        recordutilsPE.this.Depuracion("no_data:" + recordutilsPE.this.isSignedIn(), false);
                        if (recordutilsPE.this.isSignedIn() && recordutilsPE.mejmov7 == recordutilsPE.this.defrec2) {
                            recordutilsPE.this.processResultMejMov7(null, null, false, false);
                        }
                    } else if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                        recordutilsPE.this.tim();
                    } else {
                        recordutilsPE.this.lMejMov7();
                    }
                }
            }
        });
    }

    private void iMejMov7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), 2, 0).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                if (annotatedData != null) {
                    recordutilsPE.this.processResultMejMov7(null, annotatedData, false, true);
                } else {
                    recordutilsPE.this.reintentos++;
                    if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                        recordutilsPE.this.tim();
                    } else {
                        recordutilsPE.this.iMejMov7();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                recordutilsPE.this.reintentos++;
                if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                    recordutilsPE.this.tim();
                } else {
                    recordutilsPE.this.iMejMov7();
                }
            }
        });
    }

    private void processResultPerTmp7(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData, AnnotatedData<LeaderboardScore> annotatedData2, boolean fromList, boolean fromPlayer) {
        try {
            // Step 19 of the chain. It follows the same read, compare and submit rules as step 17,
            // for the worst-time board.
            if (initcpu == 19) {
                if (annotatedData == null && fromList) {
                    if (fromPlayer) {
                        recordutilsPE.this.reintentos++;
                        if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                            recordutilsPE.this.tim();
                        } else {
                            recordutilsPE.this.iPerTmp7();
                        }
                    } else {
                        recordutilsPE.this.reintentos++;
                        if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                            recordutilsPE.this.tim();
                        } else {
                            recordutilsPE.this.lPerTmp7();
                        }
                    }
                } else {
                    int aux1 = recordutilsPE.pertmp7;
                    if (recordutilsPE.leido != -1) {
                        recordutilsPE.pertmp7 = recordutilsPE.ppertmp7;
                    }
                    if (fromList) {
                        if (annotatedData.get().getScores().getCount() > 0) {
                            if (!annotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                recordutilsPE.pertmp7 = aux1;
                                if (recordutilsPE.this.isSignedIn()) {
                                    recordutilsPE.this.iPerTmp7();
                                    return;
                                }
                                return;
                            }
                            int aux2 = (int) annotatedData.get().getScores().get(0).getRawScore();
                            if (aux2 > recordutilsPE.ppertmp7) {
                                recordutilsPE.pertmp7 = aux2;
                            }
                            if (recordutilsPE.leido == -1) {
                                recordutilsPE.leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (annotatedData2.get() != null) {
                            int aux3 = (int) annotatedData2.get().getRawScore();
                            if (aux3 > recordutilsPE.ppertmp7) {
                                recordutilsPE.pertmp7 = aux3;
                            }
                        }
                        if (recordutilsPE.leido == -1) {
                            recordutilsPE.leido = initcpu;
                        }
                    }
                    if (recordutilsPE.ppertmp7 != recordutilsPE.this.defrec2 && ((recordutilsPE.leido != -1 || recordutilsPE.pertmp7 == recordutilsPE.ppertmp7) && recordutilsPE.this.isSignedIn())) {
                        Games.getLeaderboardsClient(recordutilsPE.this, GoogleSignIn.getLastSignedInAccount(recordutilsPE.this)).submitScore(recordutilsPE.this.getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE), recordutilsPE.ppertmp7);
                        recordutilsPE.ppertmp7 = recordutilsPE.this.defrec2;
                        recordutilsPE.this.guardrecords(false);
                    }
                    // initcpu moves to 20 before lMejMov7 starts, so its handler sees the step it
                    // expects.
                    recordutilsPE.initcpu++;
                    recordutilsPE.this.actualizacpu();
                    if (recordutilsPE.this.isSignedIn()) {
                        recordutilsPE.this.lMejMov7();
                    }
                }
            }
            if (fromList) {
                annotatedData.get().release();
            }
        } catch (SecurityException e) {
            recordutilsPE.this.desconectabotones();
        }
    }

    private void lPtoTot() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_total_points_PE), 2, recordutilsPE.collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                recordutilsPE.this.processResultPtoTot(annotatedData, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                if (exc.getMessage().startsWith(Integer.toString(26703))) {
                    recordutilsPE.this.Depuracion("no_friends:" + recordutilsPE.initcpu, false);
                    recordutilsPE.collection = 0;
                    if (recordutilsPE.this.isSignedIn()) {
                        recordutilsPE.this.lPtoTot();
                    }
                } else {
                    recordutilsPE.this.reintentos++;
                    if (exc.getMessage().startsWith(Integer.toString(26504)) && recordutilsPE.this.reintentos == recordutilsPE.maxreint) {
                        recordutilsPE.this.Depuracion("no_data:" + recordutilsPE.this.isSignedIn(), false);
                        // The no-data shortcut for total points compares with defrec, not defrec2.
                        // It only proceeds when totpto still holds that default.
                        if (recordutilsPE.this.isSignedIn() && recordutilsPE.totpto == recordutilsPE.this.defrec) {
                            recordutilsPE.this.processResultPtoTot(null, null, false, false);
                        }
                    } else if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                        recordutilsPE.this.tim();
                    } else {
                        recordutilsPE.this.lPtoTot();
                    }
                }
            }
        });
    }

    private void iPtoTot() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_total_points_PE), 2, 0).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                if (annotatedData != null) {
                    recordutilsPE.this.processResultPtoTot(null, annotatedData, false, true);
                } else {
                    recordutilsPE.this.reintentos++;
                    if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                        recordutilsPE.this.tim();
                    } else {
                        recordutilsPE.this.iPtoTot();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exc) {
                recordutilsPE.this.reintentos++;
                if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                    recordutilsPE.this.tim();
                } else {
                    recordutilsPE.this.iPtoTot();
                }
            }
        });
    }

    private void processResultPerMov7(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData, AnnotatedData<LeaderboardScore> annotatedData2, boolean fromList, boolean fromPlayer) {
        try {
            // Step 21 is the last step in recactl and recact. After initcpu becomes 22, no further
            // load is started from here.
            if (initcpu == 21) {
                if (annotatedData == null && fromList) {
                    if (fromPlayer) {
                        recordutilsPE.this.reintentos++;
                        if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                            recordutilsPE.this.tim();
                        } else {
                            recordutilsPE.this.iPerMov7();
                        }
                    } else {
                        recordutilsPE.this.reintentos++;
                        if (!recordutilsPE.this.isSignedIn() || recordutilsPE.this.reintentos >= recordutilsPE.maxreint) {
                            recordutilsPE.this.tim();
                        } else {
                            recordutilsPE.this.lPerMov7();
                        }
                    }
                } else {
                    int aux1 = recordutilsPE.permov7;
                    if (recordutilsPE.leido != -1) {
                        recordutilsPE.permov7 = recordutilsPE.ppermov7;
                    }
                    if (fromList) {
                        if (annotatedData.get().getScores().getCount() > 0) {
                            if (!annotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(recordutilsPE.cplayer)) {
                                recordutilsPE.permov7 = aux1;
                                if (recordutilsPE.this.isSignedIn()) {
                                    recordutilsPE.this.iPerMov7();
                                    return;
                                }
                                return;
                            }
                            int aux2 = (int) annotatedData.get().getScores().get(0).getRawScore();
                            if (aux2 > recordutilsPE.ppermov7) {
                                recordutilsPE.permov7 = aux2;
                            }
                            if (recordutilsPE.leido == -1) {
                                recordutilsPE.leido = initcpu;
                            }
                        }
                    } else if (fromPlayer) {
                        if (annotatedData2.get() != null) {
                            int aux3 = (int) annotatedData2.get().getRawScore();
                            if (aux3 > recordutilsPE.ppermov7) {
                                recordutilsPE.permov7 = aux3;
                            }
                        }
                        if (recordutilsPE.leido == -1) {
                            recordutilsPE.leido = initcpu;
                        }
                    }
                    if (recordutilsPE.ppermov7 != recordutilsPE.this.defrec2 && ((recordutilsPE.leido != -1 || recordutilsPE.permov7 == recordutilsPE.ppermov7) && recordutilsPE.this.isSignedIn())) {
                        Games.getLeaderboardsClient(recordutilsPE.this, GoogleSignIn.getLastSignedInAccount(recordutilsPE.this)).submitScore(recordutilsPE.this.getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE), recordutilsPE.ppermov7);
                        recordutilsPE.ppermov7 = recordutilsPE.this.defrec2;
                        recordutilsPE.this.guardrecords(false);
                    }
                    recordutilsPE.initcpu++;
                    recordutilsPE.this.actualizacpu();
                }
            }
            if (fromList) {
                annotatedData.get().release();
            }
        } catch (SecurityException e) {
            recordutilsPE.this.desconectabotones();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        this.mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        // Resumes the record chain on creation only if an account with games access is already
        // signed in.
        if (isSignedIn()) {
            Connected();
        }
    }

    protected void signInSilently() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        // Silent sign-in is attempted only when the last account lacks the games scopes. Connected
        // is then called once, guarded by conectado.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), signInOption.getScopeArray())) {
            GoogleSignIn.getClient(this, signInOption).silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        GoogleSignInAccount account = task.getResult();
                        if (recordutilsPE.this.isSignedIn() && !recordutilsPE.this.conectado) {
                            recordutilsPE.this.Connected();
                        }
                    }
                }
            });
        }
    }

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

    public void onPause() {
        super.onPause();
        // The timer is cancelled and cleared so no scheduled retry fires while paused. conectado
        // is reset so onResume reconnects.
        if (timer3 != null) {
            timer3.cancel();
            timer3 = null;
        }
        // Pending records are saved on every pause, so unsubmitted values survive the activity
        // being stopped.
        guardrecords(false);
        this.conectado = false;
    }

    public void onStart() {
        super.onStart();
        SharedPreferences settings = getSharedPreferences("PiramideEsp", 0);
        // Stored records are loaded only before the chain starts. Reloading later would overwrite
        // values read from the leaderboards.
        if (initcpu == 0) {
            cargarecords(settings, "", true);
        }
    }

    /**
     * Starts the list (player-centred) load for the current chain step. It does nothing when
     * signed out or when initcpu is outside 0 to 21.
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
     * Starts the direct current-player load for the current step, with the same bounds as recactl.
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
     * Debug sink. Here it ignores its arguments.
     */
    protected void Depuracion(String s, boolean b) {

    }
}
