/*
 * Checks that the demo, chosen from the table's context menu, plays by itself and finishes the
 * activity. It must remove at least seven pyramid cards and leave no game counted in records or in
 * npar.
 */
package com.selbeno.piramideesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    @Test
    public void laDemoJuegaSolaHastaElFinSinContar() {
        Activity1PE a = JugadasTest.partidaConocida();
        Mesa.menu(a, R.id.demo);
        int pasos = 0;
        while (!a.isFinishing() && pasos++ < 600) Mesa.esperar(1000);
        int quitadas = 0;
        for (int m = 0; m < 7; m++)
            for (int c = 0; c <= m; c++) if (a.cartam[m][c].valor < 0) quitadas++;
        System.out.println("demo: " + pasos + " pasos, " + quitadas + " cartas de la piramide quitadas, movs " + a.movs
                + ", monton " + a.ncmon + ", descarte " + a.ncdes + ", vuelta " + a.vuelta);
        assertTrue(a.isFinishing());
        assertTrue(quitadas >= 7);
        assertEquals(0, PartidaTest.prefs().getInt("Records_Npartidas", 0));
        assertEquals(0, a.npar);
    }
}
