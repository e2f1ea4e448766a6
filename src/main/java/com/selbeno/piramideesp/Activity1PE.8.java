package com.selbeno.piramideesp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.Timer;
import java.util.TimerTask;

public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener,View.OnClickListener
	
{    
	
	int nmonts=8,pbaraja=48;
	ImageView Idescusup,Iextra,Imontonsup,Imonton;       

    
    int ncdes,ncmon,puntos,ppasarmonton,movs,selm,selc,vuelta;
    boolean pcubierta,pfpiramide,pextra,pmonton;

    int ptipo;

    tcarta cardes[], carmon[];
  							
	tcarta cartam[][];
	ImageView Icartasm[][];
    tcarta carext;

    tundo undo; 
    boolean cargar,salir,demostracion,pundo,cartashd;  
    tcarta cartacero; 
    static boolean anunciof;
    static int anuncioi;
    
    AlertDialog alertDialog;
    
    MediaPlayer mp;
    boolean pnuevo;
    Menu omenu;
	Handler HandlerI;
	int pfila[];
    Timer timer;
    TimerTask myTimerTask;
	
	 public class tcarta {
		  int valor;
		  int palo;
		  public tcarta(int valor,int palo) {
		    this.valor=valor;
		    this.palo=palo;
		  }
		  public String getbitmapname() {
		    return getbitmapname2(palo,valor);
		  }
	 }

	 public class tundo {
		  int selm1,selc1;
		  int selm2,selc2;
		  int dvalor,dpalo;
		  int mvalor,mpalo;
		  boolean pasamonton;
		  tundo ant;
		  public tundo(int selm1,int selc1,int selm2,int selc2,int dvalor,int dpalo,int mvalor,int mpalo,boolean pasamonton,tundo ant) {
		    this.selm1=selm1;this.selm2=selm2;
		    this.selc1=selc1;this.selc2=selc2;
		    this.dvalor=dvalor;this.dpalo=dpalo;
		    this.mvalor=mvalor;this.mpalo=mpalo;
		    this.pasamonton=pasamonton;this.ant=ant;
		   
		  }
	 }

	 // Advances the game clock once per second on the UI thread
	 class MyTimerTask extends TimerTask {
		  @Override
		  public void run() {
		    // Timer threads cannot touch views, so the tick and redraw run on the UI thread.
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
			// Undo here pops every entry, returning the game to its starting position, then
			// redraws every pile.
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

				// The extra slot only exists when pextra is set.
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
		
	
   public boolean onContextItemSelected(MenuItem item) {

    onOptionsItemSelected(item);
    	
    return super.onContextItemSelected(item);
   }

	
   protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
		
	 super.onActivityResult(requestCode, resultCode, data);
	 // Returning from options restarts this activity as a new game, passing on the screen size
	 // extras from the launching intent.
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
   
   
   @Override
   public void onPause() {
  	 
   	     super.onPause();
   	    

   	// Dialogs are dismissed and pending handler messages dropped so nothing fires on a paused
   	// activity.
   	if (alertDialog!=null) if (alertDialog.isShowing()) alertDialog.dismiss();
  	 
   	HandlerI.removeCallbacksAndMessages(null); 
  	
    // The game is saved under "Root" unless the player is leaving. cargar makes onResume reload
    // that save.
    if (!salir) {graba("Root");cargar=true;}
    
	// The timer is cancelled on pause and recreated on resume, so the clock runs only while the
	// activity is visible.
	if (timer!=null) {
        timer.cancel();
        timer=null;
        }
  
   }
  
   
   
   @Override
   public void onResume() {

	   super.onResume();
	   if (cargar) carga("Root");

		timer = new Timer();
	  myTimerTask = new MyTimerTask();
	  timer.schedule(myTimerTask, 1000, 1000);
			  
   }
   
   
   @Override
	   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	   // No menu is shown while pnuevo is set.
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
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
   	if (keyCode==KeyEvent.KEYCODE_MENU){
   		RelativeLayout LayoutP=(RelativeLayout)findViewById(R.id.LayoutP);
   	
   		// The hardware menu key opens the context menu only while the game layout is visible. The
   		// key is consumed either way.
   		if (LayoutP.getVisibility()==RelativeLayout.VISIBLE) openContextMenu(LayoutP);
   	
   		return true; 
   	}
	 
   	return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onPrepared(MediaPlayer player) {
   // Playback starts once the player is prepared, provided mp has not been released.
   if (mp!=null) mp.start();

   }


   /**
    * Deals the top stock card onto the discard pile. When the stock is empty, the discard pile is
    * first turned back into the stock, which counts as a new pass.
    */
   public void pasamonton() {

   if (ncmon==0 && ncdes>0) {
   	// A single discard card is never recycled, so a one-card discard pile with an empty stock
   	// leaves the stock empty.
   	if (ncdes==1) return;

	   // Undo entries using 999 in every position mark a recycle, not a card move.
	   undo=new tundo(999,999,999,999,-1,-1,-1,-1,true,undo);	 								
	   setBackgroundEmpty(Imontonsup);
	   ncmon=ncdes;
	   // This reverses the pile so the first card discarded is dealt first again. For example,
	   // discard [A,B,C] gives carmon[2]=A, carmon[1]=B and carmon[0]=C, and carmon[ncmon-1] is A.
	   for (int k=0;k<ncdes;k++)  {
		   carmon[ncmon-k-1]=cardes[k];
	   }

	   ncdes=0;
	   vuelta++;

   }
   if (ncmon!=0) {

   psonido(R.raw.echar);

   undo=new tundo(-1,-1,-1,-1,-1,-1,-1,-1,true,undo);
   ncmon--;
   cardes[ncdes++]=carmon[ncmon];
   movs++;
   partida();
   

   // With selm==-1, selc names a non-pyramid source: 10 is the discard top, 100 is the stock top
   // and 1000 is the extra card. Dealing drops a discard or stock selection because that card is
   // no longer on top.
   if (selm==-1) {
     if (selc==10) {setBackgroundEmpty(Idescusup);}
     else if (selc==100) setBackgroundEmpty(Imontonsup);
     selc=-1;
   }
   
   dcarmon();dcardes();dncartas();

   if (ncmon==0) {
	     // The game ends when the stock runs out unless more passes are allowed. ppasarmonton==1
	     // ends it after any pass, the third pass ends it unless ppasarmonton is -1, and -1 never
	     // ends it here.
	     if (!(ppasarmonton==1 || (vuelta==3     && ppasarmonton!=-1))) esfinal(false,true);
   }
   }
  
   }

  
   /**
    * Adds 5 for a move. It also adds the pfila bonus for each given row that now has no card with
    * valor>0. Removed cards are kept with a negated valor.
    */
   private void sumapuntos(boolean suma,int f1,int f2)  {
   int i,ct;
   if (suma) puntos+=5;
   		if (f1>=0) {
   			int f1p=f1;
   			// When ptipo>=1, the last row is checked only up to index nmonts-2, so its final cell
   			// never blocks the bonus.
   			if (ptipo>=1) if (f1==nmonts-1) f1p=nmonts-2;
   			for (ct=0,i=0;i<=f1p;i++) if (cartam[f1][i].valor>0) ct++;
   			if (ct==0)	puntos+=pfila[f1];
   		}
		// A pair taken from a single row must earn that row's bonus only once.
		if (f2>=0 && f2!=f1){
			int f2p=f2;
			if (ptipo>=1) if (f2==nmonts-1) f2p=nmonts-2;
			for (ct=0,i=0;i<=f2p;i++) if (cartam[f2][i].valor>0) ct++;
			if (ct==0) 	puntos+=pfila[f2];
		}		
      
  }


 /**
  * View ids encode position as row*100+column. For example, id 305 is row 3, column 5. Row f holds
  * f+1 cards, and each card is covered by cells c and c+1 of row f+1.
  */
 private void onClick1000(View v, int nfilas) {
 
  if (selm==-1 && selc==-1) {
     selm=v.getId()/100;selc=v.getId()-selm*100;
     // A card is blocked while either card below it still has a positive valor. The bottom row
     // (nfilas) is never blocked.
     if ((selm<nfilas) && (cartam[selm+1][selc].valor>=1 || cartam[selm+1][selc+1].valor>=1 ))
              {selm=-1;selc=-1;psonido(R.raw.error);}        
     else if (cartam[selm][selc].valor==pbaraja/4) {//Rey - quitar rey de la piramide
       cartam[selm][selc].valor=-cartam[selm][selc].valor;
       sumapuntos(true, selm, -1);
       movs++;
       
       // The game is won by clearing the apex (0,0), provided the stock and discard are empty or
       // pfpiramide allows the pyramid alone.
       if ((ncmon==0 && ncdes==0) || pfpiramide) 
          if (selm==0 && selc==0) ganpar(true, true);
       undo=new tundo(selm,selc,-1,-1,-1,-1,-1,-1,false,undo);
       selm=-1;selc=-1;
       
       psonido(R.raw.baza);
       partida();
       dcarmes();
       
       if (ncmon==0) if (ncdes==0 || ppasarmonton==1 || (vuelta==3    && ppasarmonton!=-1)) {esfinal(false,true);}
      } else {setBackgroundColor(Icartasm[selm][selc],Color.BLUE);psonido(R.raw.comb);}
   } else {
     // Tapping the selected card again cancels the selection.
     if (v.getId()==selm*100+selc && selm!=-1) {//anula posicion
       setBackgroundEmpty(Icartasm[selm][selc]);psonido(R.raw.comb);
       selm=-1;selc=-1;
     }
     else {//sumar
       int f=v.getId()/100;
       int c=v.getId()-f*100;
       int np=0;
       if (f<nfilas) {
    	   if (cartam[f+1][c].valor>0)     np++; 
           if (cartam[f+1][c+1].valor>0)   np++;
       }
       if (f<nfilas && np!=0) {// cartas de arriba no permitidas o no piramidales
          // With pcubierta set, a card covered by just one card may pair with it, but only if that
          // covering card is the current selection.
          if ((np==1) && pcubierta && f+1==selm) {// si solo hay una carta debajo, clicks al lado permitidos
            if ((c==selc) || (c+1==selc)) {
            } else {psonido(R.raw.error); return;}                     
          } else {psonido(R.raw.error); return;} 
       }     
      
              
         
       int valor;
       // The extra card's valor is read through abs because it may be stored negated.
       if (selm==-1) if (selc==10) valor=cardes[ncdes-1].valor; else if (selc==100) valor=carmon[ncmon-1].valor; else valor=Math.abs(carext.valor);
       else valor=cartam[selm][selc].valor;
       if (valor+cartam[f][c].valor==pbaraja/4) {
               
           // The undo entry records which source supplied the partner card (100, 10 or 1000) and
           // that card's value and suit, so deshacer can put it back.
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
  
           // selm is -1 for non-pyramid sources, so sumapuntos skips that side.
           sumapuntos(true, selm, f); 
           movs+=2;
           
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






 private void onClick1001(View v,int i) {
 
	  // Tapping the stock deals when it is empty and the discard can still be recycled. It does
	  // not deal if esfinal reports the game over, and it gives an error sound when both piles are
	  // empty.
	  if (ncmon==0) 
          if (ncdes>0) {
		  	  if (!esfinal(false,true)) pasamonton();
		  
	  } else {psonido(R.raw.error);}
      else if (pmonton)   
        if (selm!=-1 && selc!=-1)          {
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
         selc=100;
         setBackgroundColor(Imontonsup,Color.BLUE);
         psonido(R.raw.comb);
     }
      else      pasamonton();
    
  }
  
  
   	 
  
  }
