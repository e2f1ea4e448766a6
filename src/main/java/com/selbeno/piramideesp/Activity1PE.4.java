package com.selbeno.piramideesp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    //------variables to pass
    static int anuncioi;
    static boolean anunciof;

    int ncdes, ncmon;

    int nmonts=8;
    int pbaraja=48;
    int ppasarmonton;


    int puntos, movs, recm1, recc1, recm2, recc2, selm, selc, vuelta, tiempo, ptipo;
    boolean pcubierta,pmonton,pnuevo,pfpiramide;
    int TSize;
    ImageView Idescusup,Imontonsup,Iextra;
    Handler HandlerI;
    int cpad;
    boolean salir;

    int anchoc,altoc;

    tcarta[] cardes;//shuffled deck,
    tcarta[] carmon;//open stack
    tcarta[] carta;
    tcarta[][] cartam;//to do the game
    tcarta carext;
    ImageView[][] Icartasm;

    AlertDialog alertDialog;

    public class tcarta{
        int valor;
        int palo;

        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }

        public String getbitmapname (){
            return Activity1PE.this.getbitmapname2(palo, valor);
        }
    }

    //--------------------------------------------------------------------

    //starting a new game with given data
    public void nuevo3(boolean reset ){

        if (reset) {
            if (selm != -1 && selc != -1)
                setBackgroundEmpty(Icartasm[selm][selc]);
        }

        nuevo2(true);

        if (reset) {
            selm = -1;
            selc = -1;

            for (int m = 0; m < nmonts; m++) {
                int ntot;
                // In ptipo of 1 or more the last row holds one card fewer than its index gives
                // (nmonts-2), matching the loops in esfinal.
                if (ptipo >= 1 && m == nmonts - 1) ntot = nmonts - 2;
                else ntot = nmonts - 1;

                for (int c = 0; c <= m && c <= ntot; c++)
                    Icartasm[m][c].setVisibility(View.GONE);
            }

            dcarmes();
            dcarmon();
            dcardes();
            dcarf(false);
            puntos();
            partida();
        }
    }

    //check if there is more movments
    private boolean esfinal(boolean auto,boolean sumar) {
        int ntot,nmontt,nmontts;
        if (ptipo>=1) ntot=nmonts-2;
        else ntot=nmonts-1;

        // A pyramid whose apex holds no card (valor below 1) counts as final once both piles are
        // empty or pfpiramide is set, so the scan below is skipped.
        if (((ncmon == 0 && ncdes == 0) || pfpiramide)
                && cartam[0][0].valor<1) {
            return true;
        }
        // Starts as "no move left" and is cleared by any pair summing to pbaraja/4 (12 with the
        // default 48), or any single card of that value.
        boolean pfinal=true;

        if (ncmon>0 && pmonton && ncdes>0)
            if (cardes[ncdes-1].valor+carta[ncmon-1].valor==pbaraja/4)
                pfinal=false;

        for (int n=0; n<ncmon; n++) {
            if (carmon[n].valor==pbaraja/4) {
                pfinal = false;
            }
            // Math.abs on carext.valor means the extra slot's sign is ignored here; its magnitude
            // is what gets paired.
            if (carmon[n].valor+Math.abs(carext.valor)==pbaraja/4) {
                pfinal = false;
            }
            if (n<ncmon-1 && pmonton) {
                if (carmon[n].valor+carmon[n+1].valor==pbaraja/4) {
                    pfinal = false;
                }
            }

            for (int m=0;m<nmonts;m++) {
                if (ptipo>=1 && m==nmonts-1) nmontt=nmonts-2;
                else nmontt=m;

                for (int c=0; c<=nmontt;c++) {
                    if (carmon[n].valor+cartam[m][c].valor==pbaraja/4) {
                        // A pyramid card counts only if uncovered: the last row (m equal to ntot)
                        // has nothing below it, otherwise both cards beneath at [m+1][c] and
                        // [m+1][c+1] must hold no card (valor below 1). The empty branch is the
                        // covered case.
                        if (m<ntot && (cartam[m + 1][c].valor >=1 || cartam[m + 1][c + 1].valor >=1)) {
                        }
                        else pfinal = false;
                    }

                    if (Math.abs(carext.valor)+cartam[m][c].valor==pbaraja/4) {
                        if (m<ntot && (cartam[m + 1][c].valor >=1 || cartam[m + 1][c + 1].valor >=1)) {}
                        else pfinal = false;
                    }
                }
            }
        }

        for (int n=0; n<ncdes;n++) {
            // On the third pass with ppasarmonton not 1, or whenever ppasarmonton is 1, only the
            // top card of the deck (n equal to ncdes-1) is checked, unless ppasarmonton is -1.
            if ((vuelta!=3 && ppasarmonton!=1) || ppasarmonton==-1
                    || n==ncdes-1) {

                if (n < ncdes-1 && pmonton) {
                    if (cardes[n].valor + cardes[n+1].valor == pbaraja / 4) {
                        pfinal = false;
                    }
                }

                if (cardes[n].valor==pbaraja/4) {
                    pfinal = false;
                }

                if (cardes[n].valor+Math.abs(carext.valor)==pbaraja/4) {
                    pfinal = false;
                }

                for (int m=0;m<nmonts;m++) {
                    if (ptipo>=1 && m==nmonts-1) nmontt=nmonts-2;
                    else nmontt=m;
                    for (int c=0; c<=nmontt;c++) {
                        if (cardes[n].valor+cartam[m][c].valor==pbaraja/4)
                            if (m<ntot && (cartam[m+1][c].valor >=1 || cartam[m+1][c+1].valor >=1)) {}
                            else pfinal = false;
                    }
                }
            }
        }

        for (int m=0; m<nmonts; m++) {
            if (ptipo>=1 && m==nmonts-1) nmontt=nmonts-2;
            else nmontt=m;
            for (int c=0; c<=nmontt;c++) {
                // nselc counts how many of the two cards beneath [m][c] are still present; 0 means
                // the card is free.
                int nselc=0;
                if (m<ntot) {
                    if (cartam[m+1][c].valor >=1) nselc += 1;
                    if (cartam[m+1][c+1].valor >=1) nselc += 1;
                }

                if (cartam[m][c].valor==pbaraja/4 && nselc==0) {
                    pfinal = false;
                }

                if (cartam[m][c].valor+Math.abs(carext.valor)==pbaraja/4 && nselc==0) {
                    pfinal = false;
                }

                // Partners are searched only from row m onward, so each pyramid pair is tested
                // from one side.
                for (int ms=m; ms<nmonts;ms++) {
                    if (ptipo>=1 && ms==nmonts-1) nmontts=nmonts-2;
                    else nmontts=ms;
                    for (int cs=0; cs<=nmontts;cs++) {
                        if (!(m == ms && c == cs)) {
                            if (ms<ntot && (cartam[ms+1][cs].valor >=1 || cartam[ms+1][cs+1].valor >=1)) {}
                            else {
                                // With pcubierta, a card covered by just one card may pair with
                                // that very card, because removing both frees it.
                                if (nselc==0 || (nselc==1 && pcubierta && ms==m+1 && (cs==c || cs==c+1)))
                                    if (cartam[ms][cs].valor+cartam[m][c].valor==pbaraja/4)
                                        pfinal = false;
                            }
                        }
                    }
                }
            }
        }

        // The dialog is shown only for a non-automatic check; auto callers just use the returned
        // value.
        if (!auto && pfinal) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.pierdespartida)).setCancelable(false)
                    .setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // "Yes" passes the stack again only while passes remain, under the
                            // same vuelta and ppasarmonton rules as the deck loop above.
                            if (ppasarmonton!=1 && (vuelta!=3 || ppasarmonton==-1))
                                pasamonton();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ganpar(sumar,false);
                            salir();
                        }
                    });

            alertDialog = builder.create();
            // Showing a dialog on a finishing activity would fail, so it is skipped then.
            if (!isFinishing())
                alertDialog.show();
        }

        return pfinal;
    }

    private void borrasel() {
        // Selection codes: a pyramid cell uses selm and selc as row and column; otherwise selc is
        // 10 for the deck top, 100 for the stack top and 1000 for the extra slot.
        if (selm!=-1 && selc!=-1)
            setBackgroundEmpty(Icartasm[selm][selc]);
        else if (selc==10) setBackgroundEmpty(Idescusup);
        else if (selc==100) setBackgroundEmpty(Imontonsup);
        else if (selc==1000) setBackgroundEmpty(Iextra);

        selm=-1;
        selc=-1;
    }

    private void borrarec() {
        if (recm1!=-1 && recc1!=-1)
            setBackgroundEmpty(Icartasm[recm1][recc1]);
        else if (recc1==10)	setBackgroundEmpty(Idescusup);
        else if (recc1==100) {
            // A highlight on the stack alone (recc2 equal to -1) was shown by colouring the stack
            // button, unless the top card alone makes pbaraja/4; this restores it.
            if (pmonton && recc2==-1) {
                if (ncmon==0) ((Button)findViewById(R.id.buttonMonton)).setTextColor(getResources().getColor(R.color.boton));
                else if (carmon[ncmon-1].valor==pbaraja/4) setBackgroundEmpty(Imontonsup);
                else ((Button)findViewById(R.id.buttonMonton)).setTextColor(getResources().getColor(R.color.boton));
            }
            else setBackgroundEmpty(Imontonsup);
        }
        else if (recc1==1000) setBackgroundEmpty(Iextra);

        if (recm2!=-1 && recc2!=-1)
            setBackgroundEmpty(Icartasm[recm2][recc2]);
        else if (recc2==10) setBackgroundEmpty(Idescusup);
        else if (recc2==100) {
            if (pmonton && recc1==-1)
                ((Button)findViewById(R.id.buttonMonton)).setTextColor(getResources().getColor(R.color.boton));
            else setBackgroundEmpty(Imontonsup);
        }
        else if (recc2==1000) setBackgroundEmpty(Iextra);

        // Both highlight slots are reset to -1 so the next call clears nothing.
        recm1=-1;
        recc1=-1;
        recm2=-1;
        recc2=-1;
    }

    public void nuevo(boolean preset) {
        puntos=0;
        movs=0;
        tiempo=0;
        vuelta=1;
        // preset true keeps the current views and selection; only the counters above and the new
        // deal run.
        nuevo3(!preset);

        pnuevo=true;
        // pnuevo stays true for 500 ms while the black cover layout is visible, then both are
        // cleared.
        HandlerI.postDelayed(new Runnable() {
            public void run() {
                pnuevo=false;
                View f= findViewById(R.id.blackLayout);
                f.setVisibility(View.GONE);
            }
        }, 500);

    }

    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());

        Paint mPaint = new Paint();
        mPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix1 = new Matrix();
        // Each source is scaled to exactly anchoc by altoc, so both layers line up whatever their
        // own sizes; bmp2 is drawn over bmp1.
        matrix1.postScale((float) (1.0*anchoc / bmp1.getWidth()), (float) (1.0*altoc / bmp1.getHeight()));
        Matrix matrix2 = new Matrix();
        matrix2.postScale((float) (1.0*anchoc / bmp2.getWidth()), (float) (1.0*altoc / bmp2.getHeight()));

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, matrix1, mPaint);
        canvas.drawBitmap(bmp2, matrix2, mPaint);

        return bmOverlay;
    }

    private int montony() {
        int ntot;
        double margint=0.93*(Height()-getStatusBarHeight());

        if (ptipo>=1) ntot=nmonts-1;
        else ntot=nmonts;

        int desyt,mony;

        if (ptipo>=1) desyt=altoc+cpad*4;
        else desyt=0;

        int used=altoc*2+cpad*6+TSize*2+cpad*4+desyt;

        // Vertical step between pyramid rows, shared over ntot-1 gaps and capped at 0.7 of a card
        // height so rows keep overlapping.
        int dmony=(int) ((margint-used)/(ntot-1));

        if (dmony>altoc*0.7) dmony=(int) (altoc*0.7);

        // A third of the leftover space becomes the top margin; the next line converts that into a
        // y position measured from the usable height.
        mony=(int) ((margint-((ntot-1)*dmony+used))/3.0);

        mony=(int) (0.93*(Height()-getStatusBarHeight())-TSize*2-cpad*4-altoc-cpad*2-mony);

        return mony;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putInt("anuncioi", anuncioi);
        savedInstanceState.putBoolean("anunciof", anunciof);

        RelativeLayout f = findViewById(R.id.blackLayout);

        // The black cover's visibility is saved so a recreated activity can restore it.
        savedInstanceState.putInt("Black",f.getVisibility());
    }
}
