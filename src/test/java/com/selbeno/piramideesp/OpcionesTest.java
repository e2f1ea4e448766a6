/*
 * Cross-screen tests. An option changed in opciones1 must reach a restarted game, and a deck
 * change in personalizar must change which card goes alone. The help screen must open from the
 * game's context menu.
 */
package com.selbeno.piramideesp;

import static com.selbeno.piramideesp.Mesa.pos;
import static com.selbeno.piramideesp.Mesa.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

    @Test
    public void unaOpcionCambiadaLlegaAlJuegoAlVolver() {
        ActivityController<Activity1PE> juego = Mesa.desdeLanzador(R.id.b_tipo0);
        Mesa.menu(juego.get(), R.id.opciones);
        // The game asks for options with startActivityForResult; the same intent builds opciones1
        // here and later carries the result back.
        Intent pedido = shadowOf(juego.get()).getNextStartedActivityForResult().intent;
        // The game is paused and stopped first, as when the options screen covers it.
        juego.pause().stop();
        ActivityController<opciones1> o = Robolectric.buildActivity(opciones1.class, pedido).setup();
        assertTrue(((CheckBox) o.get().findViewById(R.id.cB_mostmp)).isChecked());
        ((CheckBox) o.get().findViewById(R.id.cB_mostmp)).setChecked(false);
        ((RadioGroup) o.get().findViewById(R.id.oradioGroupCT)).check(R.id.oradio_ct2);
        // Pausing opciones1 is what writes the changed widgets to preferences.
        o.pause().stop().destroy();

        // Even a cancelled result makes the game finish and start a new instance of itself, which
        // is built here from that intent.
        shadowOf(juego.get()).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        Intent reinicio = shadowOf(juego.get()).getNextStartedActivity();
        assertTrue(juego.get().isFinishing());
        Activity1PE nuevo = Robolectric.buildActivity(Activity1PE.class, reinicio).setup().get();
        Mesa.esperar(600);
        // mostmp off hides the clock, and checking ct2 stores ctapete 2, which the new game shows
        // as this background colour.
        assertEquals(View.GONE, nuevo.findViewById(R.id.textTiempo).getVisibility());
        assertEquals(Color.rgb(35, 67, 118), ((ColorDrawable) nuevo.findViewById(R.id.LayoutP).getBackground()).getColor());
    }

    @Test
    public void personalizarDesdeOpcionesCambiaLaBaraja() {
        opciones1 o = Robolectric.buildActivity(opciones1.class).setup().get();
        o.findViewById(R.id.b_personalizar).performClick();
        ActivityController<personalizar> p = Robolectric.buildActivity(personalizar.class,
                shadowOf(o).getNextStartedActivity()).setup();
        ((RadioGroup) p.get().findViewById(R.id.pradioGroup3)).check(R.id.pradio31);
        // personalizar saves on pause too; checking pradio31 stores a 48-card deck.
        p.pause();
        assertEquals(48, PartidaTest.prefs().getInt("Pbaraja", 0));

        Activity1PE a = Mesa.desdeLanzador(R.id.b_tipo0).get();
        assertEquals(48, a.pbaraja);
        // With 48 cards, reparto's highest value is 48 / 4 = 12, and a 12 alone is removed as a 10
        // is with 40 cards.
        Mesa.reparto(a, pos(6, 0), 12);
        tocar(a, 6, 0);                          // a 12 now goes alone
        assertTrue(a.cartam[6][0].valor < 0);
    }

    @Test
    public void laAyudaSeAbreDesdeElMenu() {
        Activity1PE a = Mesa.desdeLanzador(R.id.b_tipo0).get();
        Mesa.menu(a, R.id.ayuda);
        Intent ayuda = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Ayuda.class.getName(), ayuda.getComponent().getClassName());
        assertEquals(2, ayuda.getIntExtra("SolitarioEsp", 0));
        Ayuda h = Robolectric.buildActivity(Ayuda.class, ayuda).setup().get();
        // The rules text must mention 10, the default target sum.
        assertTrue(((TextView) h.findViewById(R.id.TV_ayuda)).getText().toString().contains("10"));
    }
}
