package com.selbeno.piramideesp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

/*
 *
 *	Pantalla principal.
 *	Empieza una partida de cada tipo, continúa la grabada o muestra los récords.
 *
 */

public class principal extends Activity implements View.OnClickListener
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);
		findViewById(R.id.b_tipo0).setOnClickListener(this);
		findViewById(R.id.b_tipo1).setOnClickListener(this);
		findViewById(R.id.b_tipo2).setOnClickListener(this);
		findViewById(R.id.b_continuar).setOnClickListener(this);
		findViewById(R.id.b_records).setOnClickListener(this);
	}

	public void onClick(View view)
	{
		final int id = view.getId();
		if (id == R.id.b_tipo0) jugar(0, false);
		else if (id == R.id.b_tipo1) jugar(1, false);
		else if (id == R.id.b_tipo2) jugar(2, false);
		else if (id == R.id.b_records) startActivity(new Intent(this, records1PE2.class));
		else if (id == R.id.b_continuar)
		{
			// The same key that carga() checks: 0 means no saved game.
			if (getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE).getInt("ncartas", 0) == 0)
				Toast.makeText(this, getString(R.string.nocarga), Toast.LENGTH_SHORT).show();
			else jugar(0, true);
		}
	}

	/**
	 * Starts the game with every extra that Activity1PE reads; Height, Width and StatusBar are this
	 * screen's own.
	 */
	void jugar(int ptipo, boolean cargar)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics counts the system bars, so these are the full display's pixels.
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		int statusBar = 0;
		// Looked up by name; if the platform has no such dimen, StatusBar stays 0.
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) statusBar = getResources().getDimensionPixelSize(resId);

		Intent intent = new Intent(this, Activity1PE.class);
		intent.putExtra("Ptipo", ptipo);
		intent.putExtra("Cargar", cargar);
		intent.putExtra("Demo", false);
		intent.putExtra("Anuncioi", 0);
		intent.putExtra("Anunciof", false);
		intent.putExtra("Height", dm.heightPixels);
		intent.putExtra("Width", dm.widthPixels);
		intent.putExtra("StatusBar", statusBar);
		startActivity(intent);
	}
}
