package com.selbeno.piramideesp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener,
        View.OnClickListener{

    /**
     * A card. A valor of 0 marks an empty slot.
     */
    public class tcarta {
        int valor;   //0:Vacio
        int palo;

        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }

        public String getbitmapname() {
            return getbitmapname2(palo,valor);
        }
    }
    /**
     * One undo step, linked to the previous step through ant, so the chain runs from newest to
     * oldest.
     */
    public class tundo {
        int selm1,selc1,selm2,selc2; //Posiciones de las cartas movidas
        int dvalor,dpalo; //Valor y palo de la carta del descarte
        boolean pasamonton; //Si se pasa el monton.
        int mvalor,mpalo;   //Valor y palo de la carta del monton
        tundo ant;

        public tundo(int sm1,int sc1,int sm2,int sc2,int dv,int dp,int mv,int mp, boolean pm, tundo a) {
            selm1=sm1;
            selm2=sm2;
            selc1=sc1;
            selc2=sc2;
            dvalor=dv;
            dpalo=dp;
            mvalor=mv;
            mpalo=mp;
            pasamonton=pm;
            ant=a;
        }
    }

    SoundPool soundPool;
    boolean soundLoaded;

    static int anuncioi;

    boolean sonido,salir,demostracion,pundo,pnuevo;
    int nmonts=8,pbaraja=48,recm1,recc1,recm2,recc2;
    int selm,selc,movs,tiempo,vuelta;
    int puntos;
    boolean pcubierta,pmonton,pextra,pfpiramide;
    int ncmon,ncdes;
    ImageView Idescusup, Imontonsup,Iextra;
    ImageView[][] Icartasm; //ImageView de las cartas de la pirámide

    tcarta[] carta; //Cartas de la baraja;
    tcarta[] cardes,carmon; //cartas del descarte y del montón
    tcarta[][] cartam; //cartas en la pirámide
    tcarta carext; //carta extra

    tundo undo;

    MediaPlayer mp;
    int ptipo;
    int ppasarmonton;
    int spasar,sbaza,sechar,scomb,serror;

    /**
     * Saves the whole game under keys prefixed by s, so several saves can share the PiramideEsp
     * preferences.
     */
    public void graba(String s) {
        int nundo = 0;
        SharedPreferences.Editor editor = getSharedPreferences("PiramideEsp", 0).edit();
        editor.putInt(s + "pbaraja", pbaraja);
        editor.putBoolean(s + "demostracion", demostracion);
        // ncartas holds the same value as pbaraja.
        editor.putInt(s + "ncartas", pbaraja);
        editor.putInt(s + "ncdes", ncdes);
        editor.putInt(s + "ncmon", ncmon);
        editor.putInt(s + "puntos", puntos);
        // Only the first pbaraja, ncdes and ncmon entries are written, so the arrays must be at
        // least that long.
        for (int k = 0; k < pbaraja; k++) {
            editor.putInt(s + "cartavalor" + k, carta[k].valor);
            editor.putInt(s + "cartapalo" + k, carta[k].palo);
        }
        for (int k = 0; k < ncdes; k++) {
            editor.putInt(s + "cardesvalor" + k, cardes[k].valor);
            editor.putInt(s + "cardespalo" + k, cardes[k].palo);
        }
        for (int k = 0; k < ncmon; k++) {
            editor.putInt(s + "carmonvalor" + k, carmon[k].valor);
            editor.putInt(s + "carmonpalo" + k, carmon[k].palo);
        }
        for (int m = 0; m < nmonts; m++) {
            int fc; //última columna de la fila
            if (ptipo >= 1 && m == nmonts - 1) fc = nmonts - 2;
            else fc = m;
            // The pyramid is saved row by row with the same row lengths used everywhere else.
            for (int c = 0; c <= fc; c++) {
                editor.putInt(s + "cartam" + m + "valor" + c, cartam[m][c].valor);
                editor.putInt(s + "cartam" + m + "palo" + c, cartam[m][c].palo);
            }
        }
        editor.putInt(s + "carextvalor", carext.valor);
        editor.putInt(s + "carextpalo", carext.palo);
        editor.putInt(s + "recm1", recm1);
        editor.putInt(s + "recc1", recc1);
        editor.putInt(s + "recm2", recm2);
        editor.putInt(s + "recc2", recc2);
        editor.putInt(s + "pbaraja", pbaraja);
        editor.putInt(s + "selm", selm);
        editor.putInt(s + "selc", selc);
        editor.putInt(s + "movs", movs);
        editor.putInt(s + "tiempo", tiempo);
        editor.putInt(s + "vuelta", vuelta);
        editor.putBoolean(s + "pundo", pundo);
        editor.putBoolean(s + "pfpiramide", pfpiramide);
        editor.putInt(s + "ppasarmonton", ppasarmonton);
        editor.putBoolean(s + "pcubierta", pcubierta);
        editor.putBoolean(s + "pmonton", pmonton);
        editor.putBoolean(s + "pextra", pextra);
        editor.putInt(s + "ptipo", ptipo);
        // Undo steps are stored newest first with index 0. undocount records how many were
        // written, so a reader knows where to stop.
        tundo u = undo;
        while (u != null) {
            editor.putInt(s + "selm1" + nundo, u.selm1);
            editor.putInt(s + "selc1" + nundo, u.selc1);
            editor.putInt(s + "selm2" + nundo, u.selm2);
            editor.putInt(s + "selc2" + nundo, u.selc2);
            editor.putBoolean(s + "pasamonton" + nundo, u.pasamonton);
            editor.putInt(s + "dvalor" + nundo, u.dvalor);
            editor.putInt(s + "dpalo" + nundo, u.dpalo);
            editor.putInt(s + "mvalor" + nundo, u.mvalor);
            editor.putInt(s + "mpalo" + nundo, u.mpalo);
            u = u.ant;
            nundo++;
        }
        editor.putInt(s + "undocount", nundo);
        editor.putBoolean(s + "pnuevo", pnuevo);
        // commit writes synchronously, so the save is complete before the caller continues.
        editor.commit();
    }

    /* Busca una jugada y la marca.
       recm = -1 indica que la carta no está en la pirámide: recc 10 es el descarte,
       100 el montón y 1000 la carta extra. */
    public void recomienda() {
        int fin; //filas que pueden estar cubiertas por la siguiente
        // When ptipo >= 1 the last row is shortened, so the row above it is not counted as covered
        // by it either.
        if (ptipo >= 1) fin = nmonts - 2;
        else fin = nmonts - 1;
        borrasel();
        borrarec();
        for (int m = 0; m < nmonts; m++) {
            int fc;
            // Row m holds m+1 cards, except that when ptipo >= 1 the last row holds nmonts-1. With
            // nmonts = 8 that makes 1..7 cards, then 7 again.
            if (ptipo >= 1 && m == nmonts - 1) fc = nmonts - 2;
            else fc = m;
            for (int c = 0; c <= fc; c++) {
                // A card at row m, column c is covered by the cards at row m+1, columns c and c+1.
                // Rows from fin onward are treated as having nothing below them.
                int cubren; //cartas que cubren a la carta
                if (m < fin) {
                    if (cartam[m + 1][c].valor > 0) cubren = 1;
                    else cubren = 0;
                    if (cartam[m + 1][c + 1].valor > 0) cubren++;
                } else cubren = 0;
                // The target sum is pbaraja/4, for example 48/4 = 12. A pyramid card with exactly
                // that value is playable by itself, but only when nothing covers it.
                if (cartam[m][c].valor == pbaraja / 4 && cubren == 0) {
                    recm1 = m;
                    recc1 = c;
                    recm2 = -1;
                    recc2 = -1;
                }
                // The extra card counts by its absolute value, so its sign never changes the sum.
                if (carext.valor != 0 && cartam[m][c].valor + Math.abs(carext.valor) == pbaraja / 4 && cubren == 0) {
                    recm1 = m;
                    recc1 = c;
                    recm2 = -1;
                    recc2 = 1000;
                }
                for (int m2 = m; m2 < nmonts; m2++) {
                    int fc2;
                    if (ptipo >= 1 && m2 == nmonts - 1) fc2 = nmonts - 2;
                    else fc2 = m2;
                    if (m2 <= fc2 || recm1 == -1) {
                        for (int c2 = 0; c2 <= fc2; c2++) {
                            if (m != m2 || c != c2) {
                                // The second card of a pair must itself be uncovered.
                                if (m2 < fin && (cartam[m2 + 1][c2].valor >= 1 || cartam[m2 + 1][c2 + 1].valor >= 1))
                                    continue;
                                // With pcubierta a card covered once may still pair with the one
                                // card covering it. That card must sit directly below, in column c
                                // or c+1.
                                if ((cubren == 0 || cubren == 1 && pcubierta && m2 == m + 1 && (c2 == c || c2 == c + 1))
                                        && cartam[m2][c2].valor + cartam[m][c].valor == pbaraja / 4) {
                                    recm1 = m2;
                                    recc1 = c2;
                                    recm2 = m;
                                    recc2 = c;
                                }
                            }
                        }
                    }
                }
            }
        }
        // recc1 == -1 means no move has been found yet. Later sources run only when nothing better
        // was found, or when the found pair lies wholly in the last row of a ptipo >= 1 game.
        if (recc1 == -1 || ptipo >= 1 && recm1 == nmonts - 1 && recm2 == nmonts - 1) {
            for (int d = 0; d < ncdes; d++) {
                if (cardes[d].valor == pbaraja / 4) {
                    recm1 = -1;
                    // Only the top discard card (index ncdes-1) can be played directly, hinted as
                    // 10. A match deeper in the pile only points at the stock, 100.
                    if (d == ncdes - 1) recc1 = 10;
                    else recc1 = 100;
                }
                if (carext.valor != 0 && cardes[d].valor + Math.abs(carext.valor) == pbaraja / 4) {
                    if (d == ncdes - 1 && (ptipo == 0 || recc1 == -1)) {
                        recm1 = -1;
                        recc1 = 10;
                        recm2 = -1;
                        recc2 = 1000;
                    } else if (ptipo < 1 || recm1 != nmonts - 1 || recm2 != nmonts - 1) {
                        recm1 = -1;
                        recc1 = 100;
                        recm2 = -1;
                        recc2 = -1;
                    }
                }
                for (int m = 0; m < nmonts; m++) {
                    int fc;
                    if (ptipo >= 1 && m == nmonts - 1) fc = nmonts - 2;
                    else fc = m;
                    for (int c = 0; c <= fc; c++) {
                        if (cardes[d].valor + cartam[m][c].valor == pbaraja / 4) {
                            if (m < fin && (cartam[m + 1][c].valor >= 1 || cartam[m + 1][c + 1].valor >= 1))
                                continue;
                            // With ptipo >= 1 the top discard card pairs with the short last row
                            // only when nothing else was found.
                            if (d == ncdes - 1 && (ptipo == 0 || m < nmonts - 1 || recc1 == -1)) {
                                recm1 = -1;
                                recc1 = 10;
                                recm2 = m;
                                recc2 = c;
                            } else if ((ptipo < 1 || recm1 != nmonts - 1 || recm2 != nmonts - 1) && recc1 == -1) {
                                recm1 = -1;
                                recc1 = 100;
                                recm2 = -1;
                                recc2 = -1;
                            }
                        }
                    }
                }
            }
        }
        // The stock is searched when nothing playable was found, or only a stock hint exists, or
        // the current hint uses the short last row.
        if (recc1 == -1 || recm1 == -1 && recc1 == 100
                || ptipo >= 1 && (recm1 == nmonts - 1 && recm2 == nmonts - 1 || recc1 == 10 && recm2 == nmonts - 1)) {
            for (int k = 0; k < ncmon; k++) {
                if (carmon[k].valor == pbaraja / 4) {
                    recm1 = -1;
                    recc1 = 100;
                    recm2 = -1;
                    recc2 = -1;
                }
                if (carext.valor != 0 && carmon[k].valor + Math.abs(carext.valor) == pbaraja / 4) {
                    // A stock card is playable only when it is on top and pmonton allows stock
                    // play.
                    if (k == ncmon - 1 && pmonton && (ptipo == 0 || recc1 == -1)) {
                        recm1 = -1;
                        recc1 = 100;
                        recm2 = -1;
                        recc2 = 1000;
                    } else if ((ptipo < 1 || !(recm1 == nmonts - 1 && recm2 == nmonts - 1
                            || recc1 == 10 && recm2 == nmonts - 1)) && recc1 == -1) {
                        recm1 = -1;
                        recc1 = 100;
                        recm2 = -1;
                        recc2 = -1;
                    }
                }
                for (int m = 0; m < nmonts; m++) {
                    int fc;
                    if (ptipo >= 1 && m == nmonts - 1) fc = nmonts - 2;
                    else fc = m;
                    for (int c = 0; c <= fc; c++) {
                        if (carmon[k].valor + cartam[m][c].valor == pbaraja / 4) {
                            if (m < fin && (cartam[m + 1][c].valor >= 1 || cartam[m + 1][c + 1].valor >= 1))
                                continue;
                            if (k == ncmon - 1 && pmonton && (ptipo == 0 || m < nmonts - 1 || recc1 == -1)) {
                                recm1 = -1;
                                recc1 = 100;
                                recm2 = m;
                                recc2 = c;
                            } else if ((ptipo < 1 || recm1 != nmonts - 1 || recm2 != nmonts - 1) && recc1 == -1) {
                                recm1 = -1;
                                recc1 = 100;
                                recm2 = -1;
                                recc2 = -1;
                            }
                        }
                    }
                }
            }
        }
        // The top discard and top stock cards can pair with each other, shown as recc1 = 100 and
        // recc2 = 10.
        if ((recc1 == -1 || recc2 == -1) && ncmon != 0 && pmonton) {
            if (ncdes > 0 && cardes[ncdes - 1].valor + carmon[ncmon - 1].valor == pbaraja / 4) {
                recm1 = -1;
                recc1 = 100;
                recm2 = -1;
                recc2 = 10;
            }
        }
        if (recc1 == -1) {
            for (int k = 0; k < ncmon; k++) {
                // Adjacent stock cards summing to the target mean that turning the stock will
                // eventually help.
                if (k < ncmon - 1 && pmonton && carmon[k].valor + carmon[k + 1].valor == pbaraja / 4) {
                    recm1 = -1;
                    recc1 = 100;
                    recm2 = -1;
                    recc2 = -1;
                }
            }
        }
        if (recc1 == -1) {
            for (int d = 0; d < ncdes; d++) {
                // Adjacent pairs deeper in the discard pile are suggested only under the allowed
                // passes of the stock (ppasarmonton and vuelta).
                if ((ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1) || d == ncdes - 1) && d < ncdes - 1
                        && pmonton && cardes[d].valor + cardes[d + 1].valor == pbaraja / 4) {
                    recm1 = -1;
                    recc1 = 100;
                    recm2 = -1;
                    recc2 = -1;
                }
            }
        }
        // If nothing at all matches, the hint falls back to the stock.
        if (recm1 == -1 && recc1 == -1) recc1 = 100;
        if (recm1 != -1) {
            // Cyan marks the first card of the hint and magenta the second.
            if (recc1 != -1) setBackgroundColor(Icartasm[recm1][recc1], Color.CYAN);
        } else if (recc1 == 10) {
            setBackgroundColor(Idescusup, Color.CYAN);
        } else if (recc1 == 100) {
            if (pmonton && recc2 == -1) {
                // If the top stock card is not itself the answer, the stock button text is
                // highlighted to ask for a turn.
                if (ncmon == 0 || carmon[ncmon - 1].valor != pbaraja / 4)
                    ((Button) findViewById(R.id.buttonMonton)).setTextColor(Color.BLUE);
                else setBackgroundColor(Imontonsup, Color.CYAN);
            } else setBackgroundColor(Imontonsup, Color.CYAN);
        } else if (recc1 == 1000) {
            setBackgroundColor(Iextra, Color.CYAN);
        }
        if (recm2 != -1) {
            if (recc2 != -1) setBackgroundColor(Icartasm[recm2][recc2], Color.MAGENTA);
        } else if (recc2 == 10) {
            setBackgroundColor(Idescusup, Color.MAGENTA);
        } else if (recc2 == 100) {
            if (pmonton && recc1 == -1)
                ((Button) findViewById(R.id.buttonMonton)).setTextColor(Color.MAGENTA);
            else setBackgroundColor(Imontonsup, Color.MAGENTA);
        } else if (recc2 == 1000) {
            setBackgroundColor(Iextra, Color.MAGENTA);
        }
    }

    /**
     * Clears Rootncartas before finishing, as well as storing anuncioi.
     */
    protected void salir() {
        SharedPreferences settings = getSharedPreferences("PiramideEsp", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Anuncioi", anuncioi);
        editor.putInt("Rootncartas",0);
        editor.commit();
        salir=true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // A demonstration exits without asking. A new game that is still unplayed (pnuevo) ignores
        // the back key.
        if (demostracion) salir();
        else if (!pnuevo)
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.grabar))
                    .setPositiveButton(getString(R.string.si),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,int arg1) {
                                    grabar("",true);
                                }
                            }
                    )
                    .setNeutralButton(getString(R.string.cancelar), null)
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,int arg1) {
                                    // Choosing not to save still records the game through ganpar
                                    // before leaving.
                                    ganpar(true,false);
                                    salir();
                                }
                            })
                    .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    protected void psonido(int es) {
        // Sound plays only when enabled and the ringer is in normal mode. Silent and vibrate modes
        // mute it.
        if(sonido && ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode()==AudioManager.RINGER_MODE_NORMAL) {
            if (soundLoaded) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The volume follows the music stream, for example 7 of 15 steps gives about 0.47.
                float volume = actualVolume / maxVolume;
                if (es == R.raw.baza) {
                    soundPool.play(sbaza, volume, volume, 0, 0, 1);
                } else if (es == R.raw.echar) {
                    soundPool.play(sechar, volume, volume, 0, 0, 1);
                } else if (es == R.raw.error) {
                    soundPool.play(serror, volume, volume, 0, 0, 1);
                } else if (es == R.raw.comb) {
                    soundPool.play(scomb, volume, volume, 0, 0, 1);
                } else if (es == R.raw.pasar) {
                    soundPool.play(spasar, volume, volume, 0, 0, 1);
                }
            } else {
                // Until the SoundPool has loaded, each sound uses a one-off MediaPlayer, which is
                // released when it completes.
                mp = MediaPlayer.create(getApplicationContext(), es);
                if(mp!=null) mp.setOnPreparedListener(this);
                if(mp!=null) {
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                            mp.release();
                        }
                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled.
                            return true;
                        }
                    });
                    mp.start();
                }
            }
        }
    }
}
