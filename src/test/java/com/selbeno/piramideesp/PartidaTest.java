/*
 * Whole-game flow tests: save and load, the back prompt, win, loss, pause and recreation, the
 * records screen and sound. The builders set exact end positions by writing card values and pile
 * arrays directly, then call the dcar redraw methods so the views match the data. estado flattens
 * a game into an int array, so two screens can be compared with assertArrayEquals. prefs() reads
 * the file the app writes.
 */
package com.selbeno.piramideesp;

import static com.selbeno.piramideesp.Mesa.tocar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PartidaTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
    }

    /** Board values, stock, discard, moves, points and time, to compare two screens. */
    static int[] estado(Activity1PE a) {
        // Layout: 28 pyramid slots, pbaraja stock slots, pbaraja discard slots, then five
        // counters. Each card packs as valor*10 + palo, e.g. a 7 of suit 3 is 73, and a removed
        // card keeps its negative value.
        int[] e = new int[28 + 2 * a.pbaraja + 5];
        int k = 0;
        for (int m = 0; m < 7; m++)
            for (int c = 0; c <= m; c++) e[k++] = a.cartam[m][c].valor * 10 + a.cartam[m][c].palo;
        for (int i = 0; i < a.ncmon; i++) e[k++] = a.carmon[i].valor * 10 + a.carmon[i].palo;
        // The discard starts at a fixed offset, so unused stock slots stay 0 and piles of
        // different lengths do not line up by chance.
        k = 28 + a.pbaraja;
        for (int i = 0; i < a.ncdes; i++) e[k++] = a.cardes[i].valor * 10 + a.cardes[i].palo;
        k = 28 + 2 * a.pbaraja;
        e[k++] = a.ncmon;
        e[k++] = a.ncdes;
        e[k++] = a.movs;
        e[k++] = a.puntos;
        e[k] = a.tiempo;
        return e;
    }

    static Activity1PE jugada() {
        Activity1PE a = JugadasTest.partidaConocida();
        // A lone 10 and one stock deal make two moves.
        tocar(a, 6, 0);
        tocar(a.findViewById(R.id.buttonMonton));
        a.timer.cancel();                      // the clock stands still, so the saved time is known
        a.tiempo = 42;
        return a;
    }

    static CharSequence mensaje() {
        return shadowOf(Mesa.dialogo()).getMessage();
    }

    /** Only the apex is left, then it is taken: a win in 1 move and 30 seconds. */
    static Activity1PE ganar() {
        Activity1PE a = Mesa.desdeLanzador(R.id.b_tipo0).get();
        // Only index 0, the apex, is fixed as a 10; negating rows 1 to 6 marks those cards
        // removed, and dcarmes redraws the pyramid from that.
        Mesa.reparto(a, 0, 10);
        for (int m = 1; m < 7; m++)
            for (int c = 0; c <= m; c++) a.cartam[m][c].valor = -a.cartam[m][c].valor;
        a.dcarmes();
        a.tiempo = 30;
        tocar(a, 0, 0);
        return a;
    }

    /** Only the apex (a 1) is left and the discard holds a 2; a 3 lies on the 2 or is the last of the stock. */
    static Activity1PE soloLaCima(boolean tresEnMonton) {
        Activity1PE a = Mesa.desdeLanzador(R.id.b_tipo0).get();
        // Apex 1, index 28 a 2, index 29 a 3; the piles are rebuilt by hand with the 2 alone on
        // the discard and an empty stock.
        Mesa.reparto(a, 0, 1, 28, 2, 29, 3);
        for (int m = 1; m < 7; m++)
            for (int c = 0; c <= m; c++) a.cartam[m][c].valor = -a.cartam[m][c].valor;
        a.cardes[0] = a.carta[28];
        a.ncdes = 1;
        a.ncmon = 0;
        // The 3 ends on the stock or on the 2; 1+2 and 1+3 both miss 10, so once the 3 is out no
        // play is left.
        if (tresEnMonton) a.carmon[a.ncmon++] = a.carta[29];
        else a.cardes[a.ncdes++] = a.carta[29];
        a.dcarmes();
        a.dcarmon();
        a.dcardes();
        return a;
    }

    /** The stock is empty and no move is left; the stock is tapped. */
    static Activity1PE perder() {
        Activity1PE a = soloLaCima(false);
        tocar(a.Imontonsup);
        return a;
    }

    @Test
    public void grabarYCargarEnOtraPantalla() {
        Activity1PE a = jugada();
        Mesa.menu(a, R.id.grabar);
        // A save stores pbaraja under ncartas, the key whose non-zero value makes principal offer
        // to continue.
        assertEquals(a.pbaraja, prefs().getInt("ncartas", 0));
        Activity1PE b = Mesa.desdeLanzador(R.id.b_tipo0).get();
        Mesa.menu(b, R.id.cargar);
        // b was dealt on its own, yet after loading it matches a exactly, time included.
        assertArrayEquals(estado(a), estado(b));

        Mesa.menu(b, R.id.grabar);               // a saved game is there: asks first
        assertEquals(b.getString(R.string.yagrabada), mensaje());
    }

    @Test
    public void cargarSinPartidaGrabadaAvisa() {
        Activity1PE a = jugada();
        Mesa.menu(a, R.id.cargar);
        assertEquals(a.getString(R.string.nocarga), ShadowToast.getTextOfLatestToast());
        // The failed load leaves the game untouched: movs is still 2 from jugada.
        assertEquals(2, a.movs);
    }

    @Test
    public void atrasPreguntaSiGrabar() {
        Activity1PE a = jugada();
        a.onBackPressed();
        assertEquals(a.getString(R.string.grabar), mensaje());
        // Confirming the prompt saves and closes the game.
        Mesa.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(a.pbaraja, prefs().getInt("ncartas", 0));
    }

    @Test
    public void ganarAlQuitarLaCima() {
        Activity1PE a = ganar();
        assertEquals(a.getString(R.string.ganaspartida), mensaje());
        // The win is counted before the dialog is answered.
        assertEquals(1, prefs().getInt("Records_Npartidas", 0));
        assertEquals(1, prefs().getInt("Records_Pganadas", 0));
        Mesa.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sinJugadasSePierdeYNoSale() {
        Activity1PE a = perder();
        assertEquals(a.getString(R.string.pierdespartida), mensaje());
        // The negative answer also closes the game.
        Mesa.responder(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals(1, prefs().getInt("Records_Npartidas", 0));
        assertEquals(1, prefs().getInt("Records_Pperdidas", 0));
    }

    @Test
    public void sinPasadasLaUltimaCartaDelMontonAcabaLaPartida() {
        JugadasTest.ajuste("Ppasarmonton", 1);
        Activity1PE a = soloLaCima(true);
        // With one pass, dealing the last card (the 3 onto the 2) ends the game on that tap.
        tocar(a.findViewById(R.id.buttonMonton));
        assertEquals(0, a.ncmon);
        assertEquals(a.getString(R.string.pierdespartida), mensaje());
    }

    @Test
    public void pausaYRecreacionDevuelvenLaPartida() {
        ActivityController<Activity1PE> c = Mesa.desdeLanzador(R.id.b_tipo0);
        JugadasTest.partidaConocidaEn(c.get());
        tocar(c.get(), 6, 0);
        tocar(c.get().findViewById(R.id.buttonMonton));
        int[] antes = estado(c.get());
        // This cycle keeps the same instance; recreate then builds a new one, which must come back
        // with the same state.
        c.pause().stop().start().resume();
        assertArrayEquals(antes, estado(c.get()));
        c.recreate();
        Mesa.esperar(600);
        assertArrayEquals(antes, estado(c.get()));
    }

    @Test
    public void recordsTrasGanarYPerder() {
        ganar();
        perder();
        // Only the loss dialog is answered; both games write the same preferences, so the records
        // add them up.
        Mesa.responder(DialogInterface.BUTTON_NEGATIVE);
        principal p = Robolectric.buildActivity(principal.class).setup().get();
        p.findViewById(R.id.b_records).performClick();
        records1PE2 r = Robolectric.buildActivity(records1PE2.class, shadowOf(p).getNextStartedActivity()).setup().get();
        assertEquals("2", texto(r, R.id.TV_JugadasP));
        // Two games, one won: 1 of 2 shows as 50%. Best and worst time and moves both come from
        // the single win, 30 seconds in 1 move.
        assertEquals("1 (50%)", texto(r, R.id.TV_GanadasP));
        assertEquals("1", texto(r, R.id.TV_PerdidasP));
        assertEquals("30", texto(r, R.id.TV_MejorT));
        assertEquals("1", texto(r, R.id.TV_MejorM));
        assertEquals("30", texto(r, R.id.TV_PeorT));
        assertEquals("1", texto(r, R.id.TV_PeorM));
        assertEquals("0", texto(r, R.id.TV_JugadasP6));
    }

    static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sonidoSoloConSonidoActivado() {
        Activity1PE a = JugadasTest.partidaConocida();
        ShadowSoundPool s = shadowOf(a.soundPool);
        // notifyResourceLoaded fires the pool's load-complete callback for baza, as a device would
        // once the sound is ready.
        s.notifyResourceLoaded(R.raw.baza, true);
        tocar(a, 6, 0);
        assertTrue(s.wasResourcePlayed(R.raw.baza));

        // b builds its own soundPool after sonido is switched off, so t records only b's plays.
        prefs().edit().putBoolean("sonido", false).commit();
        Activity1PE b = JugadasTest.partidaConocida();
        ShadowSoundPool t = shadowOf(b.soundPool);
        t.notifyResourceLoaded(R.raw.baza, true);
        tocar(b, 6, 0);
        assertFalse(t.wasResourcePlayed(R.raw.baza));
    }
}
