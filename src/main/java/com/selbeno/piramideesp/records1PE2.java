/*
 * Statistics screen built on recordutilsPE, whose fields supply the counts and records shown.
 * onCreate sets the layout and then sizes the three buttons, their margins and the table text in
 * raw pixels from the real screen size and aspect ratio. onResume calls actualizacpu on every
 * show, which runs the parent's version first and then writes three groups of results (no suffix,
 * 6 and 7) and the point total. A record equal to defrec2 is shown as blank.
 */
package com.selbeno.piramideesp;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*
 *
 *	Records 1PE2.
 *	Pantalla que muestra las estadísticas de las partidas.
 *
 */

public class records1PE2 extends recordutilsPE
{
	int defrec = 0;
	
	/**
	 * getRealMetrics reports the full display size, not just the app window, and each call builds
	 * new metrics; onCreate calls Width and Height many times.
	 */
	public int Width()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm.widthPixels;
	}
	public int Height()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * Runs the parent's actualizacpu before reading npar, pargan, the records and totpto, so those
	 * values are whatever the parent leaves in them.
	 */
	public void actualizacpu()
	{
		super.actualizacpu();
		
		String win = "";
		// The guard avoids dividing by zero when no games were played; with 2 won of 3, 200.0/3 =
		// 66.67 rounds to 67 and the text is "2 (67%)".
		if (npar > 0) win = " (" + (int)Math.round((pargan*100.0)/npar) + "%)";
		((TextView) findViewById(R.id.TV_JugadasP)).setText(Integer.toString(npar));
		((TextView) findViewById(R.id.TV_GanadasP)).setText(Integer.toString(pargan)+win);
		((TextView) findViewById(R.id.TV_PerdidasP)).setText(Integer.toString(parper));
		// defrec2 marks a record that has never been set, so the cell is cleared instead of
		// showing that value.
		if (mejtmp != defrec2) ((TextView) findViewById(R.id.TV_MejorT)).setText(Integer.toString(mejtmp));
		else ((TextView) findViewById(R.id.TV_MejorT)).setText("");
		if (mejmov != defrec2) ((TextView) findViewById(R.id.TV_MejorM)).setText(Integer.toString(mejmov));
		else ((TextView) findViewById(R.id.TV_MejorM)).setText("");
		if (pertmp != defrec2) ((TextView) findViewById(R.id.TV_PeorT)).setText(Integer.toString(pertmp));
		else ((TextView) findViewById(R.id.TV_PeorT)).setText("");
		if (permov != defrec2) ((TextView) findViewById(R.id.TV_PeorM)).setText(Integer.toString(permov));
		else ((TextView) findViewById(R.id.TV_PeorM)).setText("");
		
		win = "";
		// Same layout as the first group, for the fields ending in 6.
		if (npar6 > 0) win = " (" + (int)Math.round((pargan6*100.0)/npar6) + "%)";
		((TextView) findViewById(R.id.TV_JugadasP6)).setText(Integer.toString(npar6));
		((TextView) findViewById(R.id.TV_GanadasP6)).setText(Integer.toString(pargan6)+win);
		((TextView) findViewById(R.id.TV_PerdidasP6)).setText(Integer.toString(parper6));
		if (mejtmp6 != defrec2) ((TextView) findViewById(R.id.TV_MejorT6)).setText(Integer.toString(mejtmp6));
		else ((TextView) findViewById(R.id.TV_MejorT6)).setText("");
		if (mejmov6 != defrec2) ((TextView) findViewById(R.id.TV_MejorM6)).setText(Integer.toString(mejmov6));
		else ((TextView) findViewById(R.id.TV_MejorM6)).setText("");
		if (pertmp6 != defrec2) ((TextView) findViewById(R.id.TV_PeorT6)).setText(Integer.toString(pertmp6));
		else ((TextView) findViewById(R.id.TV_PeorT6)).setText("");
		if (permov6 != defrec2) ((TextView) findViewById(R.id.TV_PeorM6)).setText(Integer.toString(permov6));
		else ((TextView) findViewById(R.id.TV_PeorM6)).setText("");
		
		win = "";
		// Same again for the fields ending in 7.
		if (npar7 > 0) win = " (" + (int)Math.round((pargan7*100.0)/npar7) + "%)";
		((TextView) findViewById(R.id.TV_JugadasP7)).setText(Integer.toString(npar7));
		((TextView) findViewById(R.id.TV_GanadasP7)).setText(Integer.toString(pargan7)+win);
		((TextView) findViewById(R.id.TV_PerdidasP7)).setText(Integer.toString(parper7));
		if (mejtmp7 != defrec2) ((TextView) findViewById(R.id.TV_MejorT7)).setText(Integer.toString(mejtmp7));
		else ((TextView) findViewById(R.id.TV_MejorT7)).setText("");
		if (mejmov7 != defrec2) ((TextView) findViewById(R.id.TV_MejorM7)).setText(Integer.toString(mejmov7));
		else ((TextView) findViewById(R.id.TV_MejorM7)).setText("");
		if (pertmp7 != defrec2) ((TextView) findViewById(R.id.TV_PeorT7)).setText(Integer.toString(pertmp7));
		else ((TextView) findViewById(R.id.TV_PeorT7)).setText("");
		if (permov7 != defrec2) ((TextView) findViewById(R.id.TV_PeorM7)).setText(Integer.toString(permov7));
		else ((TextView) findViewById(R.id.TV_PeorM7)).setText("");
		
		// totpto is formatted with Long.toString and blanked on defrec2 like the other records.
		if (totpto != defrec2) ((TextView) findViewById(R.id.TV_TotalP)).setText(Long.toString(totpto));
		else ((TextView) findViewById(R.id.TV_TotalP)).setText("");
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
	    // The layout is set before super.onCreate, so the views already exist when the parent's
	    // onCreate runs.
	    setContentView(R.layout.recordspe);
		super.onCreate(savedInstanceState);
		
		// maty scales landscape text, maty2 and maty4 are button height factors, and x10 and x18
		// are the aspect-ratio limits for the landscape cases.
		double maty = 0.92, maty2 = 2.4;
		double relx = 1.0;
		double maty4 = 2.15;
		double x10 = 1.45, x18 = 1.75;
		double divi = 25.0;
		double divi2 = 28.0;
		double divi3 = 2.0;
		
		double tamtexto, margen, anchoboton, tamtabla, relleno;
		
		// A square screen fails this test and is sized by the landscape branch.
		if (Width() < Height()) // Si estamos en vertical.
		{
			// Example in portrait with 1080x1920: tamtexto = 1080/25 = 43.2, anchoboton = 1080/2.2 =
			// 490.9, tamtabla = 1080/27 = 40; relx = 1.78 is not below 1.45, so tamtabla is not
			// reduced.
			tamtexto = (Width()/divi);
			anchoboton = (Width()/2.2);
			tamtabla = Width()/27.0;
			
			relx = (Height()*1.0)/Width();
			if (relx < x10) tamtabla = tamtabla*0.92;
		}
		else // De lo contrario, estamos en horizontal.
		{
			tamtabla = Height()/divi2;
			
			relx = (Width()*1.0)/Height();
			// For 1280x1024, relx = 1.25 is below 1.45, so tamtabla = 1024/28 * 0.935 = 34.2 and
			// maty = 0.82, giving tamtexto = 1024/25 * 0.82 = 33.6.
			if (relx < x10) // Si la pantalla es poco alargada, reducimos el tamaño del texto y de los botones.
			{
				tamtabla = tamtabla*0.935;
				maty = 0.82;
			}
			// Example in landscape with 1920x1080: relx = 1.78, so maty stays 0.92 and tamtexto =
			// 1080/25 * 0.92 = 39.7; tamtabla = 1080/28 = 38.6.
			tamtexto = (Height()/divi)*maty;
			anchoboton = (Height()/2.2);
		}
		// margen is tamtexto / (2.0 * 2.0), one quarter of the text size; for a 1080 px wide
		// portrait screen tamtexto = 43.2 and margen = 10.8.
		margen = tamtexto/(divi3*2.0);
		// relleno is the horizontal padding of the TV_ cells; with tamtabla = 40 it is 26.7, used
		// as 26 px.
		relleno = tamtabla/1.5;
		
		
		((Button) findViewById(R.id.records)).getLayoutParams().width = (int)anchoboton;
		((Button) findViewById(R.id.logros)).getLayoutParams().width = (int)anchoboton;
		((Button) findViewById(R.id.desconectar)).getLayoutParams().width = (int)anchoboton;
		// Buttons set their text size in COMPLEX_UNIT_PX, so these pixel values are used without
		// density scaling. Unlike the earlier test, a square screen takes the else branch here and
		// gets maty2.
		if (Width() > Height()) // Si estamos en horizontal ...
		{
			// relx is recomputed as width over height, because the portrait branch stored height
			// over width. A ratio from 1.45 to 1.75 uses maty4: 1600x1000 gives tamtexto = 40 *
			// 0.92 = 36.8 and height 79. A ratio of 1.78 at 1920x1080 uses maty2: 39.7 * 2.4 gives
			// 95.
			relx = (Width()*1.0)/Height();
			// Según el caso ...
			if (relx < x10 || relx > x18)
			{
				((Button) findViewById(R.id.records)).getLayoutParams().height = (int)(tamtexto*maty2);
				((Button) findViewById(R.id.logros)).getLayoutParams().height = (int)(tamtexto*maty2);
				((Button) findViewById(R.id.desconectar)).getLayoutParams().height = (int)(tamtexto*maty2);
			}
			else
			{
				((Button) findViewById(R.id.records)).getLayoutParams().height = (int)(tamtexto*maty4);
				((Button) findViewById(R.id.logros)).getLayoutParams().height = (int)(tamtexto*maty4);
				((Button) findViewById(R.id.desconectar)).getLayoutParams().height = (int)(tamtexto*maty4);
			}
		}
		else // De lo contrario, altura normal.
		{
			((Button) findViewById(R.id.records)).getLayoutParams().height = (int)(tamtexto*maty2);
			((Button) findViewById(R.id.logros)).getLayoutParams().height = (int)(tamtexto*maty2);
			((Button) findViewById(R.id.desconectar)).getLayoutParams().height = (int)(tamtexto*maty2);
		}
		((Button) findViewById(R.id.records)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtexto);
		((Button) findViewById(R.id.logros)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtexto);
		((Button) findViewById(R.id.desconectar)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtexto);
		((RelativeLayout.LayoutParams)((Button) findViewById(R.id.logros)).getLayoutParams()).setMargins(0, (int)tamtexto, 0, (int)margen);
		((RelativeLayout.LayoutParams)((Button) findViewById(R.id.records)).getLayoutParams()).setMargins(0, (int)margen, 0, (int)margen);
		
		// A wide landscape screen, ratio at least 1.45, gets half the text size as the bottom
		// margin under desconectar; every other screen gets the full text size.
		if (Width() > Height() && ((Width()*1.0)/Height()) >= x10) // Si estamos en modo horizontal con pantalla alargada ...
		{
			((RelativeLayout.LayoutParams)((Button) findViewById(R.id.desconectar)).getLayoutParams()).setMargins(0, (int)margen, 0, (int)(tamtexto/divi3));
		}
		else
		{
			((RelativeLayout.LayoutParams)((Button) findViewById(R.id.desconectar)).getLayoutParams()).setMargins(0, (int)margen, 0, (int)tamtexto);
		}

		// The ids TV_1 through TV_12 are looked up by name on each pass, so all twelve must exist
		// in recordspe; a missing one leaves findViewById with no view to cast.
		for (int i = 1; i <= 12; i++)
		{
			((TextView)findViewById(this.getResources().getIdentifier("TV_"+i, "id", this.getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
			// Only left and right padding are set; top and bottom are zero.
			findViewById(this.getResources().getIdentifier("TV_"+i, "id", this.getPackageName())).setPadding((int)relleno, 0, (int)relleno, 0);
		}
		((TextView)findViewById(R.id.TV_JugadasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_GanadasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PerdidasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_JugadasP6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_GanadasP6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PerdidasP6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_JugadasP7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_GanadasP7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PerdidasP7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PeorT)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PeorM)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_MejorT)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_MejorM)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PeorT6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PeorM6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_MejorT6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_MejorM6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PeorT7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_PeorM7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_MejorT7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_MejorM7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
		((TextView)findViewById(R.id.TV_TotalP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tamtabla);
	}
	
	/**
	 * Refreshing here, not in onCreate, redraws the figures every time the screen comes back into
	 * view.
	 */
	public void onResume()
	{
		super.onResume();
		actualizacpu();
	}
}
