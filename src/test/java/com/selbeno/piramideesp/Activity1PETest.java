/*
 * Robolectric test that starts Activity1PE directly with a hand-built intent, not through
 * principal, and checks a fresh deal. It expects 28 visible pyramid cards, the rest of the deck in
 * the stock, an empty discard and both counters at zero.
 */
package com.selbeno.piramideesp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Activity1PETest {

    /**
     * Only the extras this test needs; the Demo and Anuncio extras that principal also sends are
     * left out.
     */
    static Intent partida(int ptipo) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.selbeno.piramideesp", Activity1PE.class.getName());
        intent.putExtra("Ptipo", ptipo);
        intent.putExtra("Cargar", false);
        intent.putExtra("Height", 470);
        intent.putExtra("Width", 320);
        intent.putExtra("StatusBar", 24);
        return intent;
    }

    /**
     * Counts visible, non-null cells over rows 0 to nmonts-1, where row i has i+1 cells; seven
     * rows give 1+2+…+7 = 28.
     */
    static int visibles(Activity1PE a) {
        int n = 0;
        for (int i = 0; i < a.nmonts; i++)
            for (int j = 0; j <= i; j++)
                if (a.Icartasm[i][j] != null && a.Icartasm[i][j].getVisibility() == View.VISIBLE) n++;
        return n;
    }

    @Test
    public void nuevaPartidaRepartePiramideDeSieteFilas() {
        ActivityController<Activity1PE> c = Robolectric.buildActivity(Activity1PE.class, partida(0)).setup();
        // Runs main-looper work due within the next 600 ms before the board is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Activity1PE a = c.get();
        assertEquals(28, visibles(a));
        // pbaraja is the deck size, so the stock holds what the pyramid did not take, e.g. 40 - 28
        // = 12.
        assertEquals(a.pbaraja - 28, a.ncmon);
        assertEquals(0, a.ncdes);
        assertEquals("Movimientos: 0", ((TextView) a.findViewById(R.id.textMovimientos)).getText().toString());
        assertEquals("Puntos: 0", ((TextView) a.findViewById(R.id.textPuntos)).getText().toString());
    }
}
