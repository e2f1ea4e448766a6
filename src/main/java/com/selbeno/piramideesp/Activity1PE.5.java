package com.selbeno.piramideesp;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    static int anuncioi=0;
    static boolean anunciof=false;
    Handler HandlerI;

    tundo undo;
    Bitmap[][] bcarta;
    Bitmap rback,desBmp,monBmp;
    Canvas desCan,monCan;
    ImageView Idescu,Idescusup,Imonton,Imontonsup,Iextra;
    ImageView[][] Icartasm;
    SoundPool soundPool;
    int sbaza,scomb,sechar,serror,spasar,sepm;

    boolean soundLoaded;
    int nmonts=8;
    int pbaraja=48;
    int ctapete=0,cdorso=0,cmarcador=0,cpad;
    boolean nofiligrana=false;
    int vuelta,ncdes,ncmon, ptipo,ppasarmonton;
    boolean mostmp,mosmov,mospto,cargar,salir,demostracion,pundo,cartashd,pextra;
    double oalto,oancho;
    int anchoc,altoc,TSize;
    int IntTcarta;
    boolean oland;
    tcarta[] carta;
    public class tcarta{
        int valor,palo;

        public tcarta(int pvalor,int ppalo) {
            valor=pvalor;
            palo=ppalo;
        }
        public String getbitmapname(){
            return getbitmapname2(palo,valor);
        }
    }
    tcarta cartacero;
    tcarta carext;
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

        soundPool=new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build();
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
        SharedPreferences settings = getSharedPreferences("PiramideEsp", 0);
        Bundle b=getIntent().getExtras();

        int rootpbaraja;
        String Stcarta,CartasHD;
        if(savedInstanceState!=null){
            anuncioi=savedInstanceState.getInt("anuncioi",0);
            anunciof=savedInstanceState.getBoolean("anunciof",false);
        }
        else {
            // b is read without a null check, so this activity must be started with extras.
            anuncioi = b.getInt("Anuncioi", 0);
            anunciof=b.getBoolean("Anunciof",false);
        }
        Depuracion("mllad1:"+anuncioi+" "+anunciof,false);
        // The interstitial is only shown on a fresh start with no ad shown yet; anuncioi becomes 2
        // once one is shown, or 1 when none was available so the black cover is removed at once.
        if(anuncioi==0 && !anunciof) {
            if (interstitial != null) {
                interstitial.show(this);
                anuncioi=2;
            }
            // The second interstitial is only tried when the first one was not available.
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
            if(savedInstanceState!=null){
                // After a restore, if the black cover was visible it is hidden after half a second
                // instead of at once.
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
        if(CartasHD.equals("HD") || (CartasHD.equals("Auto") && Height()>480)) {
            cartashd=true;
            oalto = 351;
            oancho = 229;
            sepm=6;
        }
        else
        {
            oalto = 110;
            oancho = 80;
            sepm=2;
        }
        boolean cargarpartida = b.getBoolean("Cargar", false);
        demostracion = b.getBoolean("Demo", false);
        // A non-zero Rootncartas means the layout comes from the Root settings and nuevo is
        // skipped; otherwise a saved game or the chosen options decide type, deck size and extra
        // pile.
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
        // ptipo 0 and 1 use seven piles; every other type keeps the default of eight.
        if(ptipo<=1)
            nmonts=7;
        double factor;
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
        // ptipo 1 and up reserve the last pile for something other than the pyramid, so the
        // pyramid has one row fewer and the widest row holds 6 or 7 cards.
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
        if(Stcarta.equals("Auto") || Stcarta.equals("Original")) {
            IntTcarta=0;
            if(cartashd)
                altoc = (int) ((Width() / ((ncartas2 * 1.108))/oancho*oalto) );
            else
                altoc = (int) ((Width() / ((ncartas2 * 1.138))/oancho*oalto) );
        }
        else {
            IntTcarta=Integer.parseInt(Stcarta);
            if(cartashd)
                altoc = (int) ((Width() / ((ncartas2 * 1.062) )*IntTcarta/100/oancho*oalto ));
            else
                altoc = (int) ((Width() / ((ncartas2 * 1.079) )*IntTcarta/100/oancho*oalto ));
        }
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
                // The divisor counts card heights stacked down the pyramid plus padding between
                // rows plus the extra rows for the stock and discard, f, so the result is three
                // times the height of one card.
                ab=(int) ((Height() - getStatusBarHeight()) * factor * 3 / (ncartas + k * 2 * (ncartas - 1) + f - 1)); //Alto disponible divido 3
            }
            else{
                ab=(int) ((Height() - getStatusBarHeight()) * factor * 3 / (ncartas + k * 3 * (ncartas - 1) + f - 1)); //Alto disponible divido 3
            }
            anchoc=(int) (ab / oalto * oancho);
            cpad = (int)(ab*k);
            // Width of the stock or discard strip: one card plus one step per three cards over 27,
            // each step scaled from sepm original pixels to the current card width. With pbaraja
            // 48 the extra is round(21/3)=7 steps; with 40 it is round(13/3.)=4 steps.
            long da = anchoc+Math.round((pbaraja-27)/3.)*Math.round(sepm * anchoc/oancho);
            long ca = (int)(da + cpad*2);
            long ba= (int)(ca*2+cpad*3);
            // If two strips plus padding take more than half of what remains after three card
            // slots, the width is recomputed from the screen width and the card height follows
            // from it, so the top row never runs off the screen.
            if (ba> (Width()-(anchoc +cpad*2)*3)/2){

                ba=Width()-Math.round((pbaraja-27)/3.)*4*Math.round(sepm *  anchoc/oancho);
                anchoc=(int) (ba /(7+k*20*oalto/oancho))  ;
                ab= (int) (anchoc / oancho * oalto); //alto para las cartas de monton y descarte

            }
            // In landscape the card height is capped by both the width-based and the height-based
            // estimate; the smaller one wins.
            altoc= Math.min(altoc, ab);
        }
        // Original mode never draws cards larger than their source bitmap.
        if(Stcarta.equals("Original") && altoc>oalto)
            altoc=(int) oalto;
        // From here on anchoc is always derived from altoc; any earlier width value from the
        // landscape branch is discarded.
        anchoc=(int) (altoc / oalto * oancho); //ancho para las cartas de monton y descarte
        if(cartashd)
            cpad=(int)(altoc*.035);
        else
            cpad=(int)(altoc*.050);
        // Height is recomputed from the truncated width so that both dimensions keep the
        // oalto:oancho ratio after integer rounding.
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
        double unidad =(Height()-getStatusBarHeight())*.0021;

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
        if(!nofiligrana) {

            if(settings.getString("CartasHD","Auto").equals("LD")) {
                rback = overlay(BitmapFactory.decodeResource(getResources(), dorso),BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
            }
            else {
                if (!cartashd)
                    rback = overlay(BitmapFactory.decodeResource(getResources(), dorso),BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
                else
                {
                    // The HD back overlay is chosen by final card height, so the picture on the
                    // back matches the drawn size.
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
            // Without the overlay, the back is scaled directly to the final card size with bitmap
            // filtering.
            Bdorso=BitmapFactory.decodeResource(getResources(), dorso);
                Matrix matrix1 = new Matrix();
                matrix1.postScale((float)((double) anchoc * 1.0d / Bdorso.getWidth()), (float)((double) altoc * 1.0d / Bdorso.getHeight()));
                Paint paint=new Paint();
                paint.setFlags(Paint.FILTER_BITMAP_FLAG); //antialiasing
                rback = Bitmap.createBitmap(anchoc, altoc, Bdorso.getConfig());
                Canvas canvas1 = new Canvas(rback);
                canvas1.drawBitmap(Bdorso, matrix1, paint);

        }
        // The cache holds 12 values by 4 suits; emptying it forces card bitmaps to be rebuilt at
        // the new size.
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
        registerForContextMenu(mainLayout);
        ((TextView) findViewById(R.id.buttonUndo)).setTextSize(0,(int)(TSize*.7));
        ((Button) findViewById(R.id.buttonUndo)).getLayoutParams().height=(int)(TSize*1.5);
        ((Button) findViewById(R.id.buttonUndo)).getLayoutParams().width=(TSize*5);
        ((TextView) findViewById(R.id.textPuntos)).setTextSize(0,(int)(TSize*.6));
        ((TextView) findViewById(R.id.textMovimientos)).setTextSize(0,(int)(TSize*.6));
        ((TextView) findViewById(R.id.textTiempo)).setTextSize(0,(int)(TSize*.6));
        ((TextView) findViewById(R.id.TV_NCartas)).setTextSize(0,(int)(TSize*.55));
        ((TextView) findViewById(R.id.buttonMonton)).setTextSize(0,(int)(TSize*1.2));
        ((Button) findViewById(R.id.buttonMonton)).getLayoutParams().height=TSize*2;
        ((Button) findViewById(R.id.buttonMonton)).getLayoutParams().width=(int)(TSize*2.5);
        findViewById(R.id.imenu).setVisibility(View.VISIBLE);


        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        undo=null;
        // Only the first pbaraja slots are filled, so carta must be at least that long.
        for (int i=0;i<pbaraja;i++)
            carta[i]=new tcarta(0,0);

        mainLayout.addView(Imonton=new ImageView(this));//Crear monton
        // Uses the same strip width formula as in the landscape check, so the drawn stock matches
        // the space that was reserved for it.
        Imonton.getLayoutParams().width= (int)(anchoc + (Math.round((pbaraja - 27) / 3.) * Math.round(sepm * anchoc / oancho)+cpad*2) );
        Imonton.getLayoutParams().height=altoc+cpad*2;
        RelativeLayout.LayoutParams marginParams;
        marginParams=(RelativeLayout.LayoutParams) Imonton.getLayoutParams();
        int x0;
        x0=0;
        // xd places the discard to the right of the stock with three paddings between; in portrait
        // both start two paddings in.
        int x=x0+( oland ? 0 : cpad*2),xd = x + Imonton.getLayoutParams().width+cpad*3;
        int y=0;
        y = (int) (y
                + (!oland ? montony() : 0));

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
        // The upper stock card shares id 1001 with the stock strip, so both clicks go to the same
        // branch in onClick.
        Imontonsup.setId(1001);
        Imontonsup.setPadding(cpad,cpad, cpad, cpad);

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

        // Bitmaps are sized to the view minus its padding, so cards drawn on them are not scaled.
        desBmp = Bitmap.createBitmap((int)Idescu.getLayoutParams().width-cpad*2, (int)altoc, conf);
        desCan = new Canvas(desBmp);
        Idescu.setImageBitmap(desBmp);

        monBmp = Bitmap.createBitmap((int)Imonton.getLayoutParams().width-cpad*2, (int)altoc, conf);
        monCan = new Canvas(monBmp);
        Imonton.setImageBitmap(monBmp);
        // i counts the visible score texts; each one moves the next text, the undo button and the
        // extra pile further along.
        int i=0;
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
        marginParams = (RelativeLayout.LayoutParams) findViewById(R.id.buttonUndo).getLayoutParams();
        if (oland)
            marginParams.setMargins(0, 0, (int) (Width() * .2-TSize*5), (int) (Height() - getStatusBarHeight() - TSize*.75 * (i + 1)-TSize*1.5-cpad*2.5));
        else
            marginParams.setMargins(0, 0, (int) (TSize*2.4), (int) (8.7 * unidad));
        if(!pundo){
            findViewById(R.id.buttonUndo).setVisibility(View.GONE);
        }

        int monto;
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
        carext=cartacero;
        marginParams = (RelativeLayout.LayoutParams) findViewById(R.id.TV_NCartas).getLayoutParams();

        monto =x+Imonton.getLayoutParams().width+cpad;
        // The card count is placed at the right end of the stock, but never so far left that it
        // overlaps the stock button.
        monto=Math.max((int) (monto-TSize*.66),(int) (x+(Imonton.getLayoutParams().width-TSize*2.5)/2+cpad*3+TSize*2.5));
        marginParams.setMargins(monto,y+altoc+cpad*4, 0, 0);
        findViewById(R.id.TV_NCartas).setPadding((int)(altoc*.025),(int)(altoc*.008),(int)(altoc*.025),(int)(altoc*.008));

        // Row i of the pyramid holds i+1 cards; for ptipo 1 and up the last row holds nmonts-1
        // cards instead.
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
                // The id encodes the position as row*100+column, so ids stay unique while rows
                // have fewer than 100 cards and never collide with 1001 to 1003.
                Icartasm[i][j].setId(i*100+j);
            }
        }

        if(rootpbaraja == 0) {
            nuevo(cargarpartida);
            if (cargarpartida) {
                carga("");
                // The saved card count is reset after loading so the same saved game is not loaded
                // again.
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
        findViewById(R.id.buttonMonton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stock can be used while it has cards, or when it is empty and a further pass
                // is allowed: ppasarmonton -1 means unlimited, 1 means none, and other values stop
                // at the third pass.
                if(ncmon>0 || (ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1))){
                    borrarec();
                    if(ncmon==0){
                        if(ncdes> 0){
                            // Moving the discard back into the stock is skipped when esfinal
                            // reports the game is over.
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

}
