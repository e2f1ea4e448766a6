package com.selbeno.piramideesp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import java.util.Timer;

/**
 * Game screen whose ganpar method ends a match. It updates the local, session and pending counters
 * and records, submits leaderboard scores and unlocks achievements for the pyramid type in ptipo.
 */
public class Activity1PE extends recordutilsPE
        implements MediaPlayer.OnPreparedListener, View.OnClickListener{

    AlertDialog alertDialog;
    boolean demostracion;
    int puntos;
    int pbaraja = 48;
    int tiempo;
    int movs;
    int ncmon;
    int ncdes;
    Timer timer;
    int ptipo;

    /**
     * Ends the current match. When contar is false or demostracion is true, no counter, record or
     * achievement changes. A demonstration always leaves through salir() with nothing saved and no
     * dialog. Only a counted, non-demonstration match calls guardrecords, and only a win shows the
     * dialog here.
     */
    public void ganpar(boolean contar, boolean gano) {

        String mensaje;

        // Stopping the timer first keeps tiempo fixed while it is compared against the records
        // below. Setting it to null makes a second call skip the cancel.
        if (timer !=null) {
            timer.cancel();
            timer = null;
        }

        // Leaderboard scores are only submitted when no pending counters are left
        long pendientes = ppargan + pparper + ppargan6 + pparper6 + ppargan7 + pparper7;

        // ptipo 0, 1 and anything else pick the 7-row, 6-row/6-card and 7-row/7-card counter sets.
        // Every branch below follows the same mapping.
        if (!demostracion && contar) {

            if (ptipo == 0) {
                npar++;
                spnpar++;

                // When scores cannot be submitted now, the p-prefixed counter keeps the count
                // instead, so it can be sent later. After that, pendientes stays non-zero until
                // those counters are cleared elsewhere.
                if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0)
                    Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches_PE), npar);
                else
                    pnpar++;

            } else if (ptipo == 1) {
                npar6++;
                spnpar6++;

                if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0)
                    Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches_PE), npar6);
                else
                    pnpar6++;

            } else {
                npar7++;
                spnpar7++;

                if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0)
                    Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE), npar7);
                else
                    pnpar7++;

            }
        }

        if (!gano) {

            mensaje = getString(R.string.pierdespartida);

            // A loss submits both the lost and won totals for the type, and the won total does not
            // change here.
            if (!demostracion && contar) {

                if (ptipo == 0) {
                    parper++;
                    spparper++;

                    // The same four conditions gate every direct submission: signed in, leido at
                    // 0, initcpu at least minrec, and nothing pending.
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE), parper);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE), pargan);
                    } else
                        pparper++;

                } else if (ptipo == 1) {
                    parper6++;
                    spparper6++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE), parper6);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE), pargan6);
                    } else
                        pparper6++;

                } else {
                    parper7++;
                    spparper7++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE), parper7);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE), pargan7);
                    } else
                        pparper7++;

                }
            }
        } else {

            // A win submits the lost and won totals for its type, just as a loss does.
            mensaje = getString(R.string.ganaspartida);

            if (!demostracion && contar) {

                // The movement and time thresholds are not exclusive. For example, movs 28 unlocks
                // the 30, 40 and 50 achievements together. These unlocks only need sign-in, not
                // the leido/initcpu checks.
                if (isSignedIn()) {

                    if (movs <= 30)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));

                    if (movs <= 40)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));

                    if (movs <= 50)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));

                    if (tiempo <= 30)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));

                    if (tiempo <= 45)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));

                    if (tiempo <= 60)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));

                }

                // Records the time of the last win per player and deck size. It also sets a flag
                // per player, deck size and type. commit() writes synchronously before the
                // leaderboard work continues.
                SharedPreferences.Editor editor = getSharedPreferences("PiramideEsp", 0).edit();

                editor.putLong(cplayer + "Time"+pbaraja, System.currentTimeMillis());
                editor.putBoolean(cplayer+pbaraja+ptipo, true);
                editor.commit();

                if (ptipo == 0) {

                    pargan++;

                    sppargan++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE), parper);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE), pargan);
                    } else
                        ppargan++;

                    if (isSignedIn()) {

                        // ncdes and ncmon both at 0 counts as clearing every card. pbaraja 40
                        // picks the 40-card achievement, and any other deck size picks the 48-card
                        // one.
                        if (ncdes == 0 && ncmon == 0) {
                            if (pbaraja == 40)
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_40_PE));
                            else
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_48_PE));
                        }

                        if (pbaraja == 40)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_7_rows_pyramid_match_40_PE));
                        else
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_7_rows_pyramid_match_48_PE));

                        // Steps are set to the sum of wins over all three types, so each type's
                        // branch sends the same total.
                        if (leido == 0 && initcpu >= minrec)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    setStepsImmediate(getString(R.string.achievement_win_500_matches_PE), pargan + pargan6 + pargan7);
                    }

                    // defrec2 marks "no record yet", so the first win always replaces it, whatever
                    // its value.
                    if (tiempo < mejtmp || mejtmp == defrec2)
                        mejtmp = tiempo;
                    // The sp-prefixed records are updated with the same rule as the local ones.
                    if (tiempo < spmejtmp || spmejtmp == defrec2)
                        spmejtmp = tiempo;
                    // The best time goes to the leaderboard directly only while the pending best
                    // still equals defrec2. In every other case the new value is kept in pmejtmp
                    // instead.
                    if (tiempo < pmejtmp || pmejtmp == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows_pyramid_best_time_PE), tiempo);
                        else
                            pmejtmp = tiempo;
                    }

                    if (movs < mejmov || mejmov == defrec2)
                        mejmov = movs;
                    if (movs < spmejmov || spmejmov == defrec2)
                        spmejmov = movs;
                    // Fewest movements follows the same rule as best time, using pmejmov and
                    // defrec2.
                    if (movs < pmejmov || pmejmov == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements_PE), movs);
                        else
                            pmejmov = movs;
                    }

                    // Worst-time and most-movement records have no defrec2 check. Any larger value
                    // replaces them.
                    if (tiempo > pertmp)
                        pertmp = tiempo;
                    if (tiempo > sppertmp)
                        sppertmp = tiempo;
                    // A larger time replaces the pending worst time unless it is submitted
                    // directly. Direct submission happens only while ppertmp still equals defrec2
                    // and the usual conditions hold.
                    if (tiempo > ppertmp ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time_PE), tiempo);
                        else
                            ppertmp = tiempo;
                    }

                    if (movs > permov)
                        permov = movs;
                    if (movs > sppermov)
                        sppermov = movs;
                    if (movs > ppermov ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppermov == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements_PE), movs);
                        else
                            ppermov = movs;
                    }

                } else if (ptipo == 1) {

                    pargan6++;

                    sppargan6++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE), parper6);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE), pargan6);
                    } else
                        ppargan6++;

                    if (isSignedIn()) {

                        if (ncdes == 0 && ncmon == 0) {
                            if (pbaraja == 40)
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_40_PE));
                            else
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_48_PE));
                        }

                        if (pbaraja == 40)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_6_rows__6_cards_pyramid_match_40_PE));
                        else
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_6_rows__6_cards_pyramid_match_48_PE));

                        if (leido == 0 && initcpu >= minrec)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    setStepsImmediate(getString(R.string.achievement_win_500_matches_PE), pargan + pargan6 + pargan7);
                    }

                    if (tiempo < mejtmp6 || mejtmp6 == defrec2)
                        mejtmp6 = tiempo;
                    if (tiempo < spmejtmp6 || spmejtmp6 == defrec2)
                        spmejtmp6 = tiempo;
                    // This 6-row/6-card branch repeats the ptipo 0 record rules, using the fields
                    // ending in 6.
                    if (tiempo < pmejtmp6 || pmejtmp6 == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp6 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time_PE), tiempo);
                        else
                            pmejtmp6 = tiempo;
                    }

                    if (movs < mejmov6 || mejmov6 == defrec2)
                        mejmov6 = movs;
                    if (movs < spmejmov6 || spmejmov6 == defrec2)
                        spmejmov6 = movs;
                    if (movs < pmejmov6 || pmejmov6 == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov6 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements_PE), movs);
                        else
                            pmejmov6 = movs;
                    }

                    if (tiempo > pertmp6)
                        pertmp6 = tiempo;
                    if (tiempo > sppertmp6)
                        sppertmp6 = tiempo;
                    if (tiempo > ppertmp6 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp6 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time_PE), tiempo);
                        else
                            ppertmp6 = tiempo;
                    }

                    if (movs > permov6)
                        permov6 = movs;
                    if (movs > sppermov6)
                        sppermov6 = movs;
                    if (movs > ppermov6 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppermov6 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements_PE), movs);
                        else
                            ppermov6 = movs;
                    }

                } else {

                    pargan7++;
                    sppargan7++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE), parper7);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE), pargan7);
                    } else
                        ppargan7++;

                    if (isSignedIn()) {

                        if (ncdes == 0 && ncmon == 0) {
                            if (pbaraja == 40)
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_40_PE));
                            else
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_48_PE));
                        }

                        if (pbaraja == 40)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_7_rows__7_cards_pyramid_match_40_PE));
                        else
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_7_rows__7_cards_pyramid_match_48_PE));

                        if (leido == 0 && initcpu >= minrec)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    setStepsImmediate(getString(R.string.achievement_win_500_matches_PE), pargan + pargan6 + pargan7);
                    }

                    if (tiempo < mejtmp7 || mejtmp7 == defrec2)
                        mejtmp7 = tiempo;
                    if (tiempo < spmejtmp7 || spmejtmp7 == defrec2)
                        spmejtmp7 = tiempo;
                    // This 7-row/7-card branch repeats the ptipo 0 record rules, using the fields
                    // ending in 7.
                    if (tiempo < pmejtmp7 || pmejtmp7 == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp7 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE), tiempo);
                        else
                            pmejtmp7 = tiempo;
                    }

                    if (movs < mejmov7 || mejmov7 == defrec2)
                        mejmov7 = movs;
                    if (movs < spmejmov7 || spmejmov7 == defrec2)
                        spmejmov7 = movs;
                    if (movs < pmejmov7 || pmejmov7 == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov7 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), movs);
                        else
                            pmejmov7 = movs;
                    }

                    if (tiempo > pertmp7)
                        pertmp7 = tiempo;
                    if (tiempo > sppertmp7)
                        sppertmp7 = tiempo;
                    if (tiempo > ppertmp7 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp7 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE), tiempo);
                        else
                            ppertmp7 = tiempo;
                    }

                    if (movs > permov7)
                        permov7 = movs;
                    if (movs > sppermov7)
                        sppermov7 = movs;
                    if (movs > ppermov7 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppermov7 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE), movs);
                        else
                            ppermov7 = movs;
                    }

                }
            }
        }

        if (!demostracion&&contar) {

            if (isSignedIn()) {

                if (leido == 0 && initcpu >= minrec) {
                    // Integer division sets the bar. For example, with npar 201 the bar is 201 / 4
                    // = 50, so at least 51 wins are needed. The 6-row type uses a half: npar6 200
                    // needs more than 100 wins.
                    if (npar >= 200 && pargan > npar / 4 && ptipo == 0)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_win_25_7_rows_pyramid_matches_PE));

                    if (npar6 >= 200 && pargan6 > npar6 / 2 && ptipo == 1)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_win_50_6_rows__6_cards_pyramid_matches_PE));

                    if (npar7 >= 200 && pargan7 > npar7 / 4 && ptipo == 2)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_win_25_7_rows__7_cards_pyramid_matches_PE));
                }

                // The points achievement only needs sign-in and a counted match, not the
                // leido/initcpu checks.
                if (puntos >= 1250)
                    Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                            unlockImmediate(getString(R.string.achievement_more_than_1250_points_PE));

            }
        }

        if (!demostracion&&contar) {
            // Points are added to the totals whether the match was won or lost.
            totpto += puntos;
            sptotpto += puntos;

            // Unlike the match counters, the total is not gated on pendientes. If it cannot be
            // submitted, only this match's points are added to ptotpto.
            if (isSignedIn()&&leido == 0 && initcpu >= minrec)
                Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                        submitScore(getString(R.string.leaderboard_total_points_PE),totpto);
            else
                ptotpto+=puntos;

            // One step stands for 100 points. For example, totpto 123456 gives 1234 steps. Totals
            // under 100 give 0, and then no steps are set. The cast applies to totpto before the
            // division.
            if(isSignedIn()&&((int)totpto/100>0)&&leido==0&&initcpu>=minrec)
                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                        setStepsImmediate(getString(R.string.achievement_achieve_1000000_points_PE), (int) totpto / 100);

        }

        if (demostracion)
            salir();
        else {

            // Records are saved before the dialog appears, so they are stored even if the dialog
            // is never shown.
            if (contar)
                guardrecords(true);

            if (gano) {

                AlertDialog.Builder builder1 = new AlertDialog.Builder(Activity1PE.this);
                // The dialog cannot be cancelled, so the only way out is the button, which calls
                // salir(). After a loss no dialog is built here, and mensaje is left unused.
                builder1.setMessage(mensaje)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                salir();
                            }
                        });
                alertDialog = builder1.create();

                // Showing a dialog on an activity that is already finishing can throw a window
                // error, so the dialog is skipped then.
                if (!isFinishing())
                    alertDialog.show();

            }

        }

    }

    boolean salir;
}
