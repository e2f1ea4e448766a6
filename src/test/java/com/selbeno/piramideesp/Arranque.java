/*
 * Drives the app and reports one screen. It builds principal, optionally taps one button and
 * follows the started intent into the next activity, and lets 600 ms of queued work run. Then it
 * prints the screen's class, action-bar title, every visible text and the latest toast. Finally it
 * draws the decor view into a PNG, which needs Robolectric's native graphics mode to produce real
 * pixels.
 */
package com.selbeno.piramideesp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): runs the app from its launcher as the Android host would, prints what
 * the screen shows and writes target/pantalla.png. With -Dpulsar=ID it taps that launcher button first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Activity pantalla = Robolectric.buildActivity(principal.class).setup().get();
        String pulsar = System.getProperty("pulsar", "");
        if (!pulsar.isEmpty()) {
            // Turns the -Dpulsar name, such as b_records, into the id of that name in this
            // package's resources.
            int id = pantalla.getResources().getIdentifier(pulsar, "id", pantalla.getPackageName());
            System.out.println("Pulsado: " + ((TextView) pantalla.findViewById(id)).getText());
            pantalla.findViewById(id).performClick();
            // performClick only records the intent in the shadow; nothing starts until the test
            // builds that activity itself with the same intent, so its extras arrive.
            Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
            // A tap that starts nothing leaves the launcher as the reported screen; for example,
            // b_continuar with no saved game only shows the nocarga toast.
            if (siguiente != null) {
                // The class is loaded by the name in the intent's component, so any activity the
                // launcher opens can be built.
                Class<? extends Activity> clase = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
                pantalla = Robolectric.buildActivity(clase, siguiente).setup().get();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        if (pantalla.getActionBar() != null) System.out.println("Barra: " + pantalla.getActionBar().getTitle());
        textos(pantalla.getWindow().getDecorView());
        // The only visible result of b_continuar without a saved game.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());

        View raiz = pantalla.getWindow().getDecorView();
        // The bitmap takes the size the decor view was laid out with during setup.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagen: target/pantalla.png (" + raiz.getWidth() + "x" + raiz.getHeight() + ")");
    }

    /**
     * Depth-first walk that prints non-empty TextView texts, buttons and check boxes included
     * since they extend TextView, and skips the whole subtree under any view that is not VISIBLE.
     */
    private static void textos(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i));
    }
}
