package com.selbeno.piramideesp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener, View.OnClickListener {
    Handler HandlerI;
    int nmonts=8;
    int pbaraja=48;
    ImageView Iextra, Imonton, Imontonsup;
    ImageView[][] Icartasm;
    AlertDialog alertDialog;
    boolean cartashd, pnuevo, numgrandes, pfpiramide;
    boolean pcubierta, pextra, pmonton, sonido, mostmp, mosmov, mospto, salir, demostracion, pundo, nofiligrana;
    int cmarcador, cdorso, ctapete, ppasarmonton;
    int movs, ncdes, ncmon, ptipo, puntos, recc1, recc2, recm1, recm2, selc, selm, tiempo, vuelta, mosncartas;
    int[] pfila;
    tcarta carext, cartacero;
    tcarta[] carta, cardes, carmon;
    tcarta[][] cartam;
    tundo undo;

    public class tundo{
        int selm1,selc1,selm2,selc2, dvalor, dpalo, mvalor, mpalo;
        tundo ant;
        boolean pasamonton;
        public tundo(int selm1, int selc1, int selm2, int selc2, int dvalor, int dpalo, int mvalor, int mpalo, boolean pasamonton, tundo ant){
            this.selm1=selm1;
            this.selm2=selm2;
            this.selc1=selc1;
            this.selc2=selc2;
            this.dvalor=dvalor;
            this.dpalo=dpalo;
            this.mvalor=mvalor;
            this.mpalo=mpalo;
            this.pasamonton=pasamonton;
            this.ant=ant;
        }

    }

    void deshacer(boolean pedido){
        if (undo==null)return;
        if (pedido){
            borrasel();
            borrarec();
        }
        // A draw from the stock is recorded with pasamonton set and selc1 of -1; undoing it moves
        // the top waste card back onto the stock.
        if (undo.pasamonton && undo.selc1==-1){
            ncdes--;
            // When the waste empties after a redeal (the earlier entry carries the 999 marker),
            // the whole stock is turned back into the waste in reverse order and the pass counter
            // drops by one.
            if (ncdes==0 && vuelta>1 && undo.ant.selm1==999){
                vuelta--;
                // Size is ncmon+1 because the drawn card still counts: with 5 stock cards, ncdes
                // becomes 6 and slots 5 down to 1 take carmon[0..4].
                ncdes=ncmon+1;
                for (int i=0;i<ncmon;i++)
                    cardes[ncdes-i-1]=carmon[i];
                ncmon=0;
            }
            else
                carmon[ncmon++]=cardes[ncdes];
            movs--;
            if (pedido){
                Imontonsup.setVisibility(View.VISIBLE);
                Imonton.setVisibility(View.VISIBLE);
                findViewById(R.id.buttonMonton).setVisibility(View.VISIBLE);
                dcarmon();
                dcardes();
                dncartas();
            }
        }
        else{
            // Counts the positive-valued cards in rows above the touched positions before the move
            // is reversed; the same count after reversal shows whether a row bonus must be taken
            // back.
            int mondegir=0;
            if(undo.selm1!=-1)
                for (int i=0;i<undo.selm1;i++)if (cartam[undo.selm1][i].valor>0)mondegir++;
            int mond2=0;
            if(undo.selm2!=-1)
                for (int i=0;i<undo.selm2;i++)if (cartam[undo.selm2][i].valor>0)mond2++;
            // A selc2 below 10 means both cards came from the pyramid; flipping the sign of valor
            // back to positive restores each one, and each restored card gives back one move.
            if (undo.selm1!=-1 && undo.selc2<10){
                if(undo.selm2!=-1){
                    cartam[undo.selm2][undo.selc2].valor=-cartam[undo.selm2][undo.selc2].valor;
                    movs--;
                }
                cartam[undo.selm1][undo.selc1].valor=-cartam[undo.selm1][undo.selc1].valor;
                movs--;
                if(pedido)dcarmes();
            }
            else if (undo.selm1!=-1 && undo.selc2 ==10){
                cartam[undo.selm1][undo.selc1].valor=-cartam[undo.selm1][undo.selc1].valor;
                ncdes++;
                asigdes();
                movs-=2;
                if (pedido){
                    dcarmes();
                    dcardes();
                }
            }
            else if (undo.selm1!=-1 && undo.selc2==100){
                cartam[undo.selm1][undo.selc1].valor=-cartam[undo.selm1][undo.selc1].valor;
                ncmon++;
                asigmon();
                movs-=2;
                if (pedido){
                    dcarmes();
                    dcarmon();
                    dncartas();
                }
            }
            else if (undo.selm1==-1 && undo.selc1==10 && undo.selc2==-1){
                ncdes++;
                asigdes();
                movs--;
                if (pedido){
                    dcarmes();
                    dcardes();
                }
            }
            else if (undo.selm1==-1 && undo.selc1==100 && undo.selc2==-1){
                ncmon++;
                asigmon();
                movs--;
                if (pedido){
                    dcarmes();
                    dcarmon();
                    dncartas();
                }
            }
            else if (undo.selm1==-1 && undo.selc1==100 && undo.selm2==-1 && undo.selc2==10){
                ncmon++;
                asigmon();
                ncdes++;
                asigdes();
                movs-=2;
                if (pedido){
                    dcarmes();
                    dcarmon();
                    dcardes();
                    dncartas();
                }
            }
            else if (undo.pasamonton){
                movs--;
                carext=cartacero;
                if (pedido){
                    if (cartashd)
                        Iextra.setImageResource(R.drawable.extrahd);
                    else
                        Iextra.setImageResource(R.drawable.extra);
                }
                if (undo.selc1==10){
                    ncdes++;
                    asigdes();
                    if (pedido)
                        dcardes();
                }
                else if (undo.selc1==100){
                    ncmon++;
                    asigmon();
                    if (pedido){
                        dcarmon();
                        dncartas();
                    }
                }
                else{
                    cartam[undo.selm1][undo.selc1].valor=-cartam[undo.selm1][undo.selc1].valor;
                    if (pedido)dcarmes();
                }
            }
            else{
                movs-=2;
                if (pedido){
                    if (cartashd)
                        Iextra.setImageResource(R.drawable.extrahd);
                    else
                        Iextra.setImageResource(R.drawable.extra);
                }
                if (undo.selc1==10){
                    ncdes++;
                    asigdes();
                    for(int i=0;i<pbaraja;i++)
                        if (undo.mpalo==carta[i].palo && undo.mvalor==carta[i].valor)
                            carext=carta[i];
                    if (pedido)
                        dcardes();
                }
                else if (undo.selc1==100){
                    ncmon++;
                    asigmon();
                    for(int i=0;i<pbaraja;i++)
                        if (undo.dpalo==carta[i].palo && undo.dvalor==carta[i].valor)
                            carext=carta[i];
                    if (pedido){
                        dcarmon();
                        dncartas();
                    }
                }
                else{
                    cartam[undo.selm1][undo.selc1].valor=-cartam[undo.selm1][undo.selc1].valor;
                    for(int i=0;i<pbaraja;i++)
                        if (undo.mpalo==carta[i].palo && undo.mvalor==carta[i].valor)
                            carext=carta[i];
                    if (pedido)dcarmes();
                }
                if (pedido)
                    Iextra.setImageBitmap(numeros(carext.palo, Math.abs(carext.valor)));
            }
            // Every pairing earned 5 points; moves into the extra slot earned none.
            if (!undo.pasamonton)
                puntos-=5;
            // A row bonus pfila is removed only if the row had no positive cards before the
            // reversal and has some after it.
            int mondegirpost=0;
            if(undo.selm1!=-1)
                for (int i=0;i<undo.selm1;i++)if (cartam[undo.selm1][i].valor>0)mondegirpost++;
            int mond2post=0;
            if (undo.selm2!=-1)
                if (undo.selm1!=undo.selm2)
                    for (int i=0;i<undo.selm2;i++)if (cartam[undo.selm2][i].valor>0)mond2post++;
            if (mondegir==0 && mondegirpost>0)
                puntos-=pfila[undo.selm1];
            if (mond2==0 && mond2post>0)
                puntos-=pfila[undo.selm2];
        }
        undo=undo.ant;
        // Entries with selm1 of 999 act only as redeal markers and are skipped, so a single undo
        // never stops at one.
        if (undo!=null && undo.selm1==999)undo=undo.ant;
        // With pedido false the state is rewound without drawing or sound, which lets callers undo
        // several steps silently.
        if(pedido){
            psonido(R.raw.pasar);
            partida();
        }
    }

    /**
     * The waste slot ncdes-1 must already be counted; it is filled with the carta entry whose
     * value and suit match the saved ones, and is left as it was if none match.
     */
    private void asigdes() {
        for(int i=0;i<pbaraja;i++)
            if (carta[i].valor==undo.dvalor && carta[i].palo==undo.dpalo)
                cardes[ncdes-1]=carta[i];
    }

    private void asigmon() {
        for(int i=0;i<pbaraja;i++)
            if (carta[i].valor==undo.mvalor && carta[i].palo==undo.mpalo)
                carmon[ncmon-1]=carta[i];
    }

    public void cargaconf(){
        SharedPreferences sp= getSharedPreferences("PiramideEsp", MODE_PRIVATE);
        pundo=sp.getBoolean("PUndo",true);
        sonido=sp.getBoolean("sonido",true);
        mostmp=sp.getBoolean("mostmp",true);
        mospto=sp.getBoolean("mospto",true);
        mosmov=sp.getBoolean("mosmov",true);
        mosncartas =sp.getInt("mosncartas",1);
        ctapete =sp.getInt("ctapete",0);
        cdorso =sp.getInt("cdorso",0);
        nofiligrana =sp.getBoolean("nofiligrana",false);
        pfpiramide=sp.getBoolean("Pfpiramide",true);
        // A value of -1 is the default when nothing has been saved.
        ppasarmonton=sp.getInt("Ppasarmonton",-1);
        pcubierta=sp.getBoolean("PCubierta",false);
        pmonton=sp.getBoolean("PMonton",true);
        numgrandes=sp.getBoolean("numgrandes",true);
        cmarcador=sp.getInt("cmarcador",0);
    }

    public void carga(String jug) {
        SharedPreferences sp= getSharedPreferences("PiramideEsp", MODE_PRIVATE);
        // A game exists only if ncartas is nonzero; otherwise a toast is shown and nothing is
        // loaded.
        if (sp.getInt(jug+"ncartas",0)==0){
            showToast(getString(R.string.nocarga));
            return;
        }
        pbaraja =sp.getInt(jug+"pbaraja",0);
        demostracion=sp.getBoolean(jug+"demostracion",false);
        puntos=sp.getInt(jug+"puntos",0);
        ncdes=sp.getInt(jug+"ncdes",0);
        ncmon=sp.getInt(jug+"ncmon",0);
        // Cards are restored into carta first, because the waste, stock, pyramid and extra lists
        // are rebuilt as references to those same objects by suit and value.
        for(int i = 0; i< pbaraja; i++){
            carta[i].valor=sp.getInt(jug+"cartavalor"+i,0);
            carta[i].palo=sp.getInt(jug+"cartapalo"+i,0);
        }
        int valor, palo;
        for (int i=0;i<ncdes;i++) {
            valor = sp.getInt(jug+"cardesvalor"+i,0);
            palo = sp.getInt(jug+"cardespalo"+i,0);
            for (int j=0; j< pbaraja; j++)
                if (palo==carta[j].palo && valor==carta[j].valor)cardes[i]=carta[j];
        }
        for (int i=0;i<ncmon;i++) {
            valor = sp.getInt(jug+"carmonvalor"+i,0);
            palo = sp.getInt(jug+"carmonpalo"+i,0);
            for (int j=0; j< pbaraja; j++)
                if (palo==carta[j].palo && valor==carta[j].valor)carmon[i]=carta[j];
        }
        ptipo=sp.getInt(jug+"ptipo",0);
        // Layout types 0 and 1 use seven rows; for type 1 the last row is read only up to index
        // nmonts-2.
        if(ptipo<=1)nmonts=7;
        for (int i=0;i<nmonts;i++)
            for (int k=0; k<=((ptipo<1 || i<nmonts-1)?i:nmonts-2); k++) {
                valor = sp.getInt(jug + "cartam" + i + "valor" + k, 0);
                palo = sp.getInt(jug + "cartam" + i + "palo" + k, 0);
                for (int j = 0; j < pbaraja; j++)
                    if (palo == carta[j].palo && valor == carta[j].valor) cartam[i][k] = carta[j];
            }
        valor = sp.getInt(jug+"carextvalor",0);
        palo = sp.getInt(jug+"carextpalo",0);
        // A saved value of 0 means the extra slot was empty, so carext keeps its current object.
        if (valor!=0)
            for (int j=0; j< pbaraja; j++)
                if (palo==carta[j].palo && valor==carta[j].valor)carext=carta[j];
        recm1=sp.getInt(jug+"recm1",-1);
        recc1=sp.getInt(jug+"recc1",-1);
        recm2=sp.getInt(jug+"recm2",-1);
        recc2=sp.getInt(jug+"recc2",-1);
        selm=sp.getInt(jug+"selm",0);
        selc=sp.getInt(jug+"selc",0);
        movs=sp.getInt(jug+"movs",0);
        tiempo=sp.getInt(jug+"tiempo",0);
        vuelta=sp.getInt(jug+"vuelta",0);
        pundo=sp.getBoolean(jug+"pundo",false);
        int undocount=sp.getInt(jug+"undocount",0);
        pfpiramide=sp.getBoolean(jug+"pfpiramide",true);
        ppasarmonton=sp.getInt(jug+"ppasarmonton",-1);
        pcubierta=sp.getBoolean(jug+"pcubierta",false);
        pmonton=sp.getBoolean(jug+"pmonton",false);
        pextra=sp.getBoolean(jug+"pextra",false);
        tundo ant=null;
        // Undo entries are saved oldest at index 0; reading from the highest index down and
        // linking each to the one before rebuilds the chain so undo ends up at the newest entry.
        for (undocount--; undocount>=0; undocount--) {
            tundo und=new tundo(-1,-1,-1,-1,-1,-1,-1,-1,false,null);
            und.selm1=sp.getInt(jug+"selm1"+undocount,-1);
            und.selc1=sp.getInt(jug+"selc1"+undocount,-1);
            und.selm2=sp.getInt(jug+"selm2"+undocount,-1);
            und.selc2=sp.getInt(jug+"selc2"+undocount,-1);
            und.dvalor=sp.getInt(jug+"dvalor"+undocount,-1);
            und.dpalo=sp.getInt(jug+"dpalo"+undocount,-1);
            und.mvalor=sp.getInt(jug+"mvalor"+undocount,-1);
            und.mpalo=sp.getInt(jug+"mpalo"+undocount,-1);
            und.pasamonton=sp.getBoolean(jug+"pasamonton"+undocount,false);
            und.ant=ant;
            ant=und;
        }
        undo=ant;
        pnuevo=sp.getBoolean(jug+"pnuevo",false);
        // The black cover layout is hidden after 500 ms in both cases; only a pending new game
        // also clears pnuevo.
        if (pnuevo)
            HandlerI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pnuevo=false;
                    findViewById(R.id.blackLayout).setVisibility(View.GONE);
                }
            }, 500);
        else {
            HandlerI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.blackLayout).setVisibility(View.GONE);
                }
            }, 500);
        }
        // Selection and highlight positions use -1 for none, 100 for the stock top and 1000 for
        // the extra slot.
        if (selm!=-1){
            if(selc!=-1)
                setBackgroundColor(Icartasm[selm][selc], Color.BLUE);
        }
        else if(selc==100)
            setBackgroundColor(Imontonsup, Color.BLUE);
        else if (selc==1000)
            setBackgroundColor(Iextra, Color.BLUE);
        if (recm1!=-1){
            if(recc1!=-1)
                setBackgroundColor(Icartasm[recm1][recc1], Color.CYAN);
        }
        else if (recc1==100){
            if (pmonton && recc2==-1){
                // With the stock button option on, a single stock hint colors the button unless
                // the stock top has value pbaraja/4, in which case the card itself is highlighted.
                if (ncmon==0 || carmon[ncmon-1].valor!=pbaraja/4)
                    ((Button) findViewById(R.id.buttonMonton)).setTextColor(Color.BLUE);
                else
                    setBackgroundColor(Imontonsup, Color.CYAN);
            }
            else
                setBackgroundColor(Imontonsup, Color.CYAN);
        }
        else if (recc1==1000)
            setBackgroundColor(Iextra, Color.CYAN);
        if (recm2!=-1){
            if(recc2!=-1)
                setBackgroundColor(Icartasm[recm2][recc2], Color.MAGENTA);
        }
        else if (recc2==100){
            if (pmonton && recc1==-1)
                ((Button) findViewById(R.id.buttonMonton)).setTextColor(Color.MAGENTA);
            else
                setBackgroundColor(Imontonsup, Color.MAGENTA);
        }
        else if (recc2==1000)
            setBackgroundColor(Iextra, Color.MAGENTA);
        if(carext.valor!=0)
            Iextra.setImageBitmap(numeros(carext.palo, Math.abs(carext.valor)));
        dcarmes();
        dcarmon();
        dcardes();
        dcarf(false);
        dncartas();
        if(pundo)
            findViewById(R.id.buttonUndo).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.buttonUndo).setVisibility(View.GONE);
        puntos();
        partida();
        // While a dialog is open, the end-of-game checks are skipped.
        if (alertDialog!=null && alertDialog.isShowing())
            return;
        if ((ncmon==0 && ncdes==0) || pfpiramide){
            // With the pyramid top removed, the game is already won and the win is recorded
            // without further play.
            if (cartam[0][0].valor<1) { //Partida terminada
                ganpar(false, true);
                return;
            }
        }
        // An empty stock with cards left in the waste is checked for whether any moves remain.
        if (ncmon==0 && ncdes>0)
            esfinal(false, true);
    }

    public void demo() {
        demostracion=true;
        JugDemo();
    }

    public void grabar(final String jug, final boolean salir) {
        SharedPreferences sp= getSharedPreferences("PiramideEsp", MODE_PRIVATE);
        // An existing save triggers a confirmation; the current game is recorded with ganpar
        // before it is overwritten.
        if (sp.getInt("ncartas",0)!=0){
            AlertDialog.Builder alerta=new AlertDialog.Builder(this);
            alerta.setMessage(getString(R.string.yagrabada));
            alerta.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ganpar(true,false);
                    graba(jug);
                    if(salir)salir();
                }
            });
            alerta.setNeutralButton(getString(R.string.cancelar), null);
            if (!isFinishing())alerta.show();
        }
        else{
            graba(jug);
            if(salir)salir();
        }
    }

}
