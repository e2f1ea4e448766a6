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
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    public class tcarta {
        int valor;
        int palo;

        public tcarta(int pvalor, int ppalo) {
            this.valor = pvalor;
            this.palo = ppalo;
        }

        public String getbitmapname() {
            return getbitmapname2(palo, valor);
        }
    }

    int ptipo;
    int pbaraja=48;//tamaño de la baraja
    int nmonts=8;//numero de montones en la piramide clasico
    static final int maxpunts=40;

    int ctapete=0,cdorso=0,cmarcador=0;

    Bitmap[][] bcarta=new Bitmap[pbaraja / 4][4];
    Bitmap rback,desBmp,monBmp;
    Canvas desCan,monCan;

    tcarta[] carta=new tcarta[pbaraja];
    tcarta[] cardes=new tcarta[pbaraja-27];
    tcarta[] carmon=new tcarta[pbaraja-27];
    tcarta[][] cartam=new tcarta[nmonts][nmonts];
    ImageView[][] Icartasm=new ImageView[nmonts][nmonts];
    ImageView Idescu,Idescusup,Imonton,Imontonsup,Iextra;
    int altoc,anchoc,cpad=15,tiempo,TSize;
    double oalto,oancho;
    boolean oland;

    int selm,selc,vuelta,movs,ncar;
    int ncmon,ncdes,sepm;
    String name="",msgonline="";
    boolean sonido=true,mostmp=true,mosmov=true,mospto=true,cargar=true,salir=false;
    boolean demostracion=false;
    boolean finmano=false,pundo=true;
    int mosncartas=1;
    boolean numgrandes=true,cartashd=false,nofiligrana=false;
    final double oaltold=110,oanchold=80;
    final double oaltohd=351,oanchohd=229;
    final int sepmhd=6,sepmld=2;

    int scomb,serror,sechar,sbaza,spasar;

    Timer timer;
    TimerTask myTimerTask;
    Handler HandlerI;

    boolean soundLoaded;
    MediaPlayer mp;
    SoundPool soundPool;

    AlertDialog alertDialog=null;
    private Toast toast;

    tundo undo;
    boolean pextra,pmonton,pcubierta;
    int recm1,recc1, recm2,recc2,ppasarmonton;
    boolean pfpiramide;
    int puntos;

    tcarta carext;
    tcarta cartacero=new tcarta(0,0);
    boolean pnuevo=false;
    long antt=0;
    boolean ordenadas =false;
    int antid=-1,IntTcarta=0;
    Menu omenu=null;
    int[] pfila={500,250,150,100,75,50,25,0};
    static boolean anunciof;
    static int anuncioi;

    /**
     * Undo entry holding both selected positions, the two cards involved, and whether a stock pass
     * happened. ant links to the previous entry, forming a stack.
     */
    public class tundo {
        int selm1, selc1, selm2, selc2, dvalor, dpalo, mvalor, mpalo;
        boolean pasamonton;
        tundo ant;

        public tundo(int pselm1, int pselc1, int pselm2, int pselc2, int pdvalor, int pdpalo, int pmvalor, int pmpalo, boolean pppasamonton, tundo pant) {
            selm1 = pselm1;
            selm2 = pselm2;
            selc1 = pselc1;
            selc2 = pselc2;
            dvalor = pdvalor;
            dpalo = pdpalo;
            mvalor = pmvalor;
            mpalo = pmpalo;
            pasamonton = pppasamonton;
            ant = pant;
        }

    }



    public String getbitmapname2(int palo,int valor) {
        String s;

        // Any palo other than 1..3 falls through to "bas".
        if(palo==1)s="oro";
        else if(palo==2)s=  "cop";
        else if(palo==3)s=  "esp";
        else s=  "bas";
        // In a 40-card deck the values above 7 skip two numbers, so the drawable names run
        // ...7,10,11,12. Example: valor 8 maps to "oro10".
        if((valor>7)&&(pbaraja==40))valor+=2;

        if (cartashd) return s + Integer.toString(valor) + "hd";
        return s + Integer.toString(valor);

    }

    public Bitmap numeros(int palo,int valor) {
        // Lazy per-card cache indexed by valor-1 and palo-1, so valor must be 1..pbaraja/4 and
        // palo 1..4. Bitmaps are built at the current anchoc, altoc and cartashd, so changing any
        // of these leaves stale entries until the array is cleared.
        if(bcarta[valor-1][palo-1]==null)bcarta[valor-1][palo-1]=cnumeros(palo,valor);
        return bcarta[valor-1][palo-1];
    }

    public Bitmap cnumeros(int palo,int valor) {

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().
                getIdentifier(getbitmapname2(palo,valor), "drawable", getPackageName()));


        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();

        // Scales the source art from its reference size oancho x oalto to the on-screen card size
        // anchoc x altoc.
        matrix.postScale((float)(anchoc/oancho), (float)(altoc/ oalto));
        Bitmap tempb = Bitmap.createBitmap(anchoc, altoc, bitmap.getConfig());
        Canvas canvas = new Canvas(tempb);
        canvas.drawBitmap(bitmap, matrix, paint);

        if((cartashd)&&(numgrandes)) {

            // Printed numbers follow the same 40-card skip as the drawable names, so 8 is printed
            // as 10.
            if((valor>=8)&&(pbaraja==40))valor+=2;

            int dx0=5,dx2=10;
            // Two-digit numbers need the suit mark shifted right and the text started further
            // left.
            if(valor>=10){
                dx0=14;
                dx2=7;
            }

            Bitmap spalo22;
            if(valor<10)spalo22=BitmapFactory.decodeResource(getResources(), R.drawable.b);
            else if(valor==11)spalo22=BitmapFactory.decodeResource(getResources(), R.drawable.b2);
            else spalo22=BitmapFactory.decodeResource(getResources(), R.drawable.b3);
            //el tres de arriba lleva su propio dibujo
            Bitmap spalo2s=spalo22;
            if(valor==3){
                if(palo==4)spalo2s=BitmapFactory.decodeResource(getResources(), R.drawable.b3b);
                else spalo2s=BitmapFactory.decodeResource(getResources(), R.drawable.b3o);
            }

            // The corner art is scaled with the same matrix as the card so the offsets below stay
            // proportional.
            Bitmap spalo2=Bitmap.createBitmap(spalo2s,0,0,spalo2s.getWidth(),spalo2s.getHeight(),matrix,true);
            Bitmap spalo22r=Bitmap.createBitmap(spalo22,0,0,spalo22.getWidth(),spalo22.getHeight(),matrix,true);

            Paint mTPaint = new Paint();
            mTPaint.setStyle(Paint.Style.FILL);
            mTPaint.setColor(Color.BLACK);
            mTPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            mTPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
            mTPaint.setAntiAlias(true);

            final float factor = (float) (altoc/ oalto)*37;
            mTPaint.setTextSize(factor);

            canvas.drawBitmap(spalo2, (float)(anchoc/oancho)*dx0, (float)(altoc/ oalto)*10, null);
            canvas.drawText(""+valor,(float)(anchoc/oancho)*dx2, (float)(altoc/oalto)*40, mTPaint);

            // Rotating 180 degrees about the centre lets the same offsets draw the mirrored bottom
            // corner. The top 3 uses its own art; the bottom corner always uses the plain mark.
            canvas.rotate(180,anchoc/2,altoc/2);

            canvas.drawBitmap(spalo22r, (float)(anchoc/oancho)*dx0, (float)(altoc/ oalto)*10, null);
            canvas.drawText(""+valor,(float)(anchoc/oancho)*dx2, (float)(altoc/oalto)*40, mTPaint);
        }


        return tempb;
    }





    public void showToast(final String message) {
        // Cancel the previous toast so rapid messages replace each other instead of queuing.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }



    /**
     * Shuffles by dealing each card, in value-then-suit order, into a random free slot. It needs
     * every carta element to exist already, because it resets valor and palo in place.
     */
    public void barajar() {

        int g,v,p,l,j,indi;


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
                for(l=0;l<pbaraja;l++){
                    if(carta[l].valor==0){
                        j++;
                        // Once slot l is filled its valor is nonzero, so j stops counting and this
                        // match happens only once per card.
                        if(j==indi){
                            carta[l].valor=v;
                            carta[l].palo=p;
                        }
                    }
                }
            }
        }

        g=0; //distribucion en el montón
        for(v=0;v<nmonts;v++){
            // Row v normally holds v+1 cards. When ptipo>=1 the last row is one card short.
            // Classic: 1+2+...+8 = 36 cards, leaving 12 of 48 for carmon. Otherwise 1..7 plus 7 =
            // 35, leaving 13.
            if((ptipo>=1)&&(v==nmonts-1))p=nmonts-2;
            else p=v;
            for(j=0;j<=p;j++){
                cartam[v][j]=carta[g];

                g++;//pasar a la siguiente
            }
        }
        //distribucion en el monton
        ncmon=0;
        // Every card not placed in the pyramid goes to the stock in deal order. carmon holds
        // pbaraja-27 entries, so the pyramid must take at least 27 cards.
        for(j=g;j<pbaraja;j++){
            carmon[ncmon]=carta[j];
            ncmon++;
        }

        dncartas();
        return;
    }

    public void dncartas(){
        // mosncartas 0 always shows the stock count; 1 shows it only for the last 5 cards; any
        // other value hides it. An empty stock always hides it.
        if((ncmon>0)&&(mosncartas==0||(mosncartas==1&&ncmon<=5))){
            ((TextView)(findViewById(R.id.TV_NCartas))).setText(Integer.toString(ncmon));
            // Yellow marks the final pass through the stock, green any earlier one.
            if(ppasarmonton==1 || ((vuelta==3)&&ppasarmonton!=-1))((TextView)(findViewById(R.id.TV_NCartas))).setBackgroundColor(Color.YELLOW);
            else ((TextView)(findViewById(R.id.TV_NCartas))).setBackgroundColor(Color.GREEN);

            findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
        }
        else findViewById(R.id.TV_NCartas).setVisibility(View.GONE);

    }

    public int getStatusBarHeight(){
        // Requires the launching intent to carry extras; a missing bundle throws here.
        return getIntent().getExtras().getInt("StatusBar",0) ;

    }
    public int Height(){
        final DisplayMetrics metrics=new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DisplayMetrics mreal=new DisplayMetrics();    //la que necesito
        getWindowManager().getDefaultDisplay().getRealMetrics(mreal);

        // iguales is true unless the real display is taller than wide.
        boolean iguales=(mreal.heightPixels>mreal.widthPixels&&mreal.heightPixels!=0)?false:true;
        int lim=0;

        if(iguales){
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            lim = size.y;
            int width=size.x;
            // When the app metrics and the real metrics disagree on orientation, width and height
            // are swapped, so the other axis holds the height.
            if ((metrics.widthPixels>metrics.heightPixels&&mreal.widthPixels<mreal.heightPixels)||(metrics.widthPixels<metrics.heightPixels&&mreal.widthPixels>mreal.heightPixels))lim=width;
        }
        // If no size was obtained, fall back to the dimensions passed in the intent, defaulting to
        // the current metrics.
        if(lim==0){
            final Bundle extras=getIntent().getExtras();
            int h=extras.getInt("Height",metrics.heightPixels);
            int w=extras.getInt("Width",metrics.widthPixels);

            if(metrics.heightPixels>metrics.widthPixels)lim=Math.max(h,w); //vertical
            else lim=Math.min(h,w);  //horizontal

            if((lim!=h)&&(metrics.widthPixels-h>0))lim=lim-(metrics.widthPixels-h);
        }
        return lim;
    }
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
     * The discard pile is drawn as one card image per three cards, excluding the top card, which
     * lives in its own view. Offsets run leftwards from round((pbaraja-27)/3) = 7 steps of sepm
     * scaled pixels.
     */
    public void dcardes(){
        desCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(ncdes>1){
            final Bitmap cardesb=numeros(cardes[ncdes-2].palo,cardes[ncdes-2].valor);

            for(int p=0;p<ncdes-1;p++){

                int ppik=(int)Math.round(p/3d);
                    if (p % 3 == 0) {

                        desCan.drawBitmap(cardesb, (int) (Math.round((pbaraja - 27) / 3d) * (Math.round(sepm * anchoc / oancho)) - ppik * (Math.round(sepm * anchoc / oancho)) - 0 * (Math.round(anchoc * 0.16))), 0, null);
                    }
            }
            Idescu.invalidate();
        }

        //superior
        if(ncdes>0){
            int cp1=0,cp2=0,cp3=0;

            if(!oland){
                cp1=2*cpad;
                cp2=Imonton.getLayoutParams().width+3*cpad;
                cp3=montony();
            }else{
                cp2=Imonton.getLayoutParams().width;
                cp2=cp2+3*cpad;
            }
            RelativeLayout.LayoutParams imagentParams=(RelativeLayout.LayoutParams)Idescusup.getLayoutParams();
            // Places the top card where the stacked pile ends. In portrait it sits right of the
            // stock and at the stock's vertical offset.
            imagentParams.setMargins(cp1+(int)(cp2+
                                            Math.round((pbaraja-27)/3d)*Math.round(sepm*anchoc/oancho)
                                            -Math.round((ncdes-1)/3d)*Math.round(sepm*anchoc/oancho)
                                     ),
                    cp3+cpad,0,0);
            Idescusup.setImageBitmap(numeros(cardes[ncdes-1].palo,cardes[ncdes-1].valor));
            Idescusup.setLayoutParams(imagentParams);

            Idescusup.setPadding(cpad,cpad,cpad,cpad);


            // selm -1 with selc 10 refers to the top discard card. Blue means selected, while cyan
            // and magenta mark the two highlighted cards.
            if((selm==-1)&&(selc==10))setBackgroundColor(Idescusup,Color.BLUE);
            else if ((recm1==-1)&&(recc1==10))setBackgroundColor(Idescusup,Color.CYAN);
            else if ((recm2==-1)&&(recc2==10))setBackgroundColor(Idescusup,Color.MAGENTA);
            else  setBackgroundEmpty(Idescusup);

            Idescusup.setVisibility(View.VISIBLE);
        }
        else Idescusup.setVisibility(View.GONE);
    }

    public void dcarmon(){

        Bitmap gridBitmap;
        monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // An empty stock shows the end-of-stock image, scaled to card size.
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

        // Draws round(ncmon/3) stacked images. Example: 12 cards draw 4, and 1 card draws none,
        // leaving only the top view.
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

        if(ncmon==0){
            // When passes remain, the end image is shown at the pile's right edge. On the last
            // pass the stock and its button are hidden entirely.
            if(ppasarmonton!=1 && !((vuelta==3)&&ppasarmonton!=-1))monCan.drawBitmap(gridBitmap, (int) (Math.round((pbaraja-27)/3d)*(Math.round(sepm*anchoc/oancho))), 0, null);
            else{
                Imontonsup.setVisibility(View.GONE);
                Imonton.setVisibility(View.GONE);
                findViewById(R.id.buttonMonton).setVisibility(View.GONE);
            }
        }

    }

    /**
     * The view's background must be a GradientDrawable, otherwise the cast throws.
     */
    public void setBackgroundEmpty(ImageView image){
        GradientDrawable bg = (GradientDrawable) image.getBackground();
        bg.setColor(Color.TRANSPARENT);
    }
    public void setBackgroundColor(ImageView image,int color){
        GradientDrawable bg = (GradientDrawable) image.getBackground();
        bg.setColor(color);
    }


}
