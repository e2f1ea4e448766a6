/*
 * Runs one game of pyramid solitaire with a 40- or 48-card deck of four suits. A card is removed
 * alone when its value equals pbaraja/4, or in a pair whose values add up to it. Cards can come
 * from uncovered pyramid cells, the discard top, the stock top when pmonton is set, or an optional
 * extra slot. onCreate sizes the cards from the screen and builds the views, and barajar deals.
 * Each tap goes from onClick to one of onClick1000 to onClick1003, which change the shared card
 * arrays, push a tundo entry, score and redraw. esfinal looks for remaining moves, ganpar records
 * the result, and graba and carga persist the game in SharedPreferences.
 */
package com.selbeno.piramideesp;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import android.widget.Button;
import android.media.AudioAttributes;
import android.content.Context;
import android.media.AudioManager;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Every card and pile view registers this activity as its click listener, and onClick tells them
 * apart by view id. The OnPreparedListener side serves the MediaPlayer that psonido falls back to
 * before the sound pool has loaded.
 */
public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    /**
     * A card whose valor runs from 1 to pbaraja/4 and whose palo runs from 1 to 4. Removing a card
     * from the pyramid negates valor instead of clearing it. The card therefore keeps its identity
     * for undo and saving, and every sum test skips it, because a negative value can never reach
     * the positive target.
     */
    public class tcarta {
        int valor;   //0:Vacio
        int palo;

        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }

        /**
         * Gives the same name as getbitmapname2, so the 40-card value shift and the HD suffix
         * apply here too.
         */
        public String getbitmapname() {
            return getbitmapname2(palo,valor);
        }
    }

    /**
     * Layout variant. 0 is a plain pyramid of nmonts rows. 1 or more adds a separate last row of
     * nmonts-1 cards drawn below, which covers nothing. With nmonts 7, variant 1 holds 21+6=27
     * cards; with 8 rows, variant 2 holds 28+7=35.
     */
    int ptipo;
    /**
     * Deck size. Every move test uses the target pbaraja/4: 10 for 40 cards, 12 for 48. The card
     * arrays below are sized with this initial 48, before onCreate or carga may set 40, so they
     * hold either deck.
     */
    int pbaraja=48;//tamaño de la baraja
    /**
     * Rows in cartam; onCreate and carga set it to 7 when ptipo is 0 or 1, so only variant 2 keeps
     * 8 rows.
     */
    int nmonts=8;//numero de montones en la piramide clasico
    static final int maxpunts=40;

    /**
     * Option indexes read by cargaconf: table background colour, card back, and score text colour
     * (1 gives black, anything else white).
     */
    int ctapete=0,cdorso=0,cmarcador=0;

    /**
     * Cache of scaled faces indexed [valor-1][palo-1], filled lazily by numeros. Twelve rows fit
     * both deck sizes, and onCreate empties the cache so faces are rebuilt at the current card
     * size.
     */
    Bitmap[][] bcarta=new Bitmap[pbaraja / 4][4];
    /**
     * rback is the scaled card back. desBmp and monBmp, drawn through desCan and monCan, show the
     * stacked edges of the discard and the stock.
     */
    Bitmap rback,desBmp,monBmp;
    Canvas desCan,monCan;

    //Cartas de la baraja;
    tcarta[] carta=new tcarta[pbaraja];
    //shuffled deck,
    //cartas del descarte y del montón
    tcarta[] cardes=new tcarta[pbaraja-27];
    //open stack
    tcarta[] carmon=new tcarta[pbaraja-27];
    // tablero
    //to do the game
    //cartas en la pirámide
    tcarta[][] cartam=new tcarta[nmonts][nmonts];
    //ImageView de las cartas de la pirámide
    ImageView[][] Icartasm=new ImageView[nmonts][nmonts];
    /**
     * Idescu and Imonton show the pile edges, and Idescusup and Imontonsup are the tappable top
     * cards placed over them. Iextra is the extra slot and is created only when pextra is set.
     */
    ImageView Idescu,Idescusup,Imonton,Imontonsup,Iextra;
    /**
     * Card size in pixels (altoc high, anchoc wide) and the padding cpad around each card view.
     * tiempo counts seconds of play; TSize is the base text size from which labels and buttons are
     * scaled.
     */
    int altoc,anchoc,cpad=15,tiempo,TSize;
    /**
     * Pixel size of the source card images. The ratios anchoc/oancho and altoc/oalto convert every
     * source-pixel offset used in drawing.
     */
    double oalto,oancho;
    /**
     * True when Width() is not less than Height(). In landscape the pile row sits at the top left
     * and the score labels at 80% of the width.
     */
    boolean oland;

    /**
     * Current selection. selm/selc is a pyramid cell, or selm -1 with selc 10 (discard top), 100
     * (stock top) or 1000 (extra card); -1/-1 means nothing is selected. vuelta counts stock
     * passes from 1. movs counts moves, with two for a removed pair.
     */
    int selm,selc,vuelta,movs,ncar;
    /**
     * ncmon and ncdes count stock and discard cards, whose tops sit at index count-1. sepm is the
     * step, in source pixels, between the stacked pile edges.
     */
    int ncmon,ncdes,sepm;
    String name="",msgonline="";
    /**
     * Options loaded by cargaconf or carga. salir turns true once salir() runs, so onPause stops
     * saving the Root state; cargar tells onResume to reload that state.
     */
    boolean sonido=true,mostmp=true,mosmov=true,mospto=true,cargar=true,salir=false;
    /**
     * In demo play onClick ignores taps, and ganpar counts nothing and leaves the activity.
     */
    boolean demostracion=false;
    boolean finmano=false,pundo=true;
    /**
     * 0 always shows the stock count badge, 1 shows it only at five cards or fewer, and any other
     * value hides it; see dncartas.
     */
    int mosncartas=1;
    boolean numgrandes=true,cartashd=false,nofiligrana=false;
    /**
     * Native sizes of the low- and high-resolution card images; onCreate pairs them with an edge
     * step of 2 or 6 source pixels.
     */
    final double oaltold=110,oanchold=80;
    final double oaltohd=351,oanchohd=229;
    final int sepmhd=6,sepmld=2;

    /**
     * Sample ids from the SoundPool loads in onCreate; psonido maps a raw resource id to one of
     * them.
     */
    int scomb,serror,sechar,sbaza,spasar;

    /**
     * Adds one to tiempo each second. onResume starts it; onPause and ganpar cancel it.
     */
    Timer timer;
    TimerTask myTimerTask;
    Handler HandlerI;

    /**
     * Set by the first sample that finishes loading; until then psonido plays through a
     * MediaPlayer instead.
     */
    boolean soundLoaded;
    MediaPlayer mp;
    SoundPool soundPool;

    AlertDialog alertDialog=null;
    private Toast toast;

    /**
     * Head of the undo stack, newest entry first; each entry links to the older one through ant.
     */
    tundo undo;
    /**
     * pextra enables the extra slot. pmonton makes the stock top face up and playable. pcubierta
     * lets a card pair with the only card still covering it.
     */
    boolean pextra,pmonton,pcubierta;
    /**
     * Hint marks from recomienda, using the same encoding as selm/selc and cleared by borrarec.
     * ppasarmonton limits stock passes: -1 means no limit, 1 never turns the discard back, and any
     * other value stops once vuelta has reached 3.
     */
    int recm1,recc1, recm2,recc2,ppasarmonton;
    /**
     * When set, clearing the apex cell wins even with cards left in the stock or discard;
     * otherwise both piles must be empty too.
     */
    boolean pfpiramide;
    /**
     * Score: 5 for each removal step, plus the pfila bonus whenever a row empties.
     */
    int puntos;
    /**
     * Shared empty marker for the extra slot. onClick1003 compares carext with it by reference to
     * tell whether the slot is occupied.
     */
    tcarta cartacero=new tcarta(0,0);
    /**
     * True for 500 ms after a deal or load; onClick, onBackPressed and the context menu ignore
     * input meanwhile.
     */
    boolean pnuevo=false;
    long antt=0;
    boolean ordenadas =false;
    int antid=-1,IntTcarta=0;
    Menu omenu=null;
    /**
     * Bonus that sumapuntos adds when a row becomes empty, indexed by row. Emptying the apex row
     * gives 500, row 6 gives 25 and row 7 gives nothing.
     */
    int[] pfila={500,250,150,100,75,50,25,0};
    /**
     * Undo entry holding both selected positions, the two cards involved, and whether a stock pass
     * happened. ant links to the previous entry, forming a stack that runs from newest to oldest.
     */
    public class tundo {
        /**
         * A selm value of -1 means a pile, with selc 10 for the discard, 100 for the stock and
         * 1000 for the extra slot. Entries with 999 in all four positions mark a redeal by
         * pasamonton, and deshacer steps over them.
         */
        int selm1,selc1,selm2,selc2; //Posiciones de las cartas movidas
        int dvalor,dpalo; //Valor y palo de la carta del descarte
        /**
         * Also set when a card was placed into the empty extra slot; deshacer then takes back one
         * move and no 5 points.
         */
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



    /**
     * Builds a drawable name from a three-letter suit prefix and the value. Suit 4, or any number
     * not listed, takes the last prefix.
     */
    public String getbitmapname2(int palo,int valor) {
        String s;

        if(palo==1)s="oro";
        else if(palo==2)s=  "cop";
        else if(palo==3)s=  "esp";
        else s=  "bas";
        // In the 40-card deck, values above 7 skip two image numbers, so value 8 loads image 10
        // and value 10 loads image 12; the 48-card deck maps one to one.
        if((valor>7)&&(pbaraja==40))valor+=2;

        if (cartashd) return s + Integer.toString(valor) + "hd";
        return s + Integer.toString(valor);

    }

    /**
     * Returns the cached face and builds it on first use. valor must be 1 to 12 and palo 1 to 4,
     * so callers pass Math.abs of an extra-card value that may be negative.
     */
    public Bitmap numeros(int palo,int valor) {
        if(bcarta[valor-1][palo-1]==null)bcarta[valor-1][palo-1]=cnumeros(palo,valor);
        return bcarta[valor-1][palo-1];
    }

    /**
     * Decodes the face by name and scales it onto a new anchoc by altoc bitmap. With HD images and
     * numgrandes it also prints the value next to a corner mark, at top left and again upside down
     * at bottom right.
     */
    public Bitmap cnumeros(int palo,int valor) {

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().
                getIdentifier(getbitmapname2(palo,valor), "drawable", getPackageName()));


        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();

        // The same scale matrix is reused below for the corner marks, so they shrink by the same
        // factor as the face.
        matrix.postScale((float)(anchoc/oancho), (float)(altoc/ oalto));
        Bitmap tempb = Bitmap.createBitmap(anchoc, altoc, bitmap.getConfig());
        Canvas canvas = new Canvas(tempb);
        canvas.drawBitmap(bitmap, matrix, paint);

        if((cartashd)&&(numgrandes)) {

            // Shifts the printed number the same way the image name does: in the 40-card deck,
            // value 8 prints as 10.
            if((valor>=8)&&(pbaraja==40))valor+=2;

            // Offsets in source pixels. Two-digit numbers (10 and up) move the corner mark right
            // to 14 and start the text further left, at 7.
            int dx0=5,dx2=10;
            if(valor>=10){
                dx0=14;
                dx2=7;
            }

            Bitmap spalo22;
            // Picks the corner drawable by printed number: one for numbers below 10, one for
            // exactly 11, and one for the rest.
            if(valor<10)spalo22=BitmapFactory.decodeResource(getResources(), R.drawable.b);
            else if(valor==11)spalo22=BitmapFactory.decodeResource(getResources(), R.drawable.b2);
            else spalo22=BitmapFactory.decodeResource(getResources(), R.drawable.b3);
            //el tres de arriba lleva su propio dibujo
            Bitmap spalo2s=spalo22;
            // A 3 gets its own upper corner drawable, chosen by whether the suit is 4; the lower
            // corner keeps the plain one.
            if(valor==3){
                if(palo==4)spalo2s=BitmapFactory.decodeResource(getResources(), R.drawable.b3b);
                else spalo2s=BitmapFactory.decodeResource(getResources(), R.drawable.b3o);
            }

            Bitmap spalo2=Bitmap.createBitmap(spalo2s,0,0,spalo2s.getWidth(),spalo2s.getHeight(),matrix,true);
            Bitmap spalo22r=Bitmap.createBitmap(spalo22,0,0,spalo22.getWidth(),spalo22.getHeight(),matrix,true);

            Paint mTPaint = new Paint();
            mTPaint.setStyle(Paint.Style.FILL);
            mTPaint.setColor(Color.BLACK);
            mTPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            mTPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
            mTPaint.setAntiAlias(true);

            // Text height is 37 source pixels scaled to the card. For example, altoc 213 against
            // an HD source of 351 gives about 22.5 px.
            final float factor = (float) (altoc/ oalto)*37;
            mTPaint.setTextSize(factor);

            canvas.drawBitmap(spalo2, (float)(anchoc/oancho)*dx0, (float)(altoc/ oalto)*10, null);
            canvas.drawText(""+valor,(float)(anchoc/oancho)*dx2, (float)(altoc/oalto)*40, mTPaint);

            // Rotating the canvas half a turn about the card centre sends the same coordinates to
            // the bottom-right corner, upside down.
            canvas.rotate(180,anchoc/2,altoc/2);

            canvas.drawBitmap(spalo22r, (float)(anchoc/oancho)*dx0, (float)(altoc/ oalto)*10, null);
            canvas.drawText(""+valor,(float)(anchoc/oancho)*dx2, (float)(altoc/oalto)*40, mTPaint);
        }


        return tempb;
    }





    /**
     * Cancels any toast still on screen, so repeated error taps replace the message instead of
     * queueing it.
     */
    public void showToast(final String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }



    /**
     * Shuffles by dropping each card into a uniformly chosen free slot of carta. It then deals the
     * first cards row by row into cartam and the rest into the stock.
     */
    public void barajar() {

        int g,v,p,l,j,indi;


        // Every slot is zeroed first, because the placement loop treats valor 0 as free.
        for(g=0;g<pbaraja;g++){
            carta[g].valor=0;
            carta[g].palo=0;
        }
        ncdes=0;
        for(v=1;v<=pbaraja/4;v++){

            for(p=1;p<=4;p++){
                //se coloca en la indi-esima posicion libre
                indi=(int) ((Math.random() * (pbaraja + 1- (v-1) * 4 - p)) + 1);
                j=0;
                // Counts only free slots. Once the indi-th free slot receives the card, its value
                // is no longer 0, so no later slot can take it again.
                for(l=0;l<pbaraja;l++){
                    if(carta[l].valor==0){
                        j++;
                        if(j==indi){
                            carta[l].valor=v;
                            carta[l].palo=p;
                        }
                    }
                }
            }
        }

        // Row v takes v+1 cards, except that with ptipo 1 or more the last row takes nmonts-1. The
        // cartam cells refer to the carta objects themselves, so negating a value there also
        // changes it in carta.
        g=0; //distribucion en el montón
        for(v=0;v<nmonts;v++){
            if((ptipo>=1)&&(v==nmonts-1))p=nmonts-2;
            else p=v;
            for(j=0;j<=p;j++){
                cartam[v][j]=carta[g];

                g++;//pasar a la siguiente
            }
        }
        //distribucion en el monton
        ncmon=0;
        // The remaining cards form the stock in deck order, with the top at ncmon-1; the discard
        // was emptied above.
        for(j=g;j<pbaraja;j++){
            carmon[ncmon]=carta[j];
            ncmon++;
        }

        dncartas();
        return;
    }

    /**
     * Shows the stock count when mosncartas allows it. Yellow means the current pass is the last
     * one ppasarmonton allows; green means the discard can still be turned back.
     */
    public void dncartas(){
        if((ncmon>0)&&(mosncartas==0||(mosncartas==1&&ncmon<=5))){
            ((TextView)(findViewById(R.id.TV_NCartas))).setText(Integer.toString(ncmon));
            if(ppasarmonton==1 || ((vuelta==3)&&ppasarmonton!=-1))((TextView)(findViewById(R.id.TV_NCartas))).setBackgroundColor(Color.YELLOW);
            else ((TextView)(findViewById(R.id.TV_NCartas))).setBackgroundColor(Color.GREEN);

            findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
        }
        else findViewById(R.id.TV_NCartas).setVisibility(View.GONE);

    }

    /**
     * Status bar height passed in by the launching intent, or 0 when absent; the intent is
     * expected to carry extras.
     */
    public int getStatusBarHeight(){
        return getIntent().getExtras().getInt("StatusBar",0) ;

    }
    /**
     * Usable height in pixels. When the real display is not taller than it is wide, it uses
     * getSize().y, or x when the app metrics and the real metrics disagree on orientation.
     * Otherwise, or on a 0 result, it falls back to the Height and Width extras: the larger in
     * portrait, the smaller in landscape.
     */
    public int Height(){
        final DisplayMetrics metrics=new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DisplayMetrics mreal=new DisplayMetrics();    //la que necesito
        getWindowManager().getDefaultDisplay().getRealMetrics(mreal);

        // True when the real display is landscape or square, or reports zero height.
        boolean iguales=!(mreal.heightPixels>mreal.widthPixels&&mreal.heightPixels!=0);
        int lim=0;

        if(iguales){
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            lim = size.y;
            int width=size.x;
            if ((metrics.widthPixels>metrics.heightPixels&&mreal.widthPixels<mreal.heightPixels)||(metrics.widthPixels<metrics.heightPixels&&mreal.widthPixels>mreal.heightPixels))lim=width;
        }
        if(lim==0){
            final Bundle extras=getIntent().getExtras();
            int h=extras.getInt("Height",metrics.heightPixels);
            int w=extras.getInt("Width",metrics.widthPixels);

            if(metrics.heightPixels>metrics.widthPixels)lim=Math.max(h,w); //vertical
            else lim=Math.min(h,w);  //horizontal

            // When the chosen extra is not the Height extra and the window is wider than that
            // extra, the excess width is subtracted.
            if((lim!=h)&&(metrics.widthPixels-h>0))lim=lim-(metrics.widthPixels-h);
        }
        return lim;
    }
    /**
     * Usable width: getSize().x, or y when the app metrics and the real metrics disagree on
     * orientation. A 0 result falls back to the extras (larger in landscape, smaller in portrait),
     * plus any excess of the window width over the Height extra.
     */
    public int Width(){
        final DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DisplayMetrics mreal=new DisplayMetrics();    //la que necesito
        getWindowManager().getDefaultDisplay().getRealMetrics(mreal);

        final Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int lim,width = size.x,height = size.y;

        lim=width;
        if ((metrics.widthPixels>metrics.heightPixels&&mreal.widthPixels<mreal.heightPixels)||(metrics.widthPixels<metrics.heightPixels&&mreal.widthPixels>mreal.heightPixels))lim=height;



        if(lim==0){
            final Bundle extras=getIntent().getExtras();
            int h=extras.getInt("Height",metrics.heightPixels);
            int w=extras.getInt("Width",metrics.widthPixels);

            if(metrics.widthPixels>metrics.heightPixels)lim=Math.max(h,w); //horizontal
            else lim=Math.min(h,w);  //vertical

            if((lim!=w)&&(metrics.widthPixels-h>0))lim=lim+(metrics.widthPixels-h);
        }
        return lim;
    }


    /**
     * Redraws the discard. The canvas behind gets edge copies of the card under the top, and
     * Idescusup is moved in front of them, showing the top face and its selection or hint colour.
     */
    public void dcardes(){
        // CLEAR mode wipes the previous pile image, so a shrinking pile leaves no stale edges.
        desCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(ncdes>1){
            final Bitmap cardesb=numeros(cardes[ncdes-2].palo,cardes[ncdes-2].valor);

            for(int p=0;p<ncdes-1;p++){

                // Draws one edge for every three cards, at p = 0, 3, 6, and so on. With 40 cards
                // the base is round(13/3)=4 steps, so ten discard cards draw edges at 4, 3 and 2
                // steps.
                int ppik=(int)Math.round(p/3d);
                    if (p % 3 == 0) {

                        // Every copy uses the same bitmap; only their positions show the pile
                        // depth.
                        desCan.drawBitmap(cardesb, (int) (Math.round((pbaraja - 27) / 3d) * (Math.round(sepm * anchoc / oancho)) - ppik * (Math.round(sepm * anchoc / oancho))), 0, null);
                    }
            }
            Idescu.invalidate();
        }

        //superior
        if(ncdes>0){
            int cp1=0,cp2=0,cp3=0;

            // In portrait the pile row starts at montony() with a 2*cpad inset; in landscape it
            // starts at the top. cp2 skips the stock view plus a 3*cpad gap.
            if(!oland){
                cp1=2*cpad;
                cp2=Imonton.getLayoutParams().width+3*cpad;
                cp3=montony();
            }else{
                cp2=Imonton.getLayoutParams().width+3*cpad;
            }
            RelativeLayout.LayoutParams imagentParams=(RelativeLayout.LayoutParams)Idescusup.getLayoutParams();
            // The left margin is the base depth minus round((ncdes-1)/3) steps, so the top card
            // moves one step left for every three cards and stays in front of the edges.
            imagentParams.setMargins(cp1+(int)(cp2+
                                            Math.round((pbaraja-27)/3d)*Math.round(sepm*anchoc/oancho)
                                            -Math.round((ncdes-1)/3d)*Math.round(sepm*anchoc/oancho)
                                     ),
                    cp3+cpad,0,0);
            Idescusup.setImageBitmap(numeros(cardes[ncdes-1].palo,cardes[ncdes-1].valor));
            Idescusup.setLayoutParams(imagentParams);

            Idescusup.setPadding(cpad,cpad,cpad,cpad);


            // Blue marks a selected discard, cyan the first hint and magenta the second. The
            // discard selection colour is applied only here, which carga relies on.
            if((selm==-1)&&(selc==10))setBackgroundColor(Idescusup,Color.BLUE);
            else if ((recm1==-1)&&(recc1==10))setBackgroundColor(Idescusup,Color.CYAN);
            else if ((recm2==-1)&&(recc2==10))setBackgroundColor(Idescusup,Color.MAGENTA);
            else  setBackgroundEmpty(Idescusup);

            Idescusup.setVisibility(View.VISIBLE);
        }
        else Idescusup.setVisibility(View.GONE);
    }

    /**
     * Redraws the stock. An empty stock shows the end image scaled to card size; otherwise it
     * shows the top face if pmonton is set, or the card back. round(ncmon/3) copies step left from
     * the base depth, and Imontonsup sits in front at the next step.
     */
    public void dcarmon(){

        Bitmap gridBitmap;
        monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(ncmon==0){
            Bitmap dcarbb;
            if (cartashd)dcarbb= BitmapFactory.decodeResource(getResources(), R.drawable.finmhd);
            else dcarbb=BitmapFactory.decodeResource(getResources(), R.drawable.finm);
            Matrix mat = new Matrix();
            mat.postScale((float)anchoc/dcarbb.getWidth(),(float)altoc/dcarbb.getHeight());
            gridBitmap = Bitmap.createBitmap(dcarbb, 0, 0, dcarbb.getWidth(), dcarbb.getHeight(), mat, true);

        }
        else if(pmonton)
            gridBitmap=numeros(carmon[ncmon-1].palo,carmon[ncmon-1].valor);
        else gridBitmap=rback;

        // For example, 13 stock cards give round(4.33)=4 copies, at 0, 1, 2 and 3 steps left of
        // the base, with the top card at 4 steps.
        for(int p=0;p< Math.round(ncmon/3d);p++){
            monCan.drawBitmap(gridBitmap, (int) (Math.round((pbaraja-27)/3d)*(Math.round(sepm*anchoc/oancho)) - p*(Math.round(sepm*anchoc/oancho))), 0, null);
        }
        Imonton.invalidate();

        //superior
        int cp1=0,cp2=0;
        if(!oland){
            cp1=2*cpad;
            cp2=montony();
        }

        final RelativeLayout.LayoutParams imagentParams=(RelativeLayout.LayoutParams)Imontonsup.getLayoutParams();

        imagentParams.setMargins(cp1+cpad+
                        (int)(Math.round((pbaraja-27)/3d)*Math.round(sepm*anchoc/oancho)-Math.round(ncmon/3d)*Math.round(sepm*anchoc/oancho)),
                cp2+cpad,0,0);
        Imontonsup.setImageBitmap(gridBitmap);

        // With the stock empty, the end image stays while a redeal is still allowed. Once none is
        // left, the stock views and the deal button are hidden; deshacer and undo-all show them
        // again.
        if(ncmon==0){
            if(ppasarmonton!=1 && !((vuelta==3)&&ppasarmonton!=-1))monCan.drawBitmap(gridBitmap, (int) (Math.round((pbaraja-27)/3d)*(Math.round(sepm*anchoc/oancho))), 0, null);
            else{
                Imontonsup.setVisibility(View.GONE);
                Imonton.setVisibility(View.GONE);
                findViewById(R.id.buttonMonton).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Recolours the GradientDrawable that onCreate set as the view's background; a view without
     * one would fail the cast.
     */
    public void setBackgroundEmpty(ImageView image){
        GradientDrawable bg = (GradientDrawable) image.getBackground();
        bg.setColor(Color.TRANSPARENT);
    }
    public void setBackgroundColor(ImageView image,int color){
        GradientDrawable bg = (GradientDrawable) image.getBackground();
        bg.setColor(color);
    }

	/**
	 * Places each pyramid cell. A present card (valor > 0) gets its face, a row-centred x and a y
	 * from evenly spread rows. Removed or never-dealt cells are hidden and disabled so they cannot
	 * be tapped.
	 */
	public void dcarmes() {// dibujar cartas en pantalla
		double reducc = 1.0;
		double dsep;
		int izlados = 0;
		int ni, x, y, ytop;
		int tmaxim = 0;
		boolean otam = false;
		// tmaxim is the height kept free. Landscape keeps one padded card row. Portrait keeps two
		// card rows, room for the pile row and two text lines, and uses only 93% of the height.
		if (oland) { 
			tmaxim = altoc + 2 * cpad;
		} else {
			tmaxim = ((2 * altoc + 6 * cpad) + TSize * 2 + (4 * cpad));
			reducc *= 0.93;
		}
		// The separate last row of variants 1 and 2 needs a full card height plus 4*cpad below the
		// pyramid.
		if (ptipo >= 1) {
			otam=true;
			tmaxim += altoc + 4 * cpad;
		}
		if (!otam) { //normal piramide (1,2,3,...)
			ni = nmonts;
		} else {
			ni = nmonts-1;
		}
		// The gap between cards is 2*cpad when the widest row fits; otherwise it is the leftover
		// width spread over that row's gaps. The widest row has izlados+1 cards, for example 7 for
		// ptipo 0.
		izlados = (ptipo >= 1) ? nmonts - 2 : nmonts - 1;
		if (Width() - (anchoc+2*cpad)*(izlados+1) > 0) {
			dsep = 2 * cpad; // separacion horiz y vert
		} else {
			// For example, Width 1000, anchoc 140, cpad 7 and seven cards: 986 - 980 = 6 pixels
			// are left over, so dsep is 1.
			dsep = ((Width() - 2 * cpad)-anchoc*(izlados+1))/izlados;
		}
		
		for (int lin = 0; lin < nmonts; lin++) {
			izlados = lin;
			// The separate last row has one cell fewer than its row index would give.
			if (ptipo >= 1 && lin==nmonts-1) izlados--; 
			
			for (int col = 0; col <= izlados; col++) {
				if (cartam[lin][col].valor > 0) {
					Icartasm[lin][col]
							.setImageBitmap(numeros(cartam[lin][col].palo,
									cartam[lin][col].valor));

					// anchofinal is the width this row leaves over; half of it becomes the left
					// margin so the row is centred.
					double anchofinal =((Width()-2*cpad) - ((anchoc * (izlados + 1))+
							((izlados)*dsep) ));
					if (anchofinal/2 > 0) x = (int) ((anchofinal / 2)  + col * (anchoc + dsep));
					else x = (int) (col * (anchoc + dsep));
					// y pos: restar tamaño inferior palo y separar pixels en funcion espacio
					y = (int) (((Height() - getStatusBarHeight()) * reducc - tmaxim) / (ni - 1));
					if (y > (altoc * 0.7)) y = (int) (altoc * 0.7); // 0,7 para no separar mucho cartas entre si
					// y con margen vertical para que no se salga
					if (oland) {
						// Landscape splits the leftover height evenly above and below. Portrait
						// puts a third above, leaving more room below for the pile row.
						ytop = (int) ( ((Height() - getStatusBarHeight()) * reducc-(  ((ni - 1)) *y+tmaxim))/2);
					} else {
						ytop = (int) ( ((Height() - getStatusBarHeight()) * reducc -( ((ni - 1)) *y+tmaxim))/3);
					}
					// The separate last row is placed one card plus 4*cpad below the row before
					// it, so it never overlaps the pyramid.
					if (lin == nmonts - 1 && ptipo>=1) ytop = ytop+y*(lin-1)+altoc+4*cpad;//bajar una linea
					else 	ytop += y * lin;
					
					RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams)
							Icartasm[lin][col].getLayoutParams();
					mp.setMargins(x, ytop, 0, 0);
					
					Icartasm[lin][col].setLayoutParams(mp);
					Icartasm[lin][col].setPadding(cpad, cpad, cpad, cpad);
					Icartasm[lin][col].setVisibility(RelativeLayout.VISIBLE);
					Icartasm[lin][col].setEnabled(true);
				} else {
					// ocultar cartas
					Icartasm[lin][col].setVisibility(RelativeLayout.GONE);
					Icartasm[lin][col].setEnabled(false);
				}
			}
		}
	}

	/**
	 * Deals if asked and clears the hint marks; nothing is redrawn here.
	 */
	public void nuevo2(boolean barajado) {
		if (barajado) {
			barajar();
		}
		recc1 = recc2 = recm1 = recm2 = -1;
	}
	
	/**
	 * Refreshes the time, move and score labels from tiempo, movs and puntos.
	 */
	public void partida()
	{
        ((TextView) findViewById(R.id.textTiempo)).setText(getString(R.string.tiempo)+" "+tiempo);
        ((TextView) findViewById(R.id.textMovimientos)).setText(getString(R.string.movimientos)+" "+movs);
        ((TextView) findViewById(R.id.textPuntos)).setText(getString(R.string.puntos)+" "+puntos);
        
	}

    /**
     * Ends a game. It stops the clock; unless this is a demo or contar is false, it updates the
     * played, lost or won counters, records and achievements of variant ptipo. It then saves
     * records, and for a win shows a dialog whose button calls salir. A demo goes straight to
     * salir.
     */
    public void ganpar(boolean contar, boolean gano) {

        String mensaje;

        if (timer !=null) {
            timer.cancel();
            timer = null;
        }

        // Leaderboard scores are only submitted when no pending counters are left
        long pendientes = ppargan + pparper + ppargan6 + pparper6 + ppargan7 + pparper7;

        if (!demostracion && contar) {

            // Variant 0, variant 1 and every other variant each have their own counters and
            // leaderboards; every section below repeats this three-way split.
            if (ptipo == 0) {
                npar++;
                spnpar++;

                if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0)
                    Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches_PE), npar);
                else
                    pnpar++;

            } else if (ptipo == 1) {
                npar6++;
                spnpar6++;

                if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0)
                    Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches_PE), npar6);
                else
                    pnpar6++;

            } else {
                npar7++;
                spnpar7++;

                if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0)
                    Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches_PE), npar7);
                else
                    pnpar7++;

            }
        }

        // A loss submits both the lost and the won totals of the variant.
        if (!gano) {

            mensaje = getString(R.string.pierdespartida);

            if (!demostracion && contar) {

                if (ptipo == 0) {
                    parper++;
                    spparper++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE), parper);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE), pargan);
                    } else
                        pparper++;

                } else if (ptipo == 1) {
                    parper6++;
                    spparper6++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE), parper6);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE), pargan6);
                    } else
                        pparper6++;

                } else {
                    parper7++;
                    spparper7++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE), parper7);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE), pargan7);
                    } else
                        pparper7++;

                }
            }
        } else {

            mensaje = getString(R.string.ganaspartida);

            if (!demostracion && contar) {

                // Move and time thresholds are tested separately, so a win in 25 moves unlocks the
                // 30, 40 and 50 move achievements at once.
                if (isSignedIn()) {

                    if (movs <= 30)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_30_movements_PE));

                    if (movs <= 40)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_40_movements_PE));

                    if (movs <= 50)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_50_movements_PE));

                    if (tiempo <= 30)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_30_seconds_PE));

                    if (tiempo <= 45)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_45_seconds_PE));

                    if (tiempo <= 60)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_less_than_60_seconds_PE));

                }

                // Stores the win time under a key made from cplayer and pbaraja, plus a flag for
                // cplayer, deck and variant; commit writes them synchronously.
                SharedPreferences.Editor editor = getSharedPreferences("PiramideEsp", MODE_PRIVATE).edit();

                editor.putLong(cplayer + "Time"+pbaraja, System.currentTimeMillis());
                editor.putBoolean(cplayer+pbaraja+ptipo, true);
                editor.commit();

                if (ptipo == 0) {

                    pargan++;

                    sppargan++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches_PE), parper);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches_PE), pargan);
                    } else
                        ppargan++;

                    if (isSignedIn()) {

                        if (ncdes == 0 && ncmon == 0) {
                            if (pbaraja == 40)
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_40_PE));
                            else
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_48_PE));
                        }

                        if (pbaraja == 40)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_7_rows_pyramid_match_40_PE));
                        else
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_7_rows_pyramid_match_48_PE));

                        if (leido == 0 && initcpu >= minrec)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    setStepsImmediate(getString(R.string.achievement_win_500_matches_PE), pargan + pargan6 + pargan7);
                    }

                    // Best records treat defrec2 as not yet set, so the first win always fills
                    // them in. For example, mejtmp at defrec2 and tiempo 95 gives 95.
                    if (tiempo < mejtmp || mejtmp == defrec2)
                        mejtmp = tiempo;
                    if (tiempo < spmejtmp || spmejtmp == defrec2)
                        spmejtmp = tiempo;
                    // The p-prefixed best time is submitted only while it still holds defrec2 and
                    // submitting is allowed; in every other case the new time is stored in
                    // pmejtmp.
                    if (tiempo < pmejtmp || pmejtmp == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows_pyramid_best_time_PE), tiempo);
                        else
                            pmejtmp = tiempo;
                    }

                    if (movs < mejmov || mejmov == defrec2)
                        mejmov = movs;
                    if (movs < spmejmov || spmejmov == defrec2)
                        spmejmov = movs;
                    if (movs < pmejmov || pmejmov == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements_PE), movs);
                        else
                            pmejmov = movs;
                    }

                    // Worst records keep the maximum, and the p-prefixed one follows the same
                    // submit-or-store rule as the best.
                    if (tiempo > pertmp)
                        pertmp = tiempo;
                    if (tiempo > sppertmp)
                        sppertmp = tiempo;
                    if (tiempo > ppertmp ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time_PE), tiempo);
                        else
                            ppertmp = tiempo;
                    }

                    if (movs > permov)
                        permov = movs;
                    if (movs > sppermov)
                        sppermov = movs;
                    if (movs > ppermov ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppermov == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements_PE), movs);
                        else
                            ppermov = movs;
                    }

                } else if (ptipo == 1) {

                    pargan6++;

                    sppargan6++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches_PE), parper6);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches_PE), pargan6);
                    } else
                        ppargan6++;

                    if (isSignedIn()) {

                        if (ncdes == 0 && ncmon == 0) {
                            if (pbaraja == 40)
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_40_PE));
                            else
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_48_PE));
                        }

                        if (pbaraja == 40)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_6_rows__6_cards_pyramid_match_40_PE));
                        else
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_6_rows__6_cards_pyramid_match_48_PE));

                        if (leido == 0 && initcpu >= minrec)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    setStepsImmediate(getString(R.string.achievement_win_500_matches_PE), pargan + pargan6 + pargan7);
                    }

                    if (tiempo < mejtmp6 || mejtmp6 == defrec2)
                        mejtmp6 = tiempo;
                    if (tiempo < spmejtmp6 || spmejtmp6 == defrec2)
                        spmejtmp6 = tiempo;
                    if (tiempo < pmejtmp6 || pmejtmp6 == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp6 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time_PE), tiempo);
                        else
                            pmejtmp6 = tiempo;
                    }

                    if (movs < mejmov6 || mejmov6 == defrec2)
                        mejmov6 = movs;
                    if (movs < spmejmov6 || spmejmov6 == defrec2)
                        spmejmov6 = movs;
                    if (movs < pmejmov6 || pmejmov6 == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov6 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements_PE), movs);
                        else
                            pmejmov6 = movs;
                    }

                    if (tiempo > pertmp6)
                        pertmp6 = tiempo;
                    if (tiempo > sppertmp6)
                        sppertmp6 = tiempo;
                    if (tiempo > ppertmp6 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp6 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time_PE), tiempo);
                        else
                            ppertmp6 = tiempo;
                    }

                    if (movs > permov6)
                        permov6 = movs;
                    if (movs > sppermov6)
                        sppermov6 = movs;
                    if (movs > ppermov6 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppermov6 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements_PE), movs);
                        else
                            ppermov6 = movs;
                    }

                } else {

                    pargan7++;
                    sppargan7++;

                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pendientes == 0) {
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches_PE), parper7);
                        Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches_PE), pargan7);
                    } else
                        ppargan7++;

                    if (isSignedIn()) {

                        if (ncdes == 0 && ncmon == 0) {
                            if (pbaraja == 40)
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_40_PE));
                            else
                                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                        unlockImmediate(getString(R.string.achievement_remove_all_cards_48_PE));
                        }

                        if (pbaraja == 40)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_7_rows__7_cards_pyramid_match_40_PE));
                        else
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    unlockImmediate(getString(R.string.achievement_win_7_rows__7_cards_pyramid_match_48_PE));

                        if (leido == 0 && initcpu >= minrec)
                            Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    setStepsImmediate(getString(R.string.achievement_win_500_matches_PE), pargan + pargan6 + pargan7);
                    }

                    if (tiempo < mejtmp7 || mejtmp7 == defrec2)
                        mejtmp7 = tiempo;
                    if (tiempo < spmejtmp7 || spmejtmp7 == defrec2)
                        spmejtmp7 = tiempo;
                    if (tiempo < pmejtmp7 || pmejtmp7 == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp7 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time_PE), tiempo);
                        else
                            pmejtmp7 = tiempo;
                    }

                    if (movs < mejmov7 || mejmov7 == defrec2)
                        mejmov7 = movs;
                    if (movs < spmejmov7 || spmejmov7 == defrec2)
                        spmejmov7 = movs;
                    if (movs < pmejmov7 || pmejmov7 == defrec2 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov7 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements_PE), movs);
                        else
                            pmejmov7 = movs;
                    }

                    if (tiempo > pertmp7)
                        pertmp7 = tiempo;
                    if (tiempo > sppertmp7)
                        sppertmp7 = tiempo;
                    if (tiempo > ppertmp7 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp7 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time_PE), tiempo);
                        else
                            ppertmp7 = tiempo;
                    }

                    if (movs > permov7)
                        permov7 = movs;
                    if (movs > sppermov7)
                        sppermov7 = movs;
                    if (movs > ppermov7 ){
                        if(isSignedIn() && leido == 0 && initcpu >= minrec && ppermov7 == defrec2)
                            Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements_PE), movs);
                        else
                            ppermov7 = movs;
                    }

                }
            }
        }

        if (!demostracion&&contar) {

            if (isSignedIn()) {

                if (leido == 0 && initcpu >= minrec) {
                    // Uses integer division: with npar at 200, more than 50 wins are needed.
                    // Variant 1 needs more than half its games won.
                    if (npar >= 200 && pargan > npar / 4 && ptipo == 0)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_win_25_7_rows_pyramid_matches_PE));

                    if (npar6 >= 200 && pargan6 > npar6 / 2 && ptipo == 1)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_win_50_6_rows__6_cards_pyramid_matches_PE));

                    if (npar7 >= 200 && pargan7 > npar7 / 4 && ptipo == 2)
                        Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_win_25_7_rows__7_cards_pyramid_matches_PE));
                }

                if (puntos >= 1250)
                    Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                            unlockImmediate(getString(R.string.achievement_more_than_1250_points_PE));

            }
        }

        if (!demostracion&&contar) {
            // Total points grow by this game's puntos. The step achievement receives totpto/100;
            // for example, a total of 12345 gives 123 steps.
            totpto += puntos;
            sptotpto += puntos;

            if (isSignedIn()&&leido == 0 && initcpu >= minrec)
                Games.getLeaderboardsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                        submitScore(getString(R.string.leaderboard_total_points_PE),totpto);
            else
                ptotpto+=puntos;

            if(isSignedIn()&&((int)totpto/100>0)&&leido==0&&initcpu>=minrec)
                Games.getAchievementsClient(Activity1PE.this, GoogleSignIn.getLastSignedInAccount(this)).
                        setStepsImmediate(getString(R.string.achievement_achieve_1000000_points_PE), (int) totpto / 100);

        }

        // A demo never shows a dialog here.
        if (demostracion)
            salir();
        else {

            if (contar)
                guardrecords(true);

            if (gano) {

                AlertDialog.Builder builder1 = new AlertDialog.Builder(Activity1PE.this);
                builder1.setMessage(mensaje)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                salir();
                            }
                        });
                alertDialog = builder1.create();

                // No dialog is shown once the activity is finishing.
                if (!isFinishing())
                    alertDialog.show();

            }

        }

    }

    //--------------------------------------------------------------------

    //starting a new game with given data
    public void nuevo3(boolean reset ){

        // The old selection highlight is cleared while selm/selc still point at it, before they
        // are reset below.
        if (reset) {
            if (selm != -1 && selc != -1)
                setBackgroundEmpty(Icartasm[selm][selc]);
        }

        nuevo2(true);

        if (reset) {
            selm = -1;
            selc = -1;

            // Hides every cell the variant uses; dcarmes then shows only the dealt ones.
            for (int m = 0; m < nmonts; m++) {
                int ntot;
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
        // Returns true when no move is left, or when the game is already won. It checks the piles
        // and the extra card against each other and against uncovered pyramid cells, then pyramid
        // pairs. Unless auto is set, a true result opens a dialog: yes turns the stock over if a
        // pass is allowed; no records a loss through ganpar(sumar, false) and exits.
        int ntot,nmontt,nmontts;
        if (ptipo>=1) ntot=nmonts-2;
        else ntot=nmonts-1;

        // A won game returns true at once, without a dialog.
        if (((ncmon == 0 && ncdes == 0) || pfpiramide)
                && cartam[0][0].valor<1) {
            return true;
        }
        boolean pfinal=true;

        if (ncmon>0 && pmonton && ncdes>0)
            if (cardes[ncdes-1].valor+carmon[ncmon-1].valor==pbaraja/4)
                pfinal=false;

        // Every stock card counts, not only the top, because dealing brings each one in turn to a
        // playable spot.
        for (int n=0; n<ncmon; n++) {
            if (carmon[n].valor==pbaraja/4) {
                pfinal = false;
            }
            if (carmon[n].valor+Math.abs(carext.valor)==pbaraja/4) {
                pfinal = false;
            }
            // Neighbouring stock cards can pair: once the first is dealt, the next becomes the
            // stock top.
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
                        // A cell in a row below ntot is blocked while either of the two cells
                        // beneath it still holds a card; only an unblocked cell makes the pair
                        // count.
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
            // With no redeal left, only the discard top can still be reached; otherwise every
            // discard card will come back around.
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
                // nselc counts the cards that still cover cell (m,c).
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

                // Partners are searched from row m downward. With pcubierta, a cell that has
                // exactly one coverer may pair with that coverer.
                for (int ms=m; ms<nmonts;ms++) {
                    if (ptipo>=1 && ms==nmonts-1) nmontts=nmonts-2;
                    else nmontts=ms;
                    for (int cs=0; cs<=nmontts;cs++) {
                        if (!(m == ms && c == cs)) {
                            if (ms<ntot && (cartam[ms+1][cs].valor >=1 || cartam[ms+1][cs+1].valor >=1)) {}
                            else {
                                if (nselc==0 || (nselc==1 && pcubierta && ms==m+1 && (cs==c || cs==c+1)))
                                    if (cartam[ms][cs].valor+cartam[m][c].valor==pbaraja/4)
                                        pfinal = false;
                            }
                        }
                    }
                }
            }
        }

        if (!auto && pfinal) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.pierdespartida)).setCancelable(false)
                    .setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes turns the discard back only when ppasarmonton still allows
                            // another pass.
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
            if (!isFinishing())
                alertDialog.show();
        }

        return pfinal;
    }

    /**
     * Clears the selection colour from whichever view holds it and resets selm/selc.
     */
    private void borrasel() {
        if (selm!=-1 && selc!=-1)
            setBackgroundEmpty(Icartasm[selm][selc]);
        else if (selc==10) setBackgroundEmpty(Idescusup);
        else if (selc==100) setBackgroundEmpty(Imontonsup);
        else if (selc==1000) setBackgroundEmpty(Iextra);

        selm=-1;
        selc=-1;
    }

    /**
     * Clears both hint marks. A lone stock hint with pmonton set was shown on the deal button's
     * text when the stock is empty or its top is not pbaraja/4, so the text colour is reset there;
     * this mirrors how recomienda and carga paint hints.
     */
    private void borrarec() {
        if (recm1!=-1 && recc1!=-1)
            setBackgroundEmpty(Icartasm[recm1][recc1]);
        else if (recc1==10)	setBackgroundEmpty(Idescusup);
        else if (recc1==100) {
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

        recm1=-1;
        recc1=-1;
        recm2=-1;
        recc2=-1;
    }

    /**
     * Starts a game with zero score, moves and time, at pass 1. preset true means a saved game
     * will be loaded next, so nuevo3 deals without redrawing. pnuevo blocks input until the black
     * cover is removed 500 ms later.
     */
    public void nuevo(boolean preset) {
        puntos=0;
        movs=0;
        tiempo=0;
        vuelta=1;
        nuevo3(!preset);

        pnuevo=true;
        HandlerI.postDelayed(new Runnable() {
            public void run() {
                pnuevo=false;
                View f= findViewById(R.id.blackLayout);
                f.setVisibility(View.GONE);
            }
        }, 500);

    }

    /**
     * Scales both bitmaps to card size and draws them in order, the second on top; the result
     * takes the first bitmap's config.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());

        Paint mPaint = new Paint();
        mPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix1 = new Matrix();
        matrix1.postScale((float) (1.0*anchoc / bmp1.getWidth()), (float) (1.0*altoc / bmp1.getHeight()));
        Matrix matrix2 = new Matrix();
        matrix2.postScale((float) (1.0*anchoc / bmp2.getWidth()), (float) (1.0*altoc / bmp2.getHeight()));

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, matrix1, mPaint);
        canvas.drawBitmap(bmp2, matrix2, mPaint);

        return bmOverlay;
    }

    /**
     * Top of the pile row in portrait. It repeats dcarmes's portrait spacing to get the pyramid's
     * top margin, then measures up from 93% of the usable height: that margin, two text lines, the
     * padding and one card row.
     */
    private int montony() {
        int ntot;
        double margint=0.93*(Height()-getStatusBarHeight());

        if (ptipo>=1) ntot=nmonts-1;
        else ntot=nmonts;

        int desyt,mony;

        if (ptipo>=1) desyt=altoc+cpad*4;
        else desyt=0;

        int used=altoc*2+cpad*6+TSize*2+cpad*4+desyt;

        int dmony=(int) ((margint-used)/(ntot-1));

        if (dmony>altoc*0.7) dmony=(int) (altoc*0.7);

        mony=(int) ((margint-((ntot-1)*dmony+used))/3.0);

        mony=(int) (0.93*(Height()-getStatusBarHeight())-TSize*2-cpad*4-altoc-cpad*2-mony);

        return mony;
    }

    /**
     * Keeps the static interstitial state and whether the black cover was still showing, so that
     * onCreate can restore them after a rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("anuncioi", anuncioi);
        savedInstanceState.putBoolean("anunciof", anunciof);

        RelativeLayout f = findViewById(R.id.blackLayout);

        savedInstanceState.putInt("Black",f.getVisibility());
    }


    //------variables to pass
    static int anuncioi=0;
    /**
     * Static like anuncioi, so both values outlive an activity instance. onCreate takes them from
     * the saved state or the launching intent, and salir stores anuncioi in preferences.
     */
    static boolean anunciof=false;
    /**
     * Builds the whole screen. Options and sizes are read first, because cartashd, oalto and
     * oancho must be known before any size is computed, and ptipo and nmonts before the cell views
     * exist. It then creates the views in code and starts, loads or defers a game.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1pe);
        HandlerI= new Handler();

        soundLoaded=false;
        AudioAttributes audioAttributes= new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Three simultaneous streams; the five samples loaded below fill the ids psonido plays.
        soundPool=new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build();
        // soundLoaded becomes true on the first completed load, not after all five samples have
        // loaded.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                soundLoaded=true;

            }
        });
        sbaza=soundPool.load(this,R.raw.baza,1);
        scomb=soundPool.load(this,R.raw.comb,1);
        sechar=soundPool.load(this,R.raw.echar,1);
        serror=soundPool.load(this,R.raw.error,1);
        spasar=soundPool.load(this,R.raw.pasar,1);
        SharedPreferences settings = getSharedPreferences("PiramideEsp", MODE_PRIVATE);
        Bundle b=getIntent().getExtras();

        int rootpbaraja;
        String Stcarta,CartasHD;
        if(savedInstanceState!=null){
            anuncioi=savedInstanceState.getInt("anuncioi",0);
            anunciof=savedInstanceState.getBoolean("anunciof",false);
        }
        else {
            anuncioi = b.getInt("Anuncioi", 0);
            anunciof=b.getBoolean("Anunciof",false);
        }
        Depuracion("mllad1:"+anuncioi+" "+anunciof,false);
        // On a fresh entry with nothing shown yet, the first interstitial present is shown and
        // anuncioi becomes 2. If neither is present, anuncioi becomes 1 and the black cover is
        // removed at once.
        if(anuncioi==0 && !anunciof) {
            if (interstitial != null) {
                interstitial.show(this);
                anuncioi=2;
            }
            if (anuncioi==0 && interstitial4 != null) {
                interstitial4.show(this);
                anuncioi=2;
            }
            if(anuncioi==0) {
                anuncioi=1;
                findViewById(R.id.blackLayout).setVisibility(View.GONE);
            }
        }
        else{
            if(anuncioi==0)
                anuncioi=1;
            // After a rotation, a cover that was still showing is removed 500 ms later; otherwise
            // it is removed now.
            if(savedInstanceState!=null){
                if(savedInstanceState.getInt("Black",View.GONE)==View.VISIBLE){
                    HandlerI.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.blackLayout).setVisibility(View.GONE);
                        }
                    }, 500);
                }
                else
                {
                    findViewById(R.id.blackLayout).setVisibility(View.GONE);
                }
            }
            else {
                findViewById(R.id.blackLayout).setVisibility(View.GONE);
            }
        }

        Stcarta=settings.getString("TCarta", "Auto");
        rootpbaraja=settings.getInt("Rootncartas",0);
        CartasHD=settings.getString("CartasHD", "Auto");
        // HD images are used when chosen, or in Auto mode when Height() exceeds 480 px; this fixes
        // the source size and edge step that every later size uses.
        if(CartasHD.equals("HD") || (CartasHD.equals("Auto") && Height()>480)) {
            cartashd=true;
            oalto = oaltohd;
            oancho = oanchohd;
            sepm=sepmhd;
        }
        else
        {
            oalto = oaltold;
            oancho = oanchold;
            sepm=sepmld;
        }
        boolean cargarpartida = b.getBoolean("Cargar", false);
        demostracion = b.getBoolean("Demo", false);
        // A non-zero Rootncartas means onPause left a game under the Root prefix, so its variant,
        // deck and extra option are read from the Root keys and onResume loads it. Otherwise a
        // saved game (Cargar) or a new game from the intent and options starts.
        if (rootpbaraja == 0) {
            if (cargarpartida) {
                ptipo = settings.getInt("ptipo", 0);
                pbaraja = settings.getInt("pbaraja", 0);
                pextra=settings.getBoolean("pextra",false);
            } else {
                ptipo = b.getInt("Ptipo", 0);
                pbaraja = settings.getInt("Pbaraja", 40);
                pextra=settings.getBoolean("PExtra",false);
            }
        } else {
            ptipo = settings.getInt("Rootptipo", 0);
            pbaraja = settings.getInt("Rootpbaraja", 0);
            pextra=settings.getBoolean("Rootpextra",false);
        }
        if(ptipo<=1)
            nmonts=7;
        double factor;
        // Portrait uses 93% of the usable height for layout; landscape uses all of it.
        if(Width()<Height()){
            factor=.93;
            oland=false;
        }
        else
        {
            factor=1;
            oland=true;
        }

        cargaconf();
        int ncartas, ncartas2;
        // ncartas is the number of pyramid rows without the separate last row; ncartas2 is the
        // number of cards in the widest row.
        if (ptipo>=1){
            ncartas=nmonts-1;
            if(ptipo==1)
                ncartas2=6;
            else
                ncartas2=7;
        }
        else {
            ncartas=nmonts;
            ncartas2=7;
        }
        // Auto and Original fit ncartas2 cards plus gaps across the width. For example, Width 1080
        // with HD images and 7 cards gives 1080/7.756 ≈ 139 px of width, so altoc = 139.25/229*351
        // ≈ 213.
        if(Stcarta.equals("Auto") || Stcarta.equals("Original")) {
            IntTcarta=0;
            if(cartashd)
                altoc = (int) ((Width() / ((ncartas2 * 1.108))/oancho*oalto) );
            else
                altoc = (int) ((Width() / ((ncartas2 * 1.138))/oancho*oalto) );
        }
        else {
            // A numeric setting is a percentage applied to that width-based size, with slightly
            // smaller gap factors.
            IntTcarta=Integer.parseInt(Stcarta);
            if(cartashd)
                altoc = (int) ((Width() / ((ncartas2 * 1.062) )*IntTcarta/100/oancho*oalto ));
            else
                altoc = (int) ((Width() / ((ncartas2 * 1.079) )*IntTcarta/100/oancho*oalto ));
        }
        // In landscape the size is also bounded by height: ab is a card height taken from the
        // usable height. k is the padding ratio, and f adds room for the pile row, doubled when
        // the separate last row exists.
        if(oland) {
            double k;
            if(cartashd)
                k=.035;
            else
                k=.050;
            double f;
            if(ptipo>=1){
                f = ((3 + 12*k) *2);
            }
            else
            {
                f = (3 + 12*k);
            }
            int ab;
            if (!Stcarta.equals("Auto") && !Stcarta.equals("Original")) {
                ab=(int) ((Height() - getStatusBarHeight()) * factor * 3 / (ncartas + k * 2 * (ncartas - 1) + f - 1)); //Alto disponible divido 3
            }
            else{
                ab=(int) ((Height() - getStatusBarHeight()) * factor * 3 / (ncartas + k * 3 * (ncartas - 1) + f - 1)); //Alto disponible divido 3
            }
            anchoc=(int) (ab / oalto * oancho);
            cpad = (int)(ab*k);
            long da = anchoc+Math.round((pbaraja-27)/3.)*Math.round(sepm * anchoc/oancho);
            long ca = da + cpad*2;
            long ba= ca*2+cpad*3;
            // If the stock and discard together (ba) need more than half of the width left after
            // three padded cards, the card width is recomputed from the screen width less four
            // pile depths, shared among 7 widths plus padding.
            if (ba> (Width()-(anchoc +cpad*2)*3)/2){

                ba=Width()-Math.round((pbaraja-27)/3.)*4*Math.round(sepm *  anchoc/oancho);
                anchoc=(int) (ba /(7+k*20*oalto/oancho))  ;
                ab= (int) (anchoc / oancho * oalto); //alto para las cartas de monton y descarte

            }
            // The smaller of the width-based and height-based sizes wins.
            altoc= Math.min(altoc, ab);
        }
        // Original never enlarges a card beyond its image's own height.
        if(Stcarta.equals("Original") && altoc>oalto)
            altoc=(int) oalto;
        // The width follows the height by the image aspect, and padding is 3.5% (HD) or 5% of the
        // height. altoc is then recomputed from the truncated width, so both keep the aspect.
        anchoc=(int) (altoc / oalto * oancho); //ancho para las cartas de monton y descarte
        if(cartashd)
            cpad=(int)(altoc*.035);
        else
            cpad=(int)(altoc*.050);
        altoc=(int)(anchoc / oancho * oalto);
        int co;
        if(cmarcador==1) {
            co=Color.rgb(0,0,0);
        }
        else{
            co=Color.rgb(255, 255, 255);
        }
        ((TextView) findViewById(R.id.textPuntos)).setTextColor(co);
        ((TextView) findViewById(R.id.textMovimientos)).setTextColor(co);
        ((TextView) findViewById(R.id.textTiempo)).setTextColor(co);
        // One unit is 0.21% of the usable height; the portrait label and button margins are
        // expressed in it.
        double unidad =(Height()-getStatusBarHeight())*.0021;

        // For example, a usable height of 2200 on a width of 1080 gives max(972, 2200)/36 = 61 px.
        TSize=(int)Math.max(Width()*.9,Height()-getStatusBarHeight())/36;
        int dorso;
        if(settings.getString("CartasHD","Auto").equals("LD")) {
            if (cdorso == 1) {
                dorso = R.drawable.frojo;
            } else if (cdorso == 2) {
                dorso = R.drawable.fazul;
            } else if (cdorso == 3) {
                dorso = R.drawable.fverde;
            } else if (cdorso == 4) {
                dorso = R.drawable.fverde2;
            } else if (cdorso == 5) {
                dorso = R.drawable.fvioleta;
            } else if (cdorso == 6) {
                dorso = R.drawable.fpistacho;
            } else
                dorso = R.drawable.forig;

        }
        else {
            if (cdorso == 1) {
                dorso = R.drawable.brojoesp;
            } else if (cdorso == 2) {
                dorso = R.drawable.bazulesp;
            } else if (cdorso == 3) {
                dorso = R.drawable.bverdeesp;
            } else if (cdorso == 4) {
                dorso = R.drawable.bverde2esp;
            } else if (cdorso == 5) {
                dorso = R.drawable.bvioletaesp;
            } else if (cdorso == 6) {
                dorso = R.drawable.bpistachoesp;
            } else
                dorso = R.drawable.borigesp;

        }
        Bitmap Bdorso;
        // Unless nofiligrana is set, a second drawable is laid over the back. In HD it is chosen
        // by altoc (up to 100, below 150, or larger); otherwise the back is only scaled.
        if(!nofiligrana) {

            if(settings.getString("CartasHD","Auto").equals("LD")) {
                rback = overlay(BitmapFactory.decodeResource(getResources(), dorso),BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
            }
            else {
                if (!cartashd)
                    rback = overlay(BitmapFactory.decodeResource(getResources(), dorso),BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
                else
                {
                    if(altoc<=100)
                        rback = overlay(BitmapFactory.decodeResource(getResources(), dorso),BitmapFactory.decodeResource(getResources(), R.drawable.bdib100esp));
                    else if(altoc<150)
                        rback = overlay(BitmapFactory.decodeResource(getResources(), dorso),BitmapFactory.decodeResource(getResources(), R.drawable.bdib150esp));
                    else
                        rback = overlay(BitmapFactory.decodeResource(getResources(), dorso),BitmapFactory.decodeResource(getResources(), R.drawable.bdibesp));
                }
            }
        }
        else
       {
            Bdorso=BitmapFactory.decodeResource(getResources(), dorso);
                Matrix matrix1 = new Matrix();
                matrix1.postScale((float)((double) anchoc / Bdorso.getWidth()), (float)((double) altoc / Bdorso.getHeight()));
                Paint paint=new Paint();
                paint.setFlags(Paint.FILTER_BITMAP_FLAG); //antialiasing
                rback = Bitmap.createBitmap(anchoc, altoc, Bdorso.getConfig());
                Canvas canvas1 = new Canvas(rback);
                canvas1.drawBitmap(Bdorso, matrix1, paint);

        }
        // Drops faces built at any earlier size so that numeros rebuilds them at this card size.
        for(int i=0;i<12;i++)//limpiar cartas
            for(int j=0;j<4;j++){
                bcarta[i][j]=null;
            }
        RelativeLayout mainLayout=(RelativeLayout) findViewById(R.id.LayoutP);
        if(ctapete == 1) {
            mainLayout.setBackgroundColor(Color.rgb(190,190,190));
        }
        else if(ctapete == 2)
            mainLayout.setBackgroundColor(Color.rgb(35,67,118));
        else if(ctapete==3)
            mainLayout.setBackgroundColor(Color.rgb(55,100,67));
        else if(ctapete==4)
            mainLayout.setBackgroundColor(Color.rgb(90,28,49));
        else if(ctapete==5)
            mainLayout.setBackgroundColor(Color.rgb(92,34,33));
        else
            mainLayout.setBackgroundColor(Color.rgb(0,128,128));
        // The game menu is this context menu; the menu icon and the menu key open it.
        registerForContextMenu(mainLayout);
        ((TextView) findViewById(R.id.buttonUndo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*.7));
        ((Button) findViewById(R.id.buttonUndo)).getLayoutParams().height=(int)(TSize*1.5);
        ((Button) findViewById(R.id.buttonUndo)).getLayoutParams().width=(TSize*5);
        ((TextView) findViewById(R.id.textPuntos)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*.6));
        ((TextView) findViewById(R.id.textMovimientos)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*.6));
        ((TextView) findViewById(R.id.textTiempo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*.6));
        ((TextView) findViewById(R.id.TV_NCartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*.55));
        ((TextView) findViewById(R.id.buttonMonton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*1.2));
        ((Button) findViewById(R.id.buttonMonton)).getLayoutParams().height=TSize*2;
        ((Button) findViewById(R.id.buttonMonton)).getLayoutParams().width=(int)(TSize*2.5);
        findViewById(R.id.imenu).setVisibility(View.VISIBLE);


        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        // The 48 carta objects are created once, here; barajar and carga only rewrite their
        // fields, so the references held by other arrays stay valid.
        undo=null;
        for (int i=0;i<pbaraja;i++)
            carta[i]=new tcarta(0,0);

        mainLayout.addView(Imonton=new ImageView(this));//Crear monton
        // Wide enough for one card plus the full base depth of edge steps, so the largest stock
        // fits.
        Imonton.getLayoutParams().width= (int)(anchoc + (Math.round((pbaraja - 27) / 3.) * Math.round(sepm * anchoc / oancho)+cpad*2) );
        Imonton.getLayoutParams().height=altoc+cpad*2;
        RelativeLayout.LayoutParams marginParams;
        marginParams=(RelativeLayout.LayoutParams) Imonton.getLayoutParams();
        int x=( oland ? 0 : cpad*2),xd = x + Imonton.getLayoutParams().width+cpad*3;
        // The pile row sits at montony() in portrait and at the top in landscape.
        int y = !oland ? montony() : 0;

        marginParams.setMargins(x+cpad,y+cpad,0,0);
        Imonton.setLayoutParams(marginParams);
        Imonton.setPadding(cpad,cpad, cpad, cpad);
        Imonton.setOnClickListener(this);
        // assign a unique identifier for this ImageView
        Imonton.setId(1001);
        marginParams=(RelativeLayout.LayoutParams) findViewById(R.id.buttonMonton).getLayoutParams();
        marginParams.setMargins((int)(cpad+x+(Imonton.getLayoutParams().width-TSize*2.5)/2),y+altoc+ cpad*4,0,0);

        mainLayout.addView(Imontonsup=new ImageView(this));//Crear monton superior
        Imontonsup.getLayoutParams().width=(int)(anchoc + cpad*2);
        Imontonsup.getLayoutParams().height=altoc+cpad*2;
        GradientDrawable borde=new GradientDrawable();
        borde.setCornerRadius((float) (altoc/18.));
        Imontonsup.setBackground(borde);
        setBackgroundEmpty(Imontonsup);
        Imontonsup.setOnClickListener(this);
        // Shares id 1001 with Imonton, so onClick treats a tap on either view as a stock tap.
        Imontonsup.setId(1001);
        Imontonsup.setPadding(cpad,cpad, cpad, cpad);

        // Idescu gets no click listener; discard taps go to Idescusup (id 1002).
        mainLayout.addView(Idescu=new ImageView(this));//Crear descarte
        Idescu.getLayoutParams().height=altoc+cpad*2;
        Idescu.getLayoutParams().width= (int) (anchoc + (Math.round((pbaraja-27)/3.)*Math.round(sepm*anchoc/oancho) + cpad*2) );
        marginParams=(RelativeLayout.LayoutParams) Idescu.getLayoutParams();
        marginParams.setMargins(xd,y+cpad,0,0);
        Idescu.setLayoutParams(marginParams);
        Idescu.setPadding(cpad,cpad, cpad, cpad);

        mainLayout.addView(Idescusup=new ImageView(this));//Crear descarte superior
        Idescusup.getLayoutParams().width=anchoc + cpad*2;
        Idescusup.getLayoutParams().height=altoc+cpad*2;
        GradientDrawable borde2=new GradientDrawable();
        borde2.setCornerRadius((float) (altoc/18.));
        Idescusup.setBackground(borde2);
        setBackgroundEmpty(Idescusup);
        Idescusup.setOnClickListener(this);
        Idescusup.setId(1002);

        // The backing bitmaps exclude padding. ARGB_8888 keeps an alpha channel, so clearing with
        // CLEAR leaves them transparent.
        desBmp = Bitmap.createBitmap(Idescu.getLayoutParams().width-cpad*2, altoc, conf);
        desCan = new Canvas(desBmp);
        Idescu.setImageBitmap(desBmp);

        monBmp = Bitmap.createBitmap(Imonton.getLayoutParams().width-cpad*2, altoc, conf);
        monCan = new Canvas(monBmp);
        Imonton.setImageBitmap(monBmp);
        int i=0;
        // i counts the labels shown so far, so each visible label is stacked one line below the
        // previous one.
        if(!mostmp){
            findViewById(R.id.textTiempo).setVisibility(View.GONE);
         }
        else {
            marginParams = (RelativeLayout.LayoutParams) findViewById(R.id.textTiempo).getLayoutParams();
            if (oland)
                marginParams.setMargins((int) (Width() * .80), 0, 0, (int) (Height() - getStatusBarHeight() - TSize*.75 * (i + 1)-cpad*2.5));
            else
                marginParams.setMargins((int) (15 * unidad), 0, 0, (int) (6 * unidad));
            i++;
        }
        if(!mosmov){
            findViewById(R.id.textMovimientos).setVisibility(View.GONE);
        }
        else {
            marginParams = (RelativeLayout.LayoutParams) findViewById(R.id.textMovimientos).getLayoutParams();
            if (oland)
                marginParams.setMargins((int) (Width() * .80), 0, 0, (int) (Height() - getStatusBarHeight() - TSize*.75 * (i + 1)-cpad*2.5));
            else
                marginParams.setMargins((int) (15 * unidad), 0, 0, (int) (6 * unidad+TSize*.75*i));
            i++;
        }
        if(!mospto){
            findViewById(R.id.textPuntos).setVisibility(View.GONE);
        }else {
            marginParams = (RelativeLayout.LayoutParams) findViewById(R.id.textPuntos).getLayoutParams();
            if (oland)
                marginParams.setMargins((int) (Width() * .80), 0, 0, (int) (Height() - getStatusBarHeight() - TSize*.75 * (i + 1)-cpad*2.5));
            else
                marginParams.setMargins((int) (15 * unidad), 0, 0, (int) (6 * unidad+TSize*.75*i));
            i++;
        }
        // In landscape the undo button sits under the visible labels; in portrait it is placed at
        // the bottom right.
        marginParams = (RelativeLayout.LayoutParams) findViewById(R.id.buttonUndo).getLayoutParams();
        if (oland)
            marginParams.setMargins(0, 0, (int) (Width() * .2-TSize*5), (int) (Height() - getStatusBarHeight() - TSize*.75 * (i + 1)-TSize*1.5-cpad*2.5));
        else
            marginParams.setMargins(0, 0, (int) (TSize*2.4), (int) (8.7 * unidad));
        if(!pundo){
            findViewById(R.id.buttonUndo).setVisibility(View.GONE);
        }

        int monto;
        // Iextra is created only here, when pextra is set.
        if(pextra) {
            mainLayout.addView(Iextra = new ImageView(this));
            Iextra.getLayoutParams().width = anchoc + cpad * 2;
            Iextra.getLayoutParams().height = altoc + cpad * 2;
            GradientDrawable borde3 = new GradientDrawable();
            borde3.setCornerRadius((float) (altoc / 18.));
            Iextra.setBackground(borde3);
            setBackgroundEmpty(Iextra);
            Iextra.setOnClickListener(this);
            Iextra.setId(1003);
            Iextra.setPadding(cpad,cpad, cpad, cpad);
            if(cartashd)
                Iextra.setImageResource(R.drawable.extrahd);
            else//cartas ld
                Iextra.setImageResource(R.drawable.extra);

            marginParams = (RelativeLayout.LayoutParams) Iextra.getLayoutParams();
            if (oland)
                marginParams.setMargins(
                        Width() - anchoc
                                - cpad * 3,
                        (int) (TSize * .75 * (i + 1) + TSize * 1.5 + cpad * 6),
                        0, 0);
            else
                marginParams.setMargins(xd-x+Idescu.getLayoutParams().width+cpad*7,y+cpad,0,0);
        }
        // The extra slot starts empty.
        carext=cartacero;
        marginParams = (RelativeLayout.LayoutParams) findViewById(R.id.TV_NCartas).getLayoutParams();

        // The count badge goes just right of the stock view, pulled left by two thirds of TSize
        // but never onto the deal button.
        monto =x+Imonton.getLayoutParams().width+cpad;
        monto=Math.max((int) (monto-TSize*.66),(int) (x+(Imonton.getLayoutParams().width-TSize*2.5)/2+cpad*3+TSize*2.5));
        marginParams.setMargins(monto,y+altoc+cpad*4, 0, 0);
        findViewById(R.id.TV_NCartas).setPadding((int)(altoc*.025),(int)(altoc*.008),(int)(altoc*.025),(int)(altoc*.008));

        // Creates a view for every cell the variant uses. The id row*100+col stays below 1000,
        // which is how onClick sends these taps to onClick1000.
        for (i=0;i<nmonts;i++){
            int jmax;
            if(ptipo>=1 && i==nmonts-1)
                jmax=nmonts-2;
            else
                jmax=i;
            for (int j=0;j<=jmax;j++){
                Icartasm[i][j] = new ImageView(this);//Crear carta superior
                mainLayout.addView(Icartasm[i][j]);
                Icartasm[i][j].getLayoutParams().width=anchoc + cpad*2;
                Icartasm[i][j].getLayoutParams().height=altoc + cpad*2;
                GradientDrawable borde0=new GradientDrawable();
                borde0.setCornerRadius((float) (altoc/18.));
                Icartasm[i][j].setBackground(borde0);
                setBackgroundEmpty(Icartasm[i][j]);
                Icartasm[i][j].setOnClickListener(this);
                Icartasm[i][j].setId(i*100+j);
            }
        }

        // Loading from the player's slot sets its ncartas key to 0, so the same saved game cannot
        // be loaded twice.
        if(rootpbaraja == 0) {
            nuevo(cargarpartida);
            if (cargarpartida) {
                carga("");
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("ncartas", 0);
                editor.commit();
            }
            cargar=false;
        }
        else
            cargar=true;
        salir=false;
        ((ImageView)findViewById(R.id.imenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContextMenu(findViewById(R.id.LayoutP));
                String Spackage="com.selbeno.piramideesp_on";
                getPackageName().equals(Spackage);
            }
        });
        findViewById(R.id.buttonUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pundo)
                    deshacer(true);
            }
        });
        // Deals when the stock has cards or a redeal is still allowed. With an empty stock and
        // cards on the discard, esfinal is asked first and the discard is turned over only if
        // moves remain; with both piles empty it plays the error sound.
        findViewById(R.id.buttonMonton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ncmon>0 || (ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1))){
                    borrarec();
                    if(ncmon==0){
                        if(ncdes> 0){
                            if(!esfinal(false, true))
                                pasamonton();
                        }
                        else
                            psonido(R.raw.error);
                    }
                    else
                        pasamonton();
                }

            }
        });
    }

    /**
     * Reverses the newest tundo entry. pedido true means a player request: selection and hints are
     * cleared and the touched views redrawn. False, used by undo-all, only changes state, and the
     * caller redraws once at the end.
     */
    void deshacer(boolean pedido){
        if (undo==null)return;
        if (pedido){
            borrasel();
            borrarec();
        }
        // Reverses a single deal from stock to discard.
        if (undo.pasamonton && undo.selc1==-1){
            ncdes--;
            // Example: discard A, B, C was turned into stock C, B, A and A was dealt. Undoing that
            // deal empties the discard, so the stock goes back in reverse: B at index 1 and C at 2
            // over A, which never left index 0. This restores A, B, C and the previous pass.
            if (ncdes==0 && vuelta>1 && undo.ant.selm1==999){
                vuelta--;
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
            // Counts the positive-valued cards in the rows of the touched positions before the move
            // is reversed; the same count after reversal shows whether a row bonus must be taken
            // back.
            int mondegir=0;
            // Counts the present cards in the touched rows before reversal; the counts after
            // reversal show whether a row bonus must be taken back.
            if(undo.selm1!=-1)
                for (int i=0;i<=((ptipo>=1 && undo.selm1==nmonts-1)?nmonts-2:undo.selm1);i++)if (cartam[undo.selm1][i].valor>0)mondegir++;
            int mond2=0;
            if(undo.selm2!=-1)
                for (int i=0;i<=((ptipo>=1 && undo.selm2==nmonts-1)?nmonts-2:undo.selm2);i++)if (cartam[undo.selm2][i].valor>0)mond2++;
            // Two pyramid cells, or a single cell removed alone; each restored card takes one move
            // back.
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
            // Placing a card into the extra slot earned no 5 points, so only other moves give them
            // back.
            if (!undo.pasamonton)
                puntos-=5;
            int mondegirpost=0;
            if(undo.selm1!=-1)
                for (int i=0;i<=((ptipo>=1 && undo.selm1==nmonts-1)?nmonts-2:undo.selm1);i++)if (cartam[undo.selm1][i].valor>0)mondegirpost++;
            int mond2post=0;
            // A pair from one row is counted once, matching sumapuntos, so its bonus is not taken
            // back twice.
            if (undo.selm2!=-1)
                if (undo.selm1!=undo.selm2)
                    for (int i=0;i<=((ptipo>=1 && undo.selm2==nmonts-1)?nmonts-2:undo.selm2);i++)if (cartam[undo.selm2][i].valor>0)mond2post++;
            // The bonus returns when a row that was empty holds a card again.
            if (mondegir==0 && mondegirpost>0)
                puntos-=pfila[undo.selm1];
            if (mond2==0 && mond2post>0)
                puntos-=pfila[undo.selm2];
        }
        undo=undo.ant;
        // A redeal marker is skipped together with the first deal after it, since that deal's undo
        // already reversed the redeal.
        if (undo!=null && undo.selm1==999)undo=undo.ant;
        if(pedido){
            psonido(R.raw.pasar);
            partida();
        }
    }

    /**
     * Puts the carta object matching the entry's dvalor/dpalo on the discard top; ncdes must
     * already be raised. Matching by value and suit works because each pair appears once in the
     * deck.
     */
    private void asigdes() {
        for(int i=0;i<pbaraja;i++)
            if (carta[i].valor==undo.dvalor && carta[i].palo==undo.dpalo)
                cardes[ncdes-1]=carta[i];
    }

    /**
     * The stock counterpart of asigdes, matching mvalor/mpalo; ncmon must already be raised.
     */
    private void asigmon() {
        for(int i=0;i<pbaraja;i++)
            if (carta[i].valor==undo.mvalor && carta[i].palo==undo.mpalo)
                carmon[ncmon-1]=carta[i];
    }

    /**
     * Reads the display and rule options with their defaults; carga may then override the rule
     * options saved with a game.
     */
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
        ppasarmonton=sp.getInt("Ppasarmonton",-1);
        pcubierta=sp.getBoolean("PCubierta",false);
        pmonton=sp.getBoolean("PMonton",true);
        numgrandes=sp.getBoolean("numgrandes",true);
        cmarcador=sp.getInt("cmarcador",0);
    }

    /**
     * Restores a game saved by graba under prefix jug. The cards are rebuilt in carta, and the
     * discard, stock, pyramid and extra are pointed at those same objects by value and suit;
     * negated values match because both copies were saved negated. Then colours and views are
     * refreshed and the end checks run.
     */
    public void carga(String jug) {
        SharedPreferences sp= getSharedPreferences("PiramideEsp", MODE_PRIVATE);
        // An unused slot shows a toast and leaves the current game untouched.
        if (sp.getInt(jug+"ncartas",0)==0){
            showToast(getString(R.string.nocarga));
            return;
        }
        pbaraja =sp.getInt(jug+"pbaraja",0);
        demostracion=sp.getBoolean(jug+"demostracion",false);
        puntos=sp.getInt(jug+"puntos",0);
        ncdes=sp.getInt(jug+"ncdes",0);
        ncmon=sp.getInt(jug+"ncmon",0);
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
        // nmonts must be set before the pyramid loop reads the rows.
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
        // A saved value of 0 means an empty extra slot, so carext keeps its current value.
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
        // graba stored the entries newest first, at index 0. Reading from the last index down and
        // linking each entry to the one read before rebuilds the stack with index 0 on top.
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
        // The cover is removed after 500 ms either way; pnuevo is cleared only when it was saved
        // as set.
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
        // Repaints the saved selection and hints; a discard selection is painted by dcardes.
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
        // Skips the end checks below while a dialog is already open, so a second dialog is not
        // stacked on it.
        if (alertDialog!=null && alertDialog.isShowing())
            return;
        // A saved game that was already won shows the win through ganpar(false, true) without
        // counting it again.
        if ((ncmon==0 && ncdes==0) || pfpiramide){
            if (cartam[0][0].valor<1) { //Partida terminada
                ganpar(false, true);
                return;
            }
        }
        if (ncmon==0 && ncdes>0)
            esfinal(false, true);
    }

    /**
     * Sets demo mode and starts the step loop; onClick ignores taps from now on.
     */
    public void demo() {
        demostracion=true;
        JugDemo();
    }

    /**
     * Saves under the empty prefix. If that slot already holds a game, it asks first; yes runs
     * ganpar(true, false), which records a counted loss, before the slot is overwritten.
     */
    public void grabar(final String jug, final boolean salir) {
        SharedPreferences sp= getSharedPreferences("PiramideEsp", MODE_PRIVATE);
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
    /**
     * Card in the extra slot, or cartacero when empty; valor is negative when the card came from
     * the pyramid.
     */
    tcarta carext; //carta extra

    /**
     * Writes the whole game under prefix s. ncartas set to pbaraja marks the slot as used, and
     * carga refuses a slot where it is 0. Undo entries are written from newest, at index 0, to
     * oldest, with their count in undocount.
     */
    public void graba(String s) {
        int nundo = 0;
        SharedPreferences.Editor editor = getSharedPreferences("PiramideEsp", MODE_PRIVATE).edit();
        editor.putInt(s + "pbaraja", pbaraja);
        editor.putBoolean(s + "demostracion", demostracion);
        editor.putInt(s + "ncartas", pbaraja);
        editor.putInt(s + "ncdes", ncdes);
        editor.putInt(s + "ncmon", ncmon);
        editor.putInt(s + "puntos", puntos);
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
        // commit writes synchronously, so the state is stored when this method returns.
        editor.commit();
    }

    /* Busca una jugada y la marca.
       recm = -1 indica que la carta no está en la pirámide: recc 10 es el descarte,
       100 el montón y 1000 la carta extra. */
    public void recomienda() {
        // Searches in stages, each later match overwriting the earlier: pyramid moves, then the
        // discard, then the stock, then stock against discard, then dealing. recm1 -1 with recc1
        // 100 and recc2 -1 means deal from the stock, which is also the fallback. fin is the last
        // row a following row can cover.
        int fin; //filas que pueden estar cubiertas por la siguiente
        if (ptipo >= 1) fin = nmonts - 2;
        else fin = nmonts - 1;
        borrasel();
        borrarec();
        for (int m = 0; m < nmonts; m++) {
            int fc;
            if (ptipo >= 1 && m == nmonts - 1) fc = nmonts - 2;
            else fc = m;
            for (int c = 0; c <= fc; c++) {
                int cubren; //cartas que cubren a la carta
                // cubren counts the cards still covering cell (m,c).
                if (m < fin) {
                    if (cartam[m + 1][c].valor > 0) cubren = 1;
                    else cubren = 0;
                    if (cartam[m + 1][c + 1].valor > 0) cubren++;
                } else cubren = 0;
                if (cartam[m][c].valor == pbaraja / 4 && cubren == 0) {
                    recm1 = m;
                    recc1 = c;
                    recm2 = -1;
                    recc2 = -1;
                }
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
                    // This is false only for the separate last row, whose pairs are tried only
                    // while no hint has been found yet.
                    if (m2 <= fc2 || recm1 == -1) {
                        for (int c2 = 0; c2 <= fc2; c2++) {
                            if (m != m2 || c != c2) {
                                if (m2 < fin && (cartam[m2 + 1][c2].valor >= 1 || cartam[m2 + 1][c2 + 1].valor >= 1))
                                    continue;
                                // A covered card may still pair when pcubierta is set and its only
                                // coverer is the partner itself.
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
        // The discard stage runs when nothing is found yet, or when the hint is a pair inside the
        // separate last row, which a discard move may replace.
        if (recc1 == -1 || ptipo >= 1 && recm1 == nmonts - 1 && recm2 == nmonts - 1) {
            for (int d = 0; d < ncdes; d++) {
                if (cardes[d].valor == pbaraja / 4) {
                    recm1 = -1;
                    // A target card deeper in the discard cannot be tapped yet, so it becomes a
                    // deal hint instead.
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
        // The stock stage runs when nothing is found, when only a deal is suggested, or when a
        // hint in variants 1 and 2 touches the separate last row.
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
        // Pairs the stock top with the discard top when the earlier hint is incomplete.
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
                // Neighbouring stock cards that sum to the target make dealing the hint.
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
                // Neighbouring discard cards make dealing the hint only while another pass is
                // allowed.
                if ((ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1) || d == ncdes - 1) && d < ncdes - 1
                        && pmonton && cardes[d].valor + cardes[d + 1].valor == pbaraja / 4) {
                    recm1 = -1;
                    recc1 = 100;
                    recm2 = -1;
                    recc2 = -1;
                }
            }
        }
        // With nothing found, dealing is suggested.
        if (recm1 == -1 && recc1 == -1) recc1 = 100;
        if (recm1 != -1) {
            if (recc1 != -1) setBackgroundColor(Icartasm[recm1][recc1], Color.CYAN);
        } else if (recc1 == 10) {
            setBackgroundColor(Idescusup, Color.CYAN);
        } else if (recc1 == 100) {
            // A lone stock hint is shown on the deal button's text unless the stock top itself is
            // a target card.
            if (pmonton && recc2 == -1) {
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
     * Stores anuncioi for the next start and clears Rootncartas so the pause state is not
     * reloaded. salir is set before finish so that onPause skips saving.
     */
    protected void salir() {
        SharedPreferences settings = getSharedPreferences("PiramideEsp", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Anuncioi", anuncioi);
        editor.putInt("Rootncartas",0);
        editor.commit();
        salir=true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // A demo leaves at once. Otherwise, unless a deal is still settling, the player chooses
        // between saving and leaving, or leaving with the game counted as a loss.
        if (demostracion) salir();
        else if (!pnuevo)
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.grabar))
                    .setPositiveButton(getString(R.string.si),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    grabar("",true);
                                }
                            }
                    )
                    .setNeutralButton(getString(R.string.cancelar), null)
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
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
    /**
     * Plays only with sound on and the ringer in normal mode, at the music stream's relative
     * volume; for example, 7 of 15 gives about 0.47. Before the pool has loaded, a one-off
     * MediaPlayer plays the raw resource and is released when it completes.
     */
    protected void psonido(int es) {
        if(sonido && ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode()==AudioManager.RINGER_MODE_NORMAL) {
            if (soundLoaded) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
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
                            // Returning false lets the completion listener reset and release the player.
                            return false;
                        }
                    });
                    mp.start();
                }
            }
        }
    }

	 // Advances the game clock once per second on the UI thread
	 class MyTimerTask extends TimerTask {
		  @Override
		  public void run() {
		    runOnUiThread(new Runnable() {
		      @Override
		      public void run() {
		        tiempo++;
		        partida();
		      }
		    });
		  }
	 }

      @Override
   	public boolean onOptionsItemSelected(MenuItem item) {

   		// The same handler serves the context menu through onContextItemSelected.
   		int id = item.getItemId();
		if (id == R.id.recomienda) {
			if (!demostracion) {
				recomienda();
			}

		} else if (id == R.id.grabar) {

			grabar("",false);

		} else if (id == R.id.cargar) {

			carga("");


		} else if (id == R.id.opciones) {

			// Request code 100 makes onActivityResult restart this screen so the new options take
			// effect.
			this.startActivityForResult(new Intent(this, opciones1.class),100);
		

		} else if (id == R.id.demo) {
			demo();

		} else if (id == R.id.ayuda) {
			if (!demostracion) {
				Intent ayuda = new Intent(this,Ayuda.class);
				ayuda.putExtra("SolitarioEsp",2);
				this.startActivityForResult(ayuda,101);
			}

		} else if (id == R.id.salir) {
			onBackPressed();

		} else if (id == R.id.undo) {
			// Undo-all calls deshacer(false) until the stack is empty, then redraws once. The
			// stock views are shown again in case an empty stock had hidden them.
			if (undo!=null) {
				while (undo != null) {
					deshacer(false);
				}
				  
				borrasel();
				borrarec();
				Imontonsup.setVisibility(ImageView.VISIBLE);
		        Imonton.setVisibility(ImageView.VISIBLE);
		        findViewById(R.id.buttonMonton).setVisibility(ImageView.VISIBLE);

				dcarmon();
				dcardes();
				dcarmes();
				dncartas();

				dcarf(false);

				if(pextra) {
					if (cartashd) Iextra.setImageResource(R.drawable.extrahd);
					else		  Iextra.setImageResource(R.drawable.extra);
				}
				psonido(R.raw.pasar);
				partida();
			}
        }
		        
    	return super.onOptionsItemSelected(item); 
   	}
		
	
   /**
    * Routes context-menu picks to the same handler as the options menu.
    */
   public boolean onContextItemSelected(MenuItem item) {

    onOptionsItemSelected(item);
    	
    return super.onContextItemSelected(item);
   }

	
   /**
    * After the options screen (100), it starts a new instance with the same size extras and
    * finishes this one. The new instance finds the state that onPause saved under Root and
    * continues that game with the new options.
    */
   protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
		
	 super.onActivityResult(requestCode, resultCode, data);
	 if (requestCode ==100) { 
	 Bundle bun = this.getIntent().getExtras();
		 
	 Intent intent = new Intent(this,Activity1PE.class);
	 intent.putExtra("Anuncioi", anuncioi);
	 intent.putExtra("Anunciof",anunciof);
	 intent.putExtra("Cargar", false);
	 intent.putExtra("Demo", false);
	 intent.putExtra("Height", bun.getInt("Height",0));      
	 intent.putExtra("Width",  bun.getInt("Width",0)); 
	 intent.putExtra("StatusBar",  bun.getInt("StatusBar",0)); 
	 this.startActivity(intent);
	 finish();	   	 
 	 
  	}  else if (requestCode ==101) {
  		 if (data!=null) {
  			 data.getBooleanExtra("demo",false);
  		}

	}
	
  }   
   
   
   /**
    * Dismisses any dialog, stops the clock and drops pending handler tasks, including demo steps
    * and cover removal. Unless the activity is exiting, it saves the game under Root and sets
    * cargar so onResume reloads it.
    */
   @Override
   public void onPause() {
  	 
   	     super.onPause();
   	    

   	if (alertDialog!=null) if (alertDialog.isShowing()) alertDialog.dismiss();
  	 
   	HandlerI.removeCallbacksAndMessages(null); 
  	
    if (!salir) {graba("Root");cargar=true;}
    
	if (timer!=null) {
        timer.cancel();
        timer=null;
        }
  
   }
  
   
   
   /**
    * Reloads the Root state when onPause saved one, then starts the clock, whose first tick comes
    * after one second.
    */
   @Override
   public void onResume() {

	   super.onResume();
	   if (cargar) carga("Root");

		timer = new Timer();
	  myTimerTask = new MyTimerTask();
	  timer.schedule(myTimerTask, 1000, 1000);
			  
   }

   @Override
   public void onDestroy() {
   	// The sound pool is built in onCreate, so its samples are released when the activity goes.
   	soundPool.release();
   	super.onDestroy();
   }
   
   
   /**
    * While a deal is settling no menu is built; the undo item appears only when undo is allowed.
    */
   @Override
	   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	   if (!pnuevo) {	
		   super.onCreateContextMenu(menu, v, menuInfo);
		   MenuInflater inflater=getMenuInflater();
		   inflater.inflate(R.menu.menu_partida,menu);
		   menu.findItem(R.id.recomienda).setVisible(true);
		   menu.findItem(R.id.opciones).setVisible(true);

		   menu.findItem(R.id.undo).setVisible(pundo);

		   omenu=menu;
	   }
      
   	}
   
   /**
    * The hardware menu key opens the game's context menu instead of the options menu.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
   	if (keyCode==KeyEvent.KEYCODE_MENU){
   		RelativeLayout LayoutP=(RelativeLayout)findViewById(R.id.LayoutP);
   	
   		if (LayoutP.getVisibility()==RelativeLayout.VISIBLE) openContextMenu(LayoutP);
   	
   		return true; 
   	}
	 
   	return super.onKeyDown(keyCode, event);
   }

   /**
    * Starts the fallback player created in psonido once it reports being prepared.
    */
   @Override
   public void onPrepared(MediaPlayer player) {
   if (mp!=null) mp.start();

   }


   /**
    * Deals one card from the stock to the discard, first turning the discard back into the stock
    * when the stock is empty. This method does not check ppasarmonton; callers decide whether
    * another pass is allowed.
    */
   public void pasamonton() {

   if (ncmon==0 && ncdes>0) {
   	// A single discard card is not turned back, and nothing is dealt.
   	if (ncdes==1) return;

	   // Pushes the redeal marker that deshacer recognises and steps over.
	   undo=new tundo(999,999,999,999,-1,-1,-1,-1,true,undo);	 								
	   setBackgroundEmpty(Imontonsup);
	   ncmon=ncdes;
	   // Reversing keeps the deal order: discard A, B, C (C on top) becomes stock C, B, A with A
	   // on top, so A is dealt first again.
	   for (int k=0;k<ncdes;k++)  {
		   carmon[ncmon-k-1]=cardes[k];
	   }

	   ncdes=0;
	   vuelta++;

   }
   if (ncmon!=0) {

   psonido(R.raw.echar);

   // Every deal pushes its own entry, with pasamonton set and all positions -1.
   undo=new tundo(-1,-1,-1,-1,-1,-1,-1,-1,true,undo);
   ncmon--;
   cardes[ncdes++]=carmon[ncmon];
   movs++;
   partida();
   

   // A selected pile card is deselected because the pile tops have changed.
   if (selm==-1) {
     if (selc==10) {setBackgroundEmpty(Idescusup);}
     else if (selc==100) setBackgroundEmpty(Imontonsup);
     selc=-1;
   }
   
   dcarmon();dcardes();dncartas();

   // When the deal emptied the stock and no pass is left, esfinal checks for remaining moves.
   if (ncmon==0) {
	     if (ppasarmonton==1 || (vuelta==3     && ppasarmonton!=-1)) esfinal(false,true);
   }
   }
  
   }

  
   /**
    * Adds 5 when suma is set, plus the pfila bonus for each of rows f1 and f2 that is now empty; a
    * negative row is skipped. f2 equal to f1 is counted once, so a pair that empties row 3 scores
    * 5 + 100.
    */
   private void sumapuntos(boolean suma,int f1,int f2)  {
   int i,ct;
   if (suma) puntos+=5;
   		if (f1>=0) {
   			int f1p=f1;
   			if (ptipo>=1) if (f1==nmonts-1) f1p=nmonts-2;
   			for (ct=0,i=0;i<=f1p;i++) if (cartam[f1][i].valor>0) ct++;
   			if (ct==0)	puntos+=pfila[f1];
   		}
		if (f2>=0 && f2!=f1){
			int f2p=f2;
			if (ptipo>=1) if (f2==nmonts-1) f2p=nmonts-2;
			for (ct=0,i=0;i<=f2p;i++) if (cartam[f2][i].valor>0) ct++;
			if (ct==0) 	puntos+=pfila[f2];
		}		
      
  }


 /**
  * Handles a tap on a pyramid cell. nfilas is the last row that can be covered. With nothing
  * selected, the tap selects the card or removes a target card alone. With a selection, it pairs
  * the tapped card with it or deselects it.
  */
 private void onClick1000(View v, int nfilas) {
 
  if (selm==-1 && selc==-1) {
     // Decodes the view id: id 305 gives row 3, column 5.
     selm=v.getId()/100;selc=v.getId()-selm*100;
     if ((selm<nfilas) && (cartam[selm+1][selc].valor>=1 || cartam[selm+1][selc+1].valor>=1 ))
              {selm=-1;selc=-1;psonido(R.raw.error);}        
     else if (cartam[selm][selc].valor==pbaraja/4) {//Rey - quitar rey de la piramide
       cartam[selm][selc].valor=-cartam[selm][selc].valor;
       sumapuntos(true, selm, -1);
       movs++;
       
       // The win check runs before the undo entry is pushed; the win dialog's button leaves the
       // activity.
       if ((ncmon==0 && ncdes==0) || pfpiramide) 
          if (selm==0 && selc==0) ganpar(true, true);
       undo=new tundo(selm,selc,-1,-1,-1,-1,-1,-1,false,undo);
       selm=-1;selc=-1;
       
       psonido(R.raw.baza);
       partida();
       dcarmes();
       
       // With the stock empty and the discard empty or no pass left, esfinal looks for remaining
       // moves.
       if (ncmon==0) if (ncdes==0 || ppasarmonton==1 || (vuelta==3    && ppasarmonton!=-1)) {esfinal(false,true);}
      } else {setBackgroundColor(Icartasm[selm][selc],Color.BLUE);psonido(R.raw.comb);}
   } else {
     if (v.getId()==selm*100+selc && selm!=-1) {//anula posicion
       setBackgroundEmpty(Icartasm[selm][selc]);psonido(R.raw.comb);
       selm=-1;selc=-1;
     }
     else {//sumar
       int f=v.getId()/100;
       int c=v.getId()-f*100;
       int np=0;
       // np counts the cards still covering the tapped cell.
       if (f<nfilas) {
    	   if (cartam[f+1][c].valor>0)     np++; 
           if (cartam[f+1][c+1].valor>0)   np++;
       }
       if (f<nfilas && np!=0) {// cartas de arriba no permitidas o no piramidales
          if ((np==1) && pcubierta && f+1==selm) {// si solo hay una carta debajo, clicks al lado permitidos
            if ((c==selc) || (c+1==selc)) {
            } else {psonido(R.raw.error); return;}                     
          } else {psonido(R.raw.error); return;} 
       }     
      
              
         
       int valor;
       // The selected value comes from the discard top, the stock top or the extra card; Math.abs
       // undoes a pyramid card's negation.
       if (selm==-1) if (selc==10) valor=cardes[ncdes-1].valor; else if (selc==100) valor=carmon[ncmon-1].valor; else valor=Math.abs(carext.valor);
       else valor=cartam[selm][selc].valor;
       if (valor+cartam[f][c].valor==pbaraja/4) {
               
           // Each source records its card where deshacer looks for it: dvalor/dpalo for the
           // discard, mvalor/mpalo for the stock and the extra card.
           if (selm==-1) if (selc==100) {setBackgroundEmpty(Imontonsup);undo=new tundo(f,c,-1,100,-1,-1,carmon[ncmon-1].valor,carmon[ncmon-1].palo,false,undo);}  
           				else if (selc==10) undo=new tundo(f,c,-1,10,cardes[ncdes-1].valor,cardes[ncdes-1].palo,-1,-1,false,undo); 
           			else {setBackgroundEmpty(Iextra);
      			            if (cartashd) Iextra.setImageResource(R.drawable.extrahd); 
	      			        else Iextra.setImageResource(R.drawable.extra);       			            
                          undo=new tundo(f,c,-1,1000,-1,-1,carext.valor,carext.palo,false,undo); }                     
  			  else undo=new tundo(f,c,selm,selc,-1,-1,-1,-1,false,undo);
            if (selm!=-1) {cartam[selm][selc].valor=-cartam[selm][selc].valor;setBackgroundEmpty(Icartasm[selm][selc]);}
            else if (selc==10) ncdes--; else if (selc==100) ncmon--; else carext=cartacero;
           cartam[f][c].valor=-cartam[f][c].valor;    
  
           // A pile source passes row -1, so only the tapped row can earn a bonus.
           sumapuntos(true, selm, f); 
           movs+=2;
           
           // Either card may be the apex, so both positions are tested.
           if ((ncmon==0 && ncdes==0) || pfpiramide) 
              if ((selm==0 && selc==0)||(f==0&&c==0)) ganpar(true, true);
             
           selm=-1;selc=-1;
           partida();
           
           psonido(R.raw.baza);
           
           dcarmes();dcardes();dcarmon();dncartas();
           if (ncmon==0) if (ncdes==0 || ppasarmonton==1 || (vuelta==3     && ppasarmonton!=-1))     
              {esfinal(false,true);}
            
           
       } else { showToast(getString(R.string.nosuman)+" "+pbaraja/4); psonido(R.raw.error); }
     } 
   }
 } 






 /**
  * Handles a tap on the stock. An empty stock turns the discard over if moves remain. When pmonton
  * is set, the stock top pairs with a selection, is removed alone when it equals the target, or is
  * selected. Otherwise, through the outer else of the pmonton test, the tap deals a card.
  */
 private void onClick1001(View v,int i) {
 
	  if (ncmon==0) 
          if (ncdes>0) {
		  	  if (!esfinal(false,true)) pasamonton();
		  
	  } else {psonido(R.raw.error);}
      else if (pmonton)   
        if (selm!=-1 && selc!=-1)          {
          // The pyramid card is negated, the stock top is dropped, and only the pyramid row can
          // earn a bonus.
          if (cartam[selm][selc].valor+carmon[ncmon-1].valor==pbaraja/4) { //Cartam=monton-Sumada con monton como si fuese descarte            
            undo=new tundo(selm,selc,-1,100,-1,-1,carmon[ncmon-1].valor,carmon[ncmon-1].palo,false,undo); 
            setBackgroundEmpty(Icartasm[selm][selc]);
            cartam[selm][selc].valor=-cartam[selm][selc].valor;
            ncmon--;
            sumapuntos(true, selm, -1);
            movs+=2;                        
            
            if ((ncmon==0 && ncdes==0) || pfpiramide) 
              if (selm==0 && selc==0) ganpar(true, true);
            selm=-1;selc=-1;
            partida();
             
            psonido(R.raw.baza);
            dcarmes();
            dcarmon();
            dncartas();
            if (ncmon==0) if (ncdes==0 || ppasarmonton==1 || (vuelta==3     && ppasarmonton!=-1))     
                {esfinal(false,true);}
                      
           
          } else {showToast(getString(R.string.nosuman)+" "+pbaraja/4);psonido(R.raw.error);}         
          
        } else if (selc==10) {
        	           	    
          // Stock top with discard top: both piles shrink and no row bonus is possible.
          if (cardes[ncdes-1].valor+carmon[ncmon-1].valor==pbaraja/4) {
        	undo=new tundo(-1,100,-1,10,cardes[ncdes-1].valor,cardes[ncdes-1].palo,carmon[ncmon-1].valor,carmon[ncmon-1].palo,false,undo); 
        	                
            ncdes--;ncmon--;
            sumapuntos(true, -1, -1);
            movs+=2;
            
            if ((ncmon==0 && ncdes==0) || pfpiramide) 
               if (selm==0 && selc==0) ganpar(true, true);
            selm=-1;selc=-1;
            partida();
            psonido(R.raw.baza);
            dcarmon();
            dcardes();
            dncartas();

            if (ncmon==0) if (ncdes==0 || ppasarmonton==1 || (vuelta==3     && ppasarmonton!=-1))     
            	 	  		{esfinal(false,true);}

              
         } else {showToast(getString(R.string.nosuman)+" "+pbaraja/4);psonido(R.raw.error);}
          
       } else if (selc==1000) {
    	   	  
       			         // Stock top with the extra card: the slot returns to cartacero and its
       			         // image is reset.
       			         if (Math.abs(carext.valor)+carmon[ncmon-1].valor==pbaraja/4) {
    	   	  				undo=new tundo(-1,100,-1,1000,carext.valor,carext.palo,carmon[ncmon-1].valor,carmon[ncmon-1].palo,false,undo);
    	   	  				
    	   	  				carext=cartacero;
    	   	  				ncmon--;
    	   	  				sumapuntos(true, -1, -1);
    	   	  				movs+=2;
    	   	  			   
    	   	  			    if ((ncmon==0 && ncdes==0) || pfpiramide) 
    	   	  			       if (selm==0 && selc==0) ganpar(true, true);
    	   	  			    selm=-1;selc=-1;
    	   	  			    partida();
    	   	         
    	   	  			    psonido(R.raw.baza);
    	   	  			    dcarmon();
    	   	  			    dncartas();
    	   	  			    setBackgroundEmpty(Iextra);
    	   	  			    if (cartashd) Iextra.setImageResource(R.drawable.extrahd); 
    			   	         else Iextra.setImageResource(R.drawable.extra);
    	   	  			    
    	   	  			     if (ncmon==0) if (ncdes==0 || ppasarmonton==1 || (vuelta==3     && ppasarmonton!=-1))     
    	   	  			          							{esfinal(false,true);}

    	   	  			    

    	   	  } else {showToast(getString(R.string.nosuman)+" "+pbaraja/4);psonido(R.raw.error);}
          
     } else if (selc==100) {psonido(R.raw.comb); selc=-1;setBackgroundEmpty(Imontonsup);}  
     else if (carmon[ncmon-1].valor==pbaraja/4) {//7.Rey-Sumada con monton
         // A stock top equal to the target is removed alone for one move.
         undo=new tundo(-1,100,-1,-1,-1,-1,carmon[ncmon-1].valor,carmon[ncmon-1].palo,false,undo);
         ncmon--;
         movs++;
         sumapuntos(true, -1, -1);
             
         partida();
         psonido(R.raw.baza);
         dcarmon();
         dncartas();
         if (ncmon==0) if (ncdes==0 || ppasarmonton==1 || (vuelta==3    && ppasarmonton!=-1))
             					{esfinal(false,true);}
         
     }  else {//8.Monton,fijado 
         // Otherwise the stock top becomes the selection, shown in blue.
         selc=100;
         setBackgroundColor(Imontonsup,Color.BLUE);
         psonido(R.raw.comb);
     }
      else      pasamonton();
    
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
        // The discard view is hidden when empty, so ncdes is at least 1 when a tap reaches this
        // handler.
        if (selm != -1 && selc != -1) {
            if (cartam[selm][selc].valor + cardes[ncdes - 1].valor == pbaraja / 4) {
                setBackgroundEmpty(Icartasm[selm][selc]);
                cartam[selm][selc].valor = -cartam[selm][selc].valor;
                undo = new tundo(selm, selc, -1, 10, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, -1, -1, false, undo);
                ncdes--;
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
                dcardes();
                if ((ncmon == 0) && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            } else {
                showToast(getString(R.string.nosuman) + " " + pbaraja / 4);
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
            // Stock top with discard top: the entry records both cards so deshacer can put each
            // back.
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
                showToast(getString(R.string.nosuman) + " " + pbaraja / 4);
                psonido(R.raw.error);
            }
        } else if (selc == 1000) { // Pulsar carta extra
            // Discard top with the extra card; the extra card is recorded in mvalor/mpalo.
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
                setBackgroundEmpty(Iextra);
                dcardes();
                if (cartashd) Iextra.setImageResource(R.drawable.extrahd);
                 else Iextra.setImageResource(R.drawable.extra);
                if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            } else {
                showToast(getString(R.string.nosuman) + " " + pbaraja / 4);
                psonido(R.raw.error);
            }
        } else if (cardes[ncdes - 1].valor == pbaraja / 4) {
            // A discard top equal to the target is removed alone for one move.
            undo = new tundo(-1, 10, -1, -1, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, -1, -1, false, undo);
            ncdes--;
            movs++;
            sumapuntos(true, -1, -1);
            partida();
            psonido(R.raw.baza);
            dcardes();
            if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
        } else {
            // Otherwise the discard top becomes the selection.
            selc = 10;
            setBackgroundColor(Idescusup, Color.BLUE);
            psonido(R.raw.comb);
        }
    }
    
    private void onClick1003(View view, int maxm) {
        //--- Carta extra sobre el tapete ----------------------------------------------------
        if (carext != cartacero) {
            // The slot is occupied: the extra card pairs with the selected pyramid card, discard
            // top or stock top, or becomes the selection itself.
            if (selm != -1 && selc != -1) {
                // The extra card's value may be negative when it came from the pyramid, hence
                // Math.abs.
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
                    showToast(getString(R.string.nosuman) + " " + pbaraja / 4);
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
                    showToast(getString(R.string.nosuman) + " " + pbaraja / 4);
                    psonido(R.raw.error);
                }
            } else if (selc == 100) {// Pulsar montón  
                if (carmon[ncmon - 1].valor + Math.abs(carext.valor) == pbaraja / 4) {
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
                    showToast(getString(R.string.nosuman) + " " + pbaraja / 4);
                    psonido(R.raw.error);
                }
            } else {
                selc = 1000;
                setBackgroundColor(Iextra, Color.BLUE);
                psonido(R.raw.comb);
            }
        } else {
        //--- Poner carta en el hueco extra  -------------------------------------------------
            if (selm != -1 && selc != -1) {
                setBackgroundEmpty(Icartasm[selm][selc]);
                cartam[selm][selc].valor = -cartam[selm][selc].valor;
                // The pyramid card is negated before it is recorded, so the entry and carext hold
                // the negative value; the slot image uses Math.abs.
                undo = new tundo(selm, selc, -1, 1000, cartam[selm][selc].valor, cartam[selm][selc].palo, -1, -1, true, undo);
                carext = cartam[selm][selc];
                // Placing a card earns no 5 points, only a row bonus if that cell was the row's
                // last card.
                sumapuntos(false, selm, -1);
                movs++;
                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0) ganpar(true, true);
                selm = -1;
                selc = -1;
                partida();
                psonido(R.raw.echar);
                dcarmes();
                Iextra.setImageBitmap(numeros(carext.palo, Math.abs(carext.valor)));
                if (ncmon == 0 && ((ncdes == 0) || (ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1)))) esfinal(false, true);
            } else if (selc == 10) { // Pulsar descarte arriba
                // The discard top moves into the slot; the entry has pasamonton set, so deshacer
                // treats it as one move.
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
                // The stock top moves into the slot and is recorded in mvalor/mpalo, where
                // deshacer restores stock cards from.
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
        // Every tap first clears the hints. Stock taps are handled only while the stock has cards
        // or another pass is allowed. Nothing reacts during a demo or while a deal is settling.
        int maxm;

        if (!demostracion && !pnuevo) {
            if (ptipo >= 1) maxm=nmonts - 2;
             else maxm=nmonts - 1;
            borrarec();
            if (view.getId() < 1000)   onClick1000(view, maxm);
            else if (view.getId() == 1001) { if (ncmon > 0) onClick1001(view, maxm);
                                             else if (ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1)) onClick1001(view, maxm); }
            if (view.getId() == 1002)  onClick1002(view, maxm);
            else if (view.getId() == 1003)  onClick1003(view, maxm);
        }
    }

    /**
     * One demonstration step a second: the hint's move is played through the same code a tap runs.
     * With only the stock marked it deals, or turns the stock while passes remain. When nothing
     * moves, no move is left and ganpar ends the demonstration.
     */
    private void JugDemo() {
        // Each step reposts itself one second later; onPause drops a pending step through
        // HandlerI.
        HandlerI.postDelayed(new Runnable() {
            public void run() {
                // Stops the loop once the activity is leaving.
                if (salir || isFinishing()) return;
                int maxm = (ptipo >= 1) ? nmonts - 2 : nmonts - 1;
                // The move count before the step shows whether the step changed anything.
                int antes = movs;
                recomienda();
                int m1 = recm1, c1 = recc1, m2 = recm2, c2 = recc2;
                borrarec();
                // A bare deal hint deals when the stock has cards, or turns the discard over when
                // a pass is allowed and esfinal, run without a dialog, finds moves.
                if (m1 == -1 && c1 == 100 && c2 == -1 && (ncmon == 0 || carmon[ncmon - 1].valor != pbaraja / 4)) {
                    if (ncmon > 0 || (ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1) && !esfinal(true, false)))
                        pasamonton();
                } else {
                    juegaDemo(m1, c1, maxm);
                    if (c2 != -1) juegaDemo(m2, c2, maxm);
                }
                // A step that played nothing ends the demo without counting it.
                if (movs == antes) ganpar(false, false);
                else JugDemo();
            }
        }, 1000);
    }

    // Taps the marked card: a pyramid cell, the discard top (10), the stock (100) or the extra slot.
    private void juegaDemo(int m, int c, int maxm) {
        if (m != -1) onClick1000(Icartasm[m][c], maxm);
        else if (c == 10) onClick1002(Idescusup, maxm);
        else if (c == 100) onClick1001(Imontonsup, maxm);
        else onClick1003(Iextra, maxm);
    }

    protected void almacena(int i) {}

    public void dcarf(boolean z) {}

    public void mostrarmarc() {}

    public void puntos() {}


}
