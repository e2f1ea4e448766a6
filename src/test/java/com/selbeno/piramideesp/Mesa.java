package com.selbeno.piramideesp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: opens the game from the launcher, lays a known deal and taps as a user would. */
final class Mesa {
    private Mesa() {
    }

    /** Taps a launcher button and starts the screen it asks for. */
    static ActivityController<Activity1PE> desdeLanzador(int boton) {
        principal p = Robolectric.buildActivity(principal.class).setup().get();
        p.findViewById(boton).performClick();
        Intent intent = shadowOf(p).getNextStartedActivity();
        ActivityController<Activity1PE> c = Robolectric.buildActivity(Activity1PE.class, intent).setup();
        // 600 ms of looper time lets delayed start-up work run before a test rewrites the deal.
        esperar(600);
        return c;
    }

    static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Index of the pyramid cell (m, c) in the deal order. */
    static int pos(int m, int c) {
        // The rows before m hold 1+2+...+m = m(m+1)/2 cells: pos(6, 0) = 21 and pos(6, 6) = 27.
        return m * (m + 1) / 2 + c;
    }

    /**
     * Writes a known deal into the dealt board: pairs of (deal index, value); every other slot takes
     * the remaining cards of the deck in ascending order. Suits follow each value's occurrences.
     */
    static void reparto(Activity1PE a, int... fijos) {
        // Each value has four copies, so the values run 1..n/4: 40 cards give 1..10 and 48 give
        // 1..12.
        int n = a.pbaraja, max = n / 4;
        int[] valores = new int[n];
        int[] quedan = new int[max + 1];
        java.util.Arrays.fill(quedan, 4);
        for (int i = 0; i < fijos.length; i += 2) {
            valores[fijos[i]] = fijos[i + 1];
            // Each value may be fixed at most four times, and fijos must come in index/value
            // pairs.
            quedan[fijos[i + 1]]--;
        }
        int v = 1;
        // Each unset slot takes the smallest value with copies left, so the highest values end up
        // at the end of the deck.
        for (int i = 0; i < n; i++) {
            if (valores[i] != 0) continue;
            while (quedan[v] == 0) v++;
            valores[i] = v;
            quedan[v]--;
        }
        int[] vistos = new int[max + 1];
        for (int i = 0; i < n; i++) {
            a.carta[i].valor = valores[i];
            // Suits number each value's copies 1..4 in deal order.
            a.carta[i].palo = ++vistos[valores[i]];
        }
        a.dcarmes();
        a.dcarmon();
        a.dcardes();
        a.dncartas();
    }

    static void tocar(View v) {
        v.performClick();
        // idle() runs the pending main-looper tasks so the effects of the tap are in place for the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tocar(Activity1PE a, int m, int c) {
        tocar(a.Icartasm[m][c]);
    }

    /** Long-presses the table and picks the item from the context menu. */
    static void menu(Activity1PE a, int id) {
        // The context menu shows as an AlertDialog list, and the item is found by id, not by
        // position.
        a.findViewById(R.id.LayoutP).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (((MenuItem) lista.getAdapter().getItem(i)).getItemId() == id) {
                lista.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // An id that is not in the menu fails the test.
        throw new AssertionError("no menu item " + id);
    }

    /** Taps a button of the latest dialog. */
    static void responder(int boton) {
        dialogo().getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialogo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
