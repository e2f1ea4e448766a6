/*
 * Robolectric tests that run the app against a records server on a local port and against Play
 * Games classes that keep scores and achievements in static maps. Before each test, the server
 * starts on a free port, its address is put into the system property piramide.servidor, and player
 * jugador1 is signed in. Each test opens the game, wins a match with ganarEn, and then checks the
 * rows the server holds, the records screen or the leaderboard and achievement maps. All waiting
 * goes through esperarQue, which also runs the main looper's pending work. After each test, the
 * server stops and every piece of static state is cleared, because it would otherwise carry into
 * the next test in the same JVM.
 */
package com.selbeno.piramideesp;

import static com.selbeno.piramideesp.Mesa.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorRecords;

@RunWith(RobolectricTestRunner.class)
public class RecordsOnlineTest {
    ServidorRecords servidor;

    @Before
    public void arrancar() throws Exception {
        // Port 0 lets the system pick a free port; direccion reads back the port actually bound.
        servidor = new ServidorRecords(0);
        // Set before any activity is built, so the address is already in place when the app
        // starts.
        System.setProperty("piramide.servidor", servidor.direccion());
        // jugador1 is the key the tests look up, both as the username in server rows and as the
        // player id in the leaderboard map.
        GoogleSignIn.signInPlayer("jugador1", "Ana");
    }

    @After
    public void parar() {
        System.out.println("servidor: " + servidor.filas + "\nmarcadores: " + LeaderboardsClient.scores
                + "\nlogros: " + AchievementsClient.unlocked + " pasos " + AchievementsClient.steps);
        servidor.parar();
        System.clearProperty("piramide.servidor");
        // Clears the signed-in account, so a later test is signed in only by its own arrancar.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // the process ends: the static chain state starts again
        recordutilsPE.initcpu = 0;
        recordutilsPE.leido = -1;
        recordutilsPE.cplayer = "";
        recordutilsPE.cplayer2 = "";
        // These maps are static, so without clearing them the seeded 3, 2 and 1 of one test would
        // carry into the next.
        LeaderboardsClient.scores.clear();
        AchievementsClient.unlocked.clear();
        AchievementsClient.steps.clear();
    }

