package com.selbeno.piramideesp;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Holds the per-mode game counts, wins, losses and best/worst time and move values as statics.
 * They are shared by every instance and filled from the server by getSQL.
 */
public class recordutilsPE extends recordutils {

    /**
     * -1 is the value treated as "no record" when checking the best values.
     */
    int defrec2 = -1;

    static int npar=0;
    static int npar6=0;
    static int npar7=0;

    static int pargan=0;
    static int pargan6=0;
    static int pargan7=0;

    static int parper=0;
    static int parper6=0;
    static int parper7=0;

    static int mejtmp;
    static int mejmov;
    static int pertmp;
    static int permov;

    static int mejtmp6;
    static int mejmov6;
    static int pertmp6;
    static int permov6;

    static int mejtmp7;
    static int mejmov7;
    static int pertmp7;
    static int permov7;

    static String cplayer="";
    static String cplayer2="";
    static String cplayern="";

    static long totpto=0;

    /**
     * Value copied into initcpu after a successful server load.
     */
    static int numrec=22;
    static int initcpu;
    boolean sqldat=false;



    /*AsyncTask de obtener datos de la base de datos*/
    class getSQL extends AsyncTask<String, Void, String> {
        private Context context;

        public getSQL(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
        }

        /**
         * Posts the user name (arg0[0]) and cplayern as a form-encoded body. It parses the first
         * response line as JSON, stores every field, and updates the game services achievements
         * when signed in. It returns the raw line on success, an "Exception2:" message on failure,
         * and null otherwise.
         */
        protected String doInBackground(String... arg0) {

            HttpURLConnection conn = null;

            try {
                String data;
                String mis = arg0[0];

                // Both keys and values are URL-encoded as UTF-8, so names with spaces or accents
                // reach the server intact.
                data = URLEncoder.encode("username", "UTF-8")
                        + "=" + URLEncoder.encode(mis, "UTF-8");

                data += "&" + URLEncoder.encode("playername", "UTF-8")
                        + "=" + URLEncoder.encode(recordutilsPE.cplayern, "UTF-8");

                Depuracion("PG_sql_get_1:"+data, false);

                URL url = new URL("https://www.cardgames.example/php/PE_GET.php");
                conn = (HttpURLConnection) url.openConnection();
                // setDoOutput makes the connection send the body as a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Reading the input stream is what sends the request and waits for the reply.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                Depuracion("PG_sql_w", false);

                // Read Server Response (only the first line)
                if((line = reader.readLine()) != null) {

                    Depuracion("PG_sql_line:"+line, false);

                    // Append server response in string
                    sb.append(line);
                    // Parsing runs only while sqldat is false. Once a response has been loaded,
                    // later calls read the line but skip parsing, then return null.
                    if(!sqldat) {
                        //Creación del objeto JSON.
                        JSONObject JSONDatos = new JSONObject(sb.toString());

                        // Every key must be present and numeric. getInt throws on a missing or
                        // non-numeric key, and a throw here leaves the earlier fields already
                        // overwritten.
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
                        // PtoTot is read as a long because the points total can exceed the int
                        // fields.
                        totpto = JSONDatos.getLong("PtoTot");

                        String str= JSONDatos.getString("Usuario");

                        // cplayer2 is set only when the server's user differs from cplayer.
                        // Otherwise it keeps its previous value.
                        if (!str.equals(recordutilsPE.cplayer)) recordutilsPE.cplayer2=str;

                        sqldat = true;
                        // initcpu is set to numrec (22) after a successful load. This keeps the
                        // lPJ fallback in onPostExecute from running.
                        initcpu = numrec;


                        // actpendSQL runs after sqldat is set and the fields are filled, so it
                        // sees the freshly loaded values.
                        actpendSQL();

                        if (isSignedIn()) {
                            // These are integer divisions. With npar = 200 the threshold is 50, so
                            // 51 wins or more are needed. With 203 games it is still 50.
                            if ((recordutilsPE.npar >= 200) && (recordutilsPE.pargan > recordutilsPE.npar / 4)) {

                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_win_25_7_rows_pyramid_matches_PE));
                            }
                            // This mode needs wins above half the games played, not a quarter.
                            // With 200 games, 101 wins are needed.
                            if ((recordutilsPE.npar6 >= 200) && (recordutilsPE.pargan6 > recordutilsPE.npar6 / 2)) {

                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_win_50_6_rows__6_cards_pyramid_matches_PE));
                            }
                            if ((recordutilsPE.npar7 >= 200) && (recordutilsPE.pargan7 > recordutilsPE.npar7 / 4)) {

                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_win_25_7_rows__7_cards_pyramid_matches_PE));
                            }

                            // The total of wins across the three modes is sent as absolute steps.
                            // The call is skipped when the total is 0.
                            if ((recordutilsPE.pargan6 + recordutilsPE.pargan7 + recordutilsPE.pargan) > 0) {
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .setStepsImmediate(getString(R.string.achievement_win_500_matches_PE),
                                                (recordutilsPE.pargan6 + recordutilsPE.pargan7 + recordutilsPE.pargan));
                            }

                            // The cast binds before the division, so totpto is narrowed to int
                            // first and then divided. For example, 123456 points becomes 1234
                            // steps.
                            int ptos = (int) recordutilsPE.totpto / 100;
                            if (ptos > 0) {
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .setStepsImmediate(getString(R.string.achievement_achieve_1000000_points_PE),
                                                ptos);
                            }

                            // A best value equal to defrec2 (-1) is excluded. Without that check,
                            // -1 would pass every "<=" test and unlock all the time and move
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
                            if ((recordutilsPE.mejmov <=30)&&(recordutilsPE.mejmov !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));
                            if ((recordutilsPE.mejmov <=40)&&(recordutilsPE.mejmov !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));
                            if ((recordutilsPE.mejmov <=50)&&(recordutilsPE.mejmov !=defrec2))
                                Games.getAchievementsClient(this.context, GoogleSignIn.getLastSignedInAccount(this.context))
                                        .unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));

                            // The same time and move achievements are checked again for the 6
                            // mode, so a best result in any mode can unlock them.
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

                            // The 7 mode repeats the same checks against the same achievement ids.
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

                        // doInBackground runs off the main thread, so the UI refresh is posted to
                        // it.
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
                // A failure (network, missing JSON key, bad JSON) clears sqldat, so onPostExecute
                // takes the fallback path. The exception message is returned as the result string.
                sqldat = false;
                return new String("Exception2: " + ex.getMessage());
            } finally {
                // The connection is closed in every case, including on an early return or an
                // exception.
                if(conn != null) {
                    conn.disconnect();
                }
            }

            // null is returned when the server sends no line, or when data was already loaded.
            return null;
        }

        /**
         * Logs the result together with sqldat, and when no data was loaded it refreshes the CPU
         * display anyway.
         */
        protected void onPostExecute(String result) {
            Depuracion("PG_sql_get2:"+result+" "+sqldat, false);

            // This runs both after an exception and after a null result, but never in the same
            // call that loaded the data, because sqldat is true then.
            if (!sqldat) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        actualizacpu();
                    }
                });

                // The local fallback lPJ runs only while initcpu is still 0, meaning no load has
                // set it.
                if (initcpu == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                lPJ();
                            } catch (SecurityException e) {
                                // A SecurityException from lPJ disables the buttons instead of
                                // crashing the UI thread.
                                desconectabotones();
                            }
                        }
                    });
                }
            }
        }
    }
}
