/*
 * Options screen: onCreate reads each setting from the PiramideEsp preferences into check boxes
 * and radio groups, and onPause writes the widgets back. Saving happens whenever the screen loses
 * focus, including when up finishes it or the personalizar button opens that screen on top.
 * Integer settings store the position of the checked button in its id array. The HD and card-size
 * settings instead store the string at that position in vcartashd or vtcarta.
 */
package com.selbeno.piramideesp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import java.util.Arrays;

/*
 *
 *	Pantalla de opciones.
 *	Sonido, marcador, tapete, dorso y tamaño de las cartas; personalizar tiene las reglas.
 *
 */

public class opciones1 extends Activity
{
	// Radio buttons in the order of the values they stand for; the defaults match the game's.
	static final int[] rmosncartas = {R.id.oradio_nc0, R.id.oradio_nc1, R.id.oradio_nc2};
	/**
	 * Each array's order is the stored number: checking rcmarcador[1] saves cmarcador 1, and a
	 * stored 1 checks it again.
	 */
	static final int[] rcmarcador = {R.id.oradio_cm0, R.id.oradio_cm1};
	static final int[] rctapete = {R.id.oradio_ct0, R.id.oradio_ct1, R.id.oradio_ct2, R.id.oradio_ct3, R.id.oradio_ct4, R.id.oradio_ct5};
	static final int[] rcdorso = {R.id.oradio_cd0, R.id.oradio_cd1, R.id.oradio_cd2, R.id.oradio_cd3, R.id.oradio_cd4, R.id.oradio_cd5, R.id.oradio_cd6};
	static final int[] rcartashd = {R.id.oradio_hd0, R.id.oradio_hd1, R.id.oradio_hd2};
	/**
	 * Index-parallel with rcartashd: button i saves and restores as vcartashd[i], so reordering
	 * one array without the other changes what is stored.
	 */
	static final String[] vcartashd = {"Auto", "HD", "LD"};
	static final int[] rtcarta = {R.id.oradio_tc0, R.id.oradio_tc1, R.id.oradio_tc2, R.id.oradio_tc3, R.id.oradio_tc4, R.id.oradio_tc5};
	/**
	 * Index-parallel with rtcarta: checking oradio_tc3 saves "80", and a stored "80" is found at
	 * index 3 and checks it again.
	 */
	static final String[] vtcarta = {"Auto", "Original", "70", "80", "90", "100"};

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return true;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opciones1);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Same file name and mode as the writer in onPause; the defaults in these reads are what a
		// screen with nothing saved shows.
		SharedPreferences settings = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
		((CheckBox)findViewById(R.id.cB_sonido)).setChecked(settings.getBoolean("sonido", true));
		((CheckBox)findViewById(R.id.cB_mostmp)).setChecked(settings.getBoolean("mostmp", true));
		((CheckBox)findViewById(R.id.cB_mosmov)).setChecked(settings.getBoolean("mosmov", true));
		((CheckBox)findViewById(R.id.cB_mospto)).setChecked(settings.getBoolean("mospto", true));
		((CheckBox)findViewById(R.id.cB_nofiligrana)).setChecked(settings.getBoolean("nofiligrana", false));
		((CheckBox)findViewById(R.id.cB_numgrandes)).setChecked(settings.getBoolean("numgrandes", true));
		// mosncartas defaults to 1, the second button; every other integer group here defaults to
		// its first.
		marca(R.id.oradioGroupNC, rmosncartas, settings.getInt("mosncartas", 1));
		marca(R.id.oradioGroupCM, rcmarcador, settings.getInt("cmarcador", 0));
		marca(R.id.oradioGroupCT, rctapete, settings.getInt("ctapete", 0));
		marca(R.id.oradioGroupCD, rcdorso, settings.getInt("cdorso", 0));
		// A stored string not in vcartashd makes indexOf give -1, which marca handles.
		marca(R.id.oradioGroupHD, rcartashd, Arrays.asList(vcartashd).indexOf(settings.getString("CartasHD", "Auto")));
		marca(R.id.oradioGroupTC, rtcarta, Arrays.asList(vtcarta).indexOf(settings.getString("TCarta", "Auto")));

		findViewById(R.id.b_personalizar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(opciones1.this, personalizar.class));
			}
		});
	}

	// A stored value with no button of its own (or -1) checks the first one, the game's default.
	private void marca(int grupo, int[] botones, int valor)
	{
		((RadioGroup)findViewById(grupo)).check(botones[(valor >= 0 && valor < botones.length) ? valor : 0]);
	}

	/**
	 * Reverse of marca: returns the position of the checked button's id in botones. With nothing
	 * checked, or an id not in the array, it gives 0, so the string lookups in onPause stay inside
	 * vcartashd and vtcarta.
	 */
	private int elegido(int grupo, int[] botones)
	{
		int id = ((RadioGroup)findViewById(grupo)).getCheckedRadioButtonId();
		for (int i = 0; i < botones.length; i++) if (botones[i] == id) return i;
		return 0;
	}

	/**
	 * Saving on pause rather than from a button means up, back and opening personalizar all store
	 * the current choices first.
	 */
	public void onPause()
	{
		super.onPause();
		SharedPreferences.Editor editor = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE).edit();
		editor.putBoolean("sonido", ((CheckBox)findViewById(R.id.cB_sonido)).isChecked());
		editor.putBoolean("mostmp", ((CheckBox)findViewById(R.id.cB_mostmp)).isChecked());
		editor.putBoolean("mosmov", ((CheckBox)findViewById(R.id.cB_mosmov)).isChecked());
		editor.putBoolean("mospto", ((CheckBox)findViewById(R.id.cB_mospto)).isChecked());
		editor.putBoolean("nofiligrana", ((CheckBox)findViewById(R.id.cB_nofiligrana)).isChecked());
		editor.putBoolean("numgrandes", ((CheckBox)findViewById(R.id.cB_numgrandes)).isChecked());
		editor.putInt("mosncartas", elegido(R.id.oradioGroupNC, rmosncartas));
		editor.putInt("cmarcador", elegido(R.id.oradioGroupCM, rcmarcador));
		editor.putInt("ctapete", elegido(R.id.oradioGroupCT, rctapete));
		editor.putInt("cdorso", elegido(R.id.oradioGroupCD, rcdorso));
		editor.putString("CartasHD", vcartashd[elegido(R.id.oradioGroupHD, rcartashd)]);
		editor.putString("TCarta", vtcarta[elegido(R.id.oradioGroupTC, rtcarta)]);
		// commit writes synchronously and returns only when done, so the values are stored before
		// the pause finishes.
		editor.commit();
	}
}
