package com.selbeno.piramideesp;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import java.util.TimerTask;

@SuppressWarnings("DuplicatedCode")
public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener, View.OnClickListener {
    int ppasarmonton,nmonts = 8,vuelta,pbaraja = 48,ptipo;
    int ncmon,ncdes,puntos,selm,selc,tiempo,movs;
    boolean pfpiramide,demostracion,cartashd,pnuevo;
    ImageView[][] Icartasm;
    ImageView Imontonsup,Idescusup,Iextra;

    tcarta[] carmon,cardes;
    tcarta[][] cartam;
    tcarta carext,cartacero;

    public class tundo {
        int selm1,selc1,selm2,selc2,dvalor,dpalo,mvalor,mpalo;
        boolean pasamonton;
        tundo ant;

        public tundo(int PSelm1,int PSelc1,int PSelm2,int PSelc2,int PDvalor,int PDpalo,int PMvalor,int PMpalo,boolean PPasar,tundo PAnt) {
            selm1=PSelm1;
            selm2=PSelm2;
            selc1=PSelc1;
            selc2=PSelc2;
            dvalor=PDvalor;
            dpalo=PDpalo;
            mvalor=PMvalor;
            mpalo=PMpalo;
            pasamonton=PPasar;
            ant=PAnt;
        }
    }
    
    tundo undo;

    class MyTimerTask extends TimerTask {
        public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            tiempo++;
              partida();
          }
        });
      }
    }

    public class tcarta {
        int valor, palo;

        public tcarta(int PValor, int PPalo) {
            valor=PValor;
            palo=PPalo;
        }

        public String getbitmapname() {
            return getbitmapname2(palo, valor);
        }
    }

    public class ttirada {
        int caro;
        tcarta[] carm;
        boolean estar;

        public ttirada(int PCaro, tcarta[] PCarm, boolean PEstar) {
            caro=PCaro;
            carm=PCarm;
            estar=PEstar;
        }
    }

    private void onClick1002(View view, int maxm)
    {
        String smens;
        
        if (selm != -1 && selc != -1) {
            // A pair is removed only when its two values add up to a quarter of the deck size;
            // with the default pbaraja of 48 that target is 12.
            if (cartam[selm][selc].valor + cardes[ncdes - 1].valor == pbaraja / 4) {
                setBackgroundEmpty(Icartasm[selm][selc]);
                // Negating valor marks a pyramid card as removed while keeping its magnitude,
                // which is why other checks use Math.abs on cards that may have come from the
                // pyramid.
                cartam[selm][selc].valor = -cartam[selm][selc].valor;
                // Undo records form a linked stack through ant; here 10 in the second slot pair
                // names the discard pile as the partner of the pyramid card.
                undo = new tundo(selm, selc, -1, 10, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, -1, -1, false, undo);
                ncdes--;
                sumapuntos(true, selm, -1);
                movs += 2;
                // The game is won only when the card just taken is the apex at row 0, column 0,
                // and either both piles are empty or pfpiramide is set.
                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0) {
                    ganpar(true, true);
                }
                selm = -1;
                selc = -1;
                partida();
                psonido(R.raw.baza);
                dcarmes();
                dcardes();
                // The game ends once the stock is empty and either the discard is empty too or no
                // further pass through the stock is allowed: ppasarmonton 1 forbids passes, and a
                // value other than -1 limits the game to three rounds.
                if ((ncmon == 0) && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            } else {
                    smens = getString(R.string.nosuman) + " " + pbaraja / 4;
                    showToast(smens);
                psonido(R.raw.error);
            }
            return;
        }
        //--- Pulsar descarte arriba  --------------------------------------------------------
        if (selc == 10) {
            psonido(R.raw.comb);
            selc = -1;
            setBackgroundEmpty(Idescusup);
        } else if (selc == 100) {// Pulsar montón  
            if (carmon[ncmon - 1].valor + cardes[ncdes - 1].valor == pbaraja / 4) {
                undo = new tundo(-1, 100, -1, 10, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo, false, undo);
                ncdes--;
                ncmon--;
                sumapuntos(true, -1, -1);
                movs += 2;
                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0) {
                    ganpar(true, true);
                }
                selm = -1;
                selc = -1;
                partida();
                psonido(R.raw.baza);
                setBackgroundEmpty(Imontonsup);
                dcarmon();
                dcardes();
                dncartas();
                if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            } else {
                    smens = getString(R.string.nosuman) + " " + pbaraja / 4;
                    showToast(smens);
                psonido(R.raw.error);
            }
        } else if (selc == 1000) { // Pulsar carta extra
            // The extra card may hold a negated value if it was taken from the pyramid, so its
            // magnitude is used for the sum.
            if (cardes[ncdes - 1].valor + Math.abs(carext.valor) == pbaraja / 4) {
                undo = new tundo(-1, 10, -1, 1000, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, carext.valor, carext.palo, false, undo);
                ncdes--;
                // cartacero is the empty marker for the extra slot; the slot is tested by
                // reference against it, not by value.
                carext = cartacero;
                sumapuntos(true, -1, -1);
                movs += 2;
                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0) {
                    ganpar(true, true);
                }
                selm = -1;
                selc = -1;
                partida();
                psonido(R.raw.baza);
                setBackgroundEmpty(Iextra);
                dcardes();
                if (cartashd) Iextra.setImageResource(R.drawable.extrahd);
                 else Iextra.setImageResource(R.drawable.extra);
                if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            } else {
                    smens = getString(R.string.nosuman) + " " + pbaraja / 4;
                    showToast(smens);
                psonido(R.raw.error);
            }
        } else if (cardes[ncdes - 1].valor == pbaraja / 4) {
            undo = new tundo(-1, 10, -1, -1, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, -1, -1, false, undo);
            ncdes--;
            movs++;
            sumapuntos(true, -1, -1);
            partida();
            psonido(R.raw.baza);
            dcardes();
            if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
        } else {
            // Otherwise the discard top becomes the pending selection and is highlighted until a
            // second tap pairs or releases it.
            selc = 10;
            setBackgroundColor(Idescusup, Color.BLUE);
            psonido(R.raw.comb);
        }
    }
    
    private void onClick1003(android.view.View view, int maxm) {
        String smens;
  
        //--- Carta extra sobre el tapete ----------------------------------------------------
        if (carext != cartacero) {
            if (selm != -1 && selc != -1) {
                if (cartam[selm][selc].valor + Math.abs(carext.valor) == pbaraja / 4) {
                    setBackgroundEmpty(Icartasm[selm][selc]);
                    cartam[selm][selc].valor = -cartam[selm][selc].valor;
                    undo = new tundo(selm, selc, -1, 1000, -1, -1, carext.valor, carext.palo, false, undo);
                    carext = cartacero;
                    sumapuntos(true, selm, -1);
                    movs += 2;
                    if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0) {
                        ganpar(true, true);
                    }
                    selm = -1;
                    selc = -1;
                    partida();
                    psonido(R.raw.baza);
                    dcarmes();
                    if (cartashd) Iextra.setImageResource(R.drawable.extrahd);
                     else Iextra.setImageResource(R.drawable.extra);
                    if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
                } else {
                    smens = getString(R.string.nosuman) + " " + pbaraja / 4;
                    showToast(smens);
                    psonido(R.raw.error);
                }
            } else if (selc == 1000) { // Soltar carta extra
                psonido(R.raw.comb);
                selc = -1;
                setBackgroundEmpty(Iextra);
            } else if (selc == 10) { // Pulsar descarte arriba 
                if (cardes[ncdes - 1].valor + Math.abs(carext.valor) == pbaraja / 4) {
                    undo = new tundo(-1, 10, -1, 1000, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, carext.valor, carext.palo, false, undo);
                    ncdes--;
                    carext = cartacero;
                    sumapuntos(true, -1, -1);
                    movs += 2;
                    if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0) {
                        ganpar(true, true);
                    }
                    selm = -1;
                    selc = -1;
                    partida();
                    psonido(R.raw.baza);
                    if (cartashd) {
                        Iextra.setImageResource(R.drawable.extrahd);
                    } else {
                        Iextra.setImageResource(R.drawable.extra);
                    }
                    dcardes();
                    dncartas();
                    if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
                } else {
                    smens = getString(R.string.nosuman) + " " + pbaraja / 4;
                    showToast(smens);
                    psonido(R.raw.error);
                }
            } else if (selc == 100) {// Pulsar montón  
                if (carmon[ncmon - 1].valor + Math.abs(carext.valor) == pbaraja / 4) {
                    // Unlike the other records, the extra card goes in the first value pair and
                    // the stock card in the second.
                    undo = new tundo(-1, 100, -1, 1000, carext.valor, carext.palo, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo, false, undo);
                    carext = cartacero;
                    ncmon--;
                    sumapuntos(true, -1, -1);
                    movs += 2;
                    if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0) ganpar(true, true);
                    selm = -1;
                    selc = -1;
                    partida();
                    psonido(R.raw.baza);
                    setBackgroundEmpty(Imontonsup);
                    dcarmon();
                    if (cartashd) Iextra.setImageResource(R.drawable.extrahd);
                     else Iextra.setImageResource(R.drawable.extra);
                    dncartas();
                    if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
                } else {
                    smens = getString(R.string.nosuman) + " " + pbaraja / 4;
                    showToast(smens);
                    psonido(R.raw.error);
                }
            } else {
                // With nothing to pair, the extra card itself becomes the selection.
                selc = 1000;
                setBackgroundColor(Iextra, Color.BLUE);
                psonido(R.raw.comb);
            }
        } else {
        //--- Poner carta en el hueco extra  -------------------------------------------------
            if (selm != -1 && selc != -1) {
                setBackgroundEmpty(Icartasm[selm][selc]);
                // The card is negated before the undo record and carext are set, so both hold the
                // removed, negative value; carext then shares the same object as the pyramid cell.
                cartam[selm][selc].valor = -cartam[selm][selc].valor;
                // The true flag marks a move into the extra slot rather than a removing pair.
                undo = new tundo(selm, selc, -1, 1000, cartam[selm][selc].valor, cartam[selm][selc].palo, -1, -1, true, undo);
                carext = cartam[selm][selc];
                // false tells sumapuntos that no pair was scored, only a card moved.
                sumapuntos(false, selm, -1);
                movs++;
                // Parking the apex in the extra slot also counts as clearing the pyramid for the
                // win check.
                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0) ganpar(true, true);
                selm = -1;
                selc = -1;
                partida();
                psonido(R.raw.echar);
                dcarmes();
                Iextra.setImageBitmap(numeros(carext.palo, Math.abs(carext.valor)));
                if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            } else if (selc == 10) { // Pulsar descarte arriba
                // The discard top is taken into the extra slot with no sum check; only an empty
                // slot reaches here.
                carext = cardes[ncdes - 1];
                undo = new tundo(-1, 10, -1, 1000, carext.valor, carext.palo, -1, -1, true, undo);
                ncdes--;
                selm = -1;
                selc = -1;
                movs++;
                partida();
                psonido(R.raw.echar);
                Iextra.setImageBitmap(numeros(carext.palo, Math.abs(carext.valor)));
                dcardes();
                if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            } else if (selc == 100) { // Pulsar montón
                carext = carmon[ncmon - 1];
                undo = new tundo(-1, 100, -1, 1000, -1, -1, carext.valor, carext.palo, true, undo);
                ncmon--;
                selm = -1;
                selc = -1;
                movs++;
                partida();
                psonido(R.raw.echar);
                setBackgroundEmpty(Imontonsup);
                dcarmon();
                dncartas();
                Iextra.setImageBitmap(numeros(carext.palo, Math.abs(carext.valor)));
                if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            }
        }
    }

  
    @Override
    public void onClick(View view) {
        int maxm;

        // Input is ignored while a demonstration runs or a new deal is pending.
        if (!demostracion && !pnuevo) {
            // For ptipo 1 or above the highest usable pile index is one less than otherwise.
            if (ptipo >= 1) maxm=nmonts - 2;
             else maxm=nmonts - 1;
            borrarec();
            if (view.getId() < 1000)   onClick1000(view, maxm);
            else if (view.getId() == 1001) { if (ncmon > 0) onClick1001(view, maxm);
                                             else if (ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1)) onClick1001(view, maxm); }
            // This chain is separate from the one above, so ids 1002 and 1003 are checked even
            // after the earlier branches run.
            if (view.getId() == 1002)  onClick1002(view, maxm);
            else if (view.getId() == 1003)  onClick1003(view, maxm);
        }
    }

    private void JugDemo() {}

    protected void almacena(int i) {}

    public void dcarf(boolean z) {}

    public void mostrarmarc() {}

    public void puntos() {}

}
