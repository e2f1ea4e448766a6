/*
 * Robolectric tests of the launcher screen: one opens the six-row game and counts the cards dealt,
 * the other taps continue with no saved game.
 */
package com.selbeno.piramideesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class principalTest {

    @Test
    public void seisFilasAbreElJuegoConVeintisieteCartas() {
        principal p = Robolectric.buildActivity(principal.class).setup().get();
        p.findViewById(R.id.b_tipo1).performClick();
        Intent intent = shadowOf(p).getNextStartedActivity();
        assertEquals(Activity1PE.class.getName(), intent.getComponent().getClassName());
        // Button b_tipo1 must pass Ptipo 1; the -1 default makes a missing extra fail.
        assertEquals(1, intent.getIntExtra("Ptipo", -1));
        Activity1PE a = Robolectric.buildActivity(Activity1PE.class, intent).setup().get();
        // Runs 600 ms of queued main-looper work, so delayed tasks finish before the cards are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(27, Activity1PETest.visibles(a));
        assertEquals(a.pbaraja - 27, a.ncmon);
    }

    @Test
    public void continuarSinPartidaGrabadaAvisaYNoAbreNada() {
        principal p = Robolectric.buildActivity(principal.class).setup().get();
        p.findViewById(R.id.b_continuar).performClick();
        // With no saved game, only a toast with the nocarga string appears and no activity is
        // started.
        assertEquals(p.getString(R.string.nocarga), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
