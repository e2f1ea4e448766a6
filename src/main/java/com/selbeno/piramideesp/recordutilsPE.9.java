package com.selbeno.piramideesp;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class recordutilsPE extends recordutils {

    static String cplayer = "";
    static String cplayern = "";
    static String cplayer2 = "";
    int reintentos;

    /**
     * initcpu is compared with this value after a successful update to decide whether actpend()
     * runs.
     */
    static int numrec = 22;

    static int npar6, pargan6, parper6, mejtmp6, mejmov6, pertmp6, permov6;
    static int npar7, pargan7, parper7, mejtmp7, mejmov7, pertmp7, permov7;
    static int npar, pargan, parper, mejtmp, mejmov, pertmp, permov, initcpu;

    static int spnpar6, sppargan6, spparper6, spmejtmp6, spmejmov6, sppertmp6, sppermov6;
    static int spnpar7, sppargan7, spparper7, spmejtmp7, spmejmov7, sppertmp7, sppermov7;
    static int spnpar, sppargan, spparper, spmejtmp, spmejmov, sppertmp, sppermov;

    /**
     * Values the sp* fields return to after the server confirms a send: 0 for counts and totals,
     * -1 for best and worst times and moves.
     */
    int defrec=0, defrec2=-1;
    static long totpto;
    static long sptotpto;

    static Timer timer3;

    /**
     * One-shot task for timer3. It restarts the retry count, calls recact(), then cancels and
     * clears the timer.
     */
    class MyTimerTask3 extends TimerTask {
        public void run() {
            // Once timer3 has been cleared, a later run does nothing, so recact() is called at
            // most once per timer.
            if (timer3 != null) {
                // reintentos is set to zero before recact() runs, so that call starts with a fresh
                // retry count.
                reintentos = 0;
                recact();
                timer3.cancel();
                // Clearing the shared static field lets a new timer3 be created later.
                timer3 = null;
            }
        }
    }

    /**
     * Background task that posts the current record values to the insert script. param[0] must be
     * the account name.
     */
    class guardSQL extends AsyncTask<String, Void, String> {
        public guardSQL() {}
        protected void onPreExecute() {}
        protected String doInBackground(String... param) {

            HttpURLConnection urlConnection = null;
            try {
                String actl = param[0];

                // With no account name, no request is made and "Error_cplayer" goes back to
                // onPostExecute, which treats it as a failure.
                if (actl.equals("")){
                    //¡No es posible acceder a la cuenta!;
                    //no tenemos el "cplayer" necesario para poder actualizar su puntuación.
                    Depuracion("Error_cplayer", false);
                    return "Error_cplayer";
                }
                // The body carries the same fields as actSQL, without username2, and is sent to
                // the insert script instead of the update one.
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
                urlConnection = (HttpURLConnection) new URL("https://www.records-server.example/php/PE_INS.php").openConnection();

                urlConnection.setDoOutput(true);
                // The writer is flushed but not closed before the reply is read.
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
                // The value returned here is what onPostExecute compares with "1".
                return sb.toString();
            }catch(Exception e){
                // Any failure, from encoding through reading, turns into a result string instead
                // of an exception.
                return new String("Exception2: " + e.getMessage());
            }finally{
                // Disconnecting in finally closes the connection whether or not the exchange
                // finished.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        protected void onPostExecute(String result) {
            Depuracion("PG_sql_g2:" + result, false);
            // Same contract as actSQL: only the reply "1" resets the pending sp* values and saves
            // the records.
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

                // Unlike actSQL, this success path never calls actpend(), whatever initcpu holds.
                guardrecords(false);
            }
        }
    }

    /**
     * Background task that posts the current record values to the update script. param[0] must be
     * the account name, and cplayer2, when non-empty, takes its place as username.
     */
    class actSQL extends AsyncTask<String, Void, String> {
        public actSQL() {}
        protected void onPreExecute() {}
        protected String doInBackground(String... param) {

            HttpURLConnection urlConnection = null;
            try {
                String actl = param[0];
                String actl2;
                // An empty account name stops the task before any connection is opened. The
                // returned marker is not "1", so onPostExecute resets nothing.
                if (actl.equals("")){
                    //¡No es posible acceder a la cuenta!;
                    //no tenemos el "cplayer" necesario para poder actualizar su puntuación.
                    Depuracion("Error_cplayer_upd", false);
                    return "Error_cplayer_upd";
                }
                // When cplayer2 is set, it is sent as the main username and the original cplayer
                // moves to username2. Otherwise username2 goes out as an empty string. The empty
                // check above tests only the original param[0].
                if (!cplayer2.equals("")) {
                    actl = cplayer2;
                    actl2 = cplayer;
                } else {
                    actl2 = "";
                }
                // Every key and value is URL-encoded as UTF-8 and joined with "&", giving a form
                // body such as "username=a&playername=b&VC=...".
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(actl, "UTF-8");
                data += "&" + URLEncoder.encode("username2", "UTF-8") + "=" + URLEncoder.encode(actl2, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");
                // The version code sent is the appcode string resource with "24" appended as text,
                // not added as a number.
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
                urlConnection = (HttpURLConnection) new URL("https://www.records-server.example/php/PE_UPD.php").openConnection();

                urlConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                // Only the first line of the reply is kept. Anything after it is ignored, and no
                // line gives an empty result.
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }

                // Raw line is your result
                reader.close();
                return sb.toString();
            }catch(Exception e){
                // e.getMessage() can be null, which makes the result "Exception2: null".
                return new String("Exception2: " + e.getMessage());
            }finally{
                // The connection is released on every path, including the early returns and
                // exceptions after it was opened.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        protected void onPostExecute(String result) {
            Depuracion("PG_sql_act:" + result, false);
            // Only the exact reply "1" counts as success. Any other text, including an empty reply
            // or the "Exception2: ..." string built on failure, leaves every sp* value untouched
            // so they are still there for a later attempt.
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
                // The long total is reset with the int defrec, which widens to 0.
                sptotpto=defrec;

                // Only when initcpu has reached numrec (22) is actpend() run, and it runs before
                // the records are saved.
                if (initcpu == numrec){
                    actpend();
                }
                // Saving comes last, so the stored records already hold the reset sp* values.
                guardrecords(false);
            }
        }
    }

}