    /**
     * Checks the condition up to 400 times, 10 ms apart (about 4 s), and runs the main looper's
     * queued tasks on each pass; a condition already true returns without sleeping, and one still
     * false at the end fails the test.
     */
    static void esperarQue(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 400 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicion.getAsBoolean());
    }

    /** Wins on an open screen: only the apex is left, then it is taken. */
    static void ganarEn(Activity1PE a) {
        Mesa.reparto(a, 0, 10);
        for (int m = 1; m < 7; m++)
            for (int c = 0; c <= m; c++) a.cartam[m][c].valor = -a.cartam[m][c].valor;
        // 25 is the time the later asserts expect as MejTmp and as the best-time score.
        a.tiempo = 25;
        tocar(a, 0, 0);
    }

    @Test
    public void sinFilaLaCadenaRecorreLosMarcadoresYLaPartidaInserta() throws Exception {
        Activity1PE a = Mesa.desdeLanzador(R.id.b_tipo0).get();
        // Waits until initcpu reaches numrec before playing; the empty server means no row exists
        // yet.
        esperarQue(() -> recordutilsPE.initcpu == recordutilsPE.numrec);
        assertTrue(servidor.filas.isEmpty());
        ganarEn(a);
        // With no row on the server, the win must arrive by insert, giving PJ 1 and PG 1.
        esperarQue(() -> servidor.filas.containsKey("jugador1"));
        assertEquals("1", servidor.filas.get("jugador1").get("PJ"));
        assertEquals("1", servidor.filas.get("jugador1").get("PG"));
        esperarQue(() -> recordutilsPE.spnpar == 0 && recordutilsPE.sppargan == 0);
        assertEquals(-1, recordutilsPE.spmejtmp);
    }

    @Test
    public void conFilaSeCarganSusRecordsYLaPartidaLaActualiza() throws Exception {
        Map<String, String> fila = new HashMap<>();
        // Every field is filled because the server's json calls Long.parseLong on each field in
        // CAMPOS, and a missing one would break the PE_GET reply.
        for (String campo : new String[] {"PJ6", "PG6", "PP6", "PJ7", "PG7", "PP7", "MejTmp6", "PerTmp6", "MejMov6",
                "PerMov6", "MejTmp7", "PerTmp7", "MejMov7", "PerMov7"}) fila.put(campo, "0");
        fila.put("username", "jugador1");
        fila.put("PJ", "9");
        fila.put("PG", "5");
        fila.put("PP", "4");
        fila.put("MejTmp", "40");
        fila.put("PerTmp", "300");
        fila.put("MejMov", "33");
        fila.put("PerMov", "70");
        fila.put("PtoTot", "800");
        servidor.filas.put("jugador1", fila);

        principal p = Robolectric.buildActivity(principal.class).setup().get();
        p.findViewById(R.id.b_records).performClick();
        records1PE2 r = Robolectric.buildActivity(records1PE2.class, shadowOf(p).getNextStartedActivity()).setup().get();
        esperarQue(() -> "9".equals(PartidaTest.texto(r, R.id.TV_JugadasP)));
        // 5 won of 9 played is 55.6 %, shown rounded as 56%.
        assertEquals("5 (56%)", PartidaTest.texto(r, R.id.TV_GanadasP));
        assertEquals("40", PartidaTest.texto(r, R.id.TV_MejorT));
        assertEquals("800", PartidaTest.texto(r, R.id.TV_TotalP));

        Activity1PE a = Mesa.desdeLanzador(R.id.b_tipo0).get();
        // Waits until sqldat is true, so the match is played only after that flag is set.
        esperarQue(() -> a.sqldat);
        ganarEn(a);
        // The update turns PJ 9 into 10 and PG 5 into 6, and MejTmp 40 into 25, the lower time set
        // in ganarEn.
        esperarQue(() -> "10".equals(servidor.filas.get("jugador1").get("PJ")));
        assertEquals("6", servidor.filas.get("jugador1").get("PG"));
        assertEquals("25", servidor.filas.get("jugador1").get("MejTmp"));
    }

    @Test
    public void ganarDesbloqueaLogrosYEnviaPuntuaciones() throws Exception {
        // the player has played before: 3 matches, 2 won, 1 lost on the leaderboards
        puntuacion(R.string.leaderboard_7_rows_pyramid_played_matches_PE, 3);
        puntuacion(R.string.leaderboard_7_rows_pyramid_won_matches_PE, 2);
        puntuacion(R.string.leaderboard_7_rows_pyramid_lost_matches_PE, 1);
        Activity1PE a = Mesa.desdeLanzador(R.id.b_tipo0).get();
        esperarQue(() -> recordutilsPE.initcpu == recordutilsPE.numrec);
        ganarEn(a);
        esperarQue(() -> !servidor.filas.isEmpty());
        assertTrue(AchievementsClient.unlocked.contains(a.getString(R.string.achievement_less_than_30_movements_PE)));
        assertTrue(AchievementsClient.unlocked.contains(a.getString(R.string.achievement_less_than_30_seconds_PE)));
        assertTrue(AchievementsClient.unlocked.contains(a.getString(R.string.achievement_win_7_rows_pyramid_match_40_PE)));
        // Seeded 3 played and 2 won become 4 and 3 after the single win.
        assertEquals(Long.valueOf(4), LeaderboardsClient.scores
                .get(a.getString(R.string.leaderboard_7_rows_pyramid_played_matches_PE)).get("jugador1"));
        assertEquals(Long.valueOf(3), LeaderboardsClient.scores
                .get(a.getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE)).get("jugador1"));
        assertEquals(Long.valueOf(25), LeaderboardsClient.scores
                .get(a.getString(R.string.leaderboard_7_rows_pyramid_best_time_PE)).get("jugador1"));
    }

    /**
     * Writes a score for jugador1 straight into the static map, as though it had been submitted
     * earlier; the leaderboard id comes from the application's resources because no activity
     * exists yet.
     */
    static void puntuacion(int marcador, long valor) {
        LeaderboardsClient.scores.computeIfAbsent(RuntimeEnvironment.getApplication().getString(marcador),
                k -> new HashMap<>()).put("jugador1", valor);
    }
}
