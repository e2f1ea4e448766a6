package com.selbeno.piramideesp;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1PE extends recordutilsPE implements MediaPlayer.OnPreparedListener, View.OnClickListener {

	int TSize;
	int altoc;
	int anchoc;
	int movs;
	boolean oland;
	int ptipo;
	int puntos;
	int recc1;
	int recc2;
	int recm1;
	int recm2;
	int tiempo;
	int nmonts = 8;
	// tablero
	tcarta[][] cartam;
	ImageView[][] Icartasm;
	int cpad;

	public void dcarmes() {// dibujar cartas en pantalla
		double reducc = 1.0;
		double dsep;
		int izlados = 0;
		int ni, x, y, ytop;
		int tmaxim = 0;
		boolean otam;
		if (oland) { 
			otam = false;
			tmaxim = altoc + 2 * cpad;
		} else {
			otam = false;
			tmaxim = ((2 * altoc + 6 * cpad) + TSize * 2 + (4 * cpad));
			reducc *= 0.93;
		}
		if (ptipo >= 1) {
			otam=true;
			tmaxim += altoc + 4 * cpad;
		}
		if (!otam) { //normal piramide (1,2,3,...)
			ni = nmonts;
		} else {
			ni = nmonts-1;
		}
		dsep = 0;
		izlados=0;
		izlados = (ptipo >= 1) ? nmonts - 2 : nmonts - 1;
		if (Width() - (anchoc+2*cpad)*(izlados+1) > 0) {
			dsep = 2 * cpad; // separacion horiz y vert
		} else {
			// When the row is too wide for fixed 2*cpad gaps, gaps shrink so izlados+1 cards span
			// the width minus padding; this gap can come out negative, so cards overlap.
			dsep = ((Width() - 2 * cpad)-anchoc*(izlados+1))/izlados;
		}
		
		for (int lin = 0; lin < nmonts; lin++) {
			izlados = lin;
			if (ptipo >= 1 && lin==nmonts-1) izlados--; 
			
			for (int col = 0; col <= izlados; col++) {
				// A valor of 0 or less marks an empty slot, whose view is hidden and disabled.
				if (cartam[lin][col].valor > 0) {
					Icartasm[lin][col]
							.setImageBitmap(numeros(cartam[lin][col].palo,
									cartam[lin][col].valor));

					double anchofinal =((Width()-2*cpad) - ((anchoc * (izlados + 1))+
							((izlados)*dsep) ));
					if (anchofinal/2 > 0) x = (int) ((anchofinal / 2)  + col * (anchoc + dsep));
					else x = (int) (col * (anchoc + dsep));
					// y pos: restar tamaño inferior palo y separar pixels en funcion espacio
					y = (int) (((Height() - getStatusBarHeight()) * reducc - tmaxim) / (ni - 1));
					// Capping at 70% of card height keeps cards overlapping so the face stays
					// readable without spreading rows apart.
					if (y > (altoc * 0.7)) y = (int) (altoc * 0.7); // 0,7 para no separar mucho cartas entre si
					// y con margen vertical para que no se salga
					if (oland) {
						ytop = (int) ( ((Height() - getStatusBarHeight()) * reducc-(  ((ni - 1)) *y+tmaxim))/2);
					} else {
						// Portrait leaves two thirds of the spare height below the pile instead of
						// centring it.
						ytop = (int) ( ((Height() - getStatusBarHeight()) * reducc -( ((ni - 1)) *y+tmaxim))/3);
					}
					// The last row of a ptipo>=1 board skips row nmonts-2's slot and drops below
					// the pile by a card height plus 4*cpad, clear of the overlapping rows above.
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

	public void nuevo2(boolean barajado) {
		if (barajado) {
			barajar();
		}
		// -1 clears both remembered selections.
		recc1 = recc2 = recm1 = recm2 = -1;
	}
	
	public void partida()
	{
        ((TextView) findViewById(R.id.textTiempo)).setText(getString(R.string.tiempo)+" "+tiempo);
        ((TextView) findViewById(R.id.textMovimientos)).setText(getString(R.string.movimientos)+" "+movs);
        ((TextView) findViewById(R.id.textPuntos)).setText(getString(R.string.puntos)+" "+puntos);
        
	}

}
