/*
 * Play-rule tests on one fixed deal. partidaConocida opens the game from the launcher's first
 * button and rewrites the dealt deck with Mesa.reparto, so the free bottom row and the top of the
 * stock are known. Each test then taps cards, the stock, the discard top or the extra slot and
 * checks removals, counters, visibility, toasts and hint colours. Tests that need a setting call
 * ajuste before building the game. movs counts one per card moved or removed, so a pair adds two,
 * while each play scores 5 points.
 */
package com.selbeno.piramideesp;

import static com.selbeno.piramideesp.Mesa.pos;
import static com.selbeno.piramideesp.Mesa.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JugadasTest {

    /**
     * 40 cards, target 10. Bottom row: 10, 3, 7, 4, 6, 10, 10 (all free); stock from the top: 7, 5, 5.
     */
    static Activity1PE partidaConocida() {
        // get() takes the activity from the controller that desdeLanzador already set up and
        // idled.
        return partidaConocidaEn(Mesa.desdeLanzador(R.id.b_tipo0).get());
    }

    static Activity1PE partidaConocidaEn(Activity1PE a) {
        // Pairs are (deal index, value): pos(6,0) = 6*7/2 + 0 = 21, so 21 to 27 are the bottom
        // row, and 39, 38 and 37 are the last three indices of a 40-card deck.
        Mesa.reparto(a, pos(6, 0), 10, pos(6, 1), 3, pos(6, 2), 7, pos(6, 3), 4, pos(6, 4), 6, pos(6, 5), 10,
                pos(6, 6), 10, 39, 7, 38, 5, 37, 5);
        return a;
    }

    /**
     * Writes the same PiramideEsp file the activities read; a Boolean goes in with putBoolean, and
     * anything else is cast to Integer, so a value of another type throws ClassCastException.
     */
    static void ajuste(String clave, Object valor) {
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE).edit();
        if (valor instanceof Boolean) e.putBoolean(clave, (Boolean) valor);
        else e.putInt(clave, (Integer) valor);
        e.commit();
    }

    @Test
    public void quitarCartasSolasYParejasConBonoDeFila() {
        Activity1PE a = partidaConocida();
        tocar(a, 6, 0);                       // a 10 goes alone
        assertTrue(a.cartam[6][0].valor < 0);
        assertEquals(1, a.movs);
        assertEquals(5, a.puntos);
        tocar(a, 6, 1);                       // 3 + 7, both in the pyramid
        tocar(a, 6, 2);
        tocar(a, 6, 3);                       // 4 + 6
        tocar(a, 6, 4);
        tocar(a, 6, 5);
        // Four plays so far (10, 3+7, 4+6, 10) at 5 points each make 20, while six cards removed
        // make six moves.
        assertEquals(20, a.puntos);
        tocar(a, 6, 6);                       // the row empties: +5 and pfila[6]
        assertEquals(25 + a.pfila[6], a.puntos);
        assertEquals(7, a.movs);
        assertEquals(View.GONE, a.Icartasm[6][6].getVisibility());
        // The shown total fixes pfila[6] at 25 here: 25 + 25 = 50.
        assertEquals("Puntos: 50", ((TextView) a.findViewById(R.id.textPuntos)).getText().toString());
    }

    @Test
    public void parejasConDescarteYMonton() {
        Activity1PE a = partidaConocida();
        tocar(a.findViewById(R.id.buttonMonton));   // 7 to the discard
        tocar(a, 6, 1);                             // pyramid 3 + discard top 7
        tocar(a.Idescusup);
        assertTrue(a.cartam[6][1].valor < 0);
        assertEquals(0, a.ncdes);
        tocar(a.findViewById(R.id.buttonMonton));   // 5 to the discard, 5 on top of the stock
        tocar(a.Idescusup);                         // discard top + stock top
        tocar(a.Imontonsup);
        assertEquals(0, a.ncdes);
        // Three cards left the stock (the 7, then both 5s) and none stay on the discard, so 40 -
        // 28 - 3 = 9 remain. Two pairs make 10 points, and the six cards moved or removed make six
        // moves.
        assertEquals(a.pbaraja - 28 - 3, a.ncmon);
        assertEquals(10, a.puntos);
        assertEquals(6, a.movs);
    }

    @Test
    public void cartaCubiertaYParejaQueNoSuman() {
        Activity1PE a = partidaConocida();
        tocar(a, 0, 0);                             // covered: refused
        // selm at -1 means the covered card was not selected.
        assertEquals(-1, a.selm);
        assertTrue(a.cartam[0][0].valor > 0);
        tocar(a, 6, 1);                             // 3 + 4 != 10
        tocar(a, 6, 3);
        // The toast appends the target sum to the nosuman text.
        assertEquals(a.getString(R.string.nosuman) + " 10", ShadowToast.getTextOfLatestToast());
        assertTrue(a.cartam[6][1].valor > 0 && a.cartam[6][3].valor > 0);
        // A refused pair counts no move.
        assertEquals(0, a.movs);
    }

    @Test
    public void montonReparteYSeVuelveMientrasQuedanPasadas() {
        ajuste("Ppasarmonton", 3);
        Activity1PE a = partidaConocida();
        View boton = a.findViewById(R.id.buttonMonton);
        TextView ncartas = a.findViewById(R.id.TV_NCartas);
        int total = a.ncmon;
        // With 12 in the stock this deals 7 cards, one per tap, onto the discard.
        for (int i = 0; i < total - 5; i++) tocar(boton);
        assertEquals(5, a.ncmon);
        assertEquals(total - 5, a.ncdes);
        assertEquals(View.VISIBLE, ncartas.getVisibility());   // mosncartas 1: the last five
        assertEquals("5", ncartas.getText().toString());
        for (int i = 0; i < 5; i++) tocar(boton);
        assertEquals(0, a.ncmon);
        // The turnover leaves total - 1 in the stock, so one card is already dealt on the same
        // tap.
        tocar(boton);                                          // turned over: second pass
        assertEquals(2, a.vuelta);
        assertEquals(total - 1, a.ncmon);
        // total - 1 taps empty the stock and the last one turns it over again, so vuelta reaches 3
        // and ncmon is total - 1 once more.
        for (int i = 0; i < total; i++) tocar(boton);
        assertEquals(3, a.vuelta);
        for (int i = 0; i < total - 1; i++) tocar(boton);
        assertEquals(0, a.ncmon);
        assertEquals(View.GONE, boton.getVisibility());        // no pass left after the third
        // performClick still runs the click handler of the hidden button, yet the stock stays
        // empty and vuelta stays at 3.
        tocar(boton);
        assertEquals(0, a.ncmon);
        assertEquals(3, a.vuelta);
    }

    @Test
    public void sinPasadasElMontonNoSeVuelve() {
        ajuste("Ppasarmonton", 1);
        Activity1PE a = partidaConocida();
        int total = a.ncmon;
        // The extra tap hits the empty stock; with one pass allowed, it neither turns the discard
        // over nor raises vuelta.
        for (int i = 0; i < total + 1; i++) tocar(a.findViewById(R.id.buttonMonton));
        assertEquals(0, a.ncmon);
        assertEquals(total, a.ncdes);
        assertEquals(1, a.vuelta);
    }

    @Test
    public void huecoExtraGuardaUnaCartaYEmpareja() {
        ajuste("PExtra", true);
        Activity1PE a = partidaConocida();
        tocar(a, 6, 1);                 // the 3 parks in the extra slot
        tocar(a.Iextra);
        assertEquals(3, Math.abs(a.carext.valor));
        // Parking moves one card, so it counts one move and scores nothing; Math.abs leaves the
        // sign of the parked value unchecked.
        assertEquals(1, a.movs);
        assertEquals(0, a.puntos);
        tocar(a, 6, 2);                 // 7 + the parked 3
        tocar(a.Iextra);
        // Using the parked card puts the slot back to the very cartacero object, compared by
        // reference.
        assertTrue(a.carext == a.cartacero);
        assertTrue(a.cartam[6][2].valor < 0);
        // The pair removes two cards, so two moves join the park's one.
        assertEquals(3, a.movs);
        assertEquals(5, a.puntos);
    }

    @Test
    public void deshacerLaUltimaJugadaYTodoDesdeElMenu() {
        Activity1PE a = partidaConocida();
        Button deshacer = a.findViewById(R.id.buttonUndo);
        tocar(a, 6, 0);
        tocar(a, 6, 1);
        tocar(a, 6, 2);
        tocar(a, 6, 3);
        tocar(a, 6, 4);
        tocar(a, 6, 5);                 // every card of the row but the last is gone
        // Only the last play, the lone 10 at (6,5), goes back: 20 to 15 points and 6 to 5 moves.
        tocar(deshacer);
        assertTrue(a.cartam[6][5].valor > 0);
        assertEquals(15, a.puntos);
        assertEquals(5, a.movs);
        tocar(a, 6, 5);
        tocar(a, 6, 6);                 // the row empties, with its bonus
        assertEquals(25 + a.pfila[6], a.puntos);
        tocar(deshacer);                // cards, moves, points and the row bonus go back
        assertTrue(a.cartam[6][6].valor > 0);
        // 20 points and 6 moves are the counters before the last 10; the pfila[6] bonus goes back
        // along with its 5 points.
        assertEquals(20, a.puntos);
        assertEquals(6, a.movs);
        assertEquals(View.VISIBLE, a.Icartasm[6][6].getVisibility());
        Mesa.menu(a, R.id.undo);        // back to the deal
        assertEquals(0, a.puntos);
        assertEquals(0, a.movs);
        // Positive values mean each bottom card is back on the table.
        for (int c = 0; c <= 6; c++) assertTrue(a.cartam[6][c].valor > 0);
    }

    @Test
    public void sinDeshacerElBotonNoSeVe() {
        ajuste("PUndo", false);
        Activity1PE a = partidaConocida();
        assertEquals(View.GONE, a.findViewById(R.id.buttonUndo).getVisibility());
    }

    @Test
    public void recomendarMarcaUnaJugadaOElMonton() {
        Activity1PE a = partidaConocida();
        Mesa.menu(a, R.id.recomienda);
        // The hint lands on the bottom row, where the lone 10s and the pairs are, and the marked
        // cell gets a cyan background.
        assertEquals(6, a.recm1);
        assertEquals(Color.CYAN, ((GradientDrawable) a.Icartasm[a.recm1][a.recc1].getBackground()).getColor().getDefaultColor());
        int m = a.recm1, c = a.recc1;
        tocar(a, m, c);                 // the marked card is a real move: a 10 alone
        assertTrue(a.cartam[m][c].valor < 0);

        Activity1PE b = Mesa.desdeLanzador(R.id.b_tipo0).get();
        // no pair on the table; the stock's top card is a 10
        Mesa.reparto(b, pos(6, 0), 1, pos(6, 1), 1, pos(6, 2), 1, pos(6, 3), 1, pos(6, 4), 2, pos(6, 5), 2, pos(6, 6), 2);
        Mesa.menu(b, R.id.recomienda);
        // No pyramid row is named; the stock's top card is marked in cyan instead.
        assertEquals(-1, b.recm1);
        assertEquals(100, b.recc1);
        assertEquals(Color.CYAN, ((GradientDrawable) b.Imontonsup.getBackground()).getColor().getDefaultColor());
    }
}
