/*
 * Settings screen that copies seven values from the private "PiramideEsp" preferences into
 * checkboxes and radio groups in onCreate, and reads the widgets back and saves them in onPause.
 * The fields carry each value between those two steps, so a value loaded in onCreate is what gets
 * saved again if its radio group has no matching button checked at pause time.
 */
package com.selbeno.piramideesp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioGroup;

/*
 *
 *	Pantalla configuración personalizar.
 *	Muestra mas opciones de configuración.
 *
 */

public class personalizar extends Activity
{
	/**
	 * Each field holds the value loaded in onCreate until onPause overwrites it from the widgets;
	 * onPause saves whatever the field holds.
	 */
	boolean pundo, pfpiramide, pmonton, pcubierta, pextra;
	int ppasarmonton;
	int pbaraja;
	
	/**
	 * Every menu item returns true, so none falls through to default handling; only the Up arrow
	 * does anything, closing the screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return true;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.personalizar);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // onPause opens the same file name and writes the same seven keys, so names and defaults
	    // here must stay in step with it.
	    SharedPreferences settings = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
	    pundo = settings.getBoolean("PUndo", true);
		((CheckBox)findViewById(R.id.cB_pundo)).setChecked(pundo);
		
		pfpiramide = settings.getBoolean("Pfpiramide", true);
		if (pfpiramide)
		{
			((RadioGroup)findViewById(R.id.pradioGroup1)).check(R.id.pradio10);
		}
		else
		{
			((RadioGroup)findViewById(R.id.pradioGroup1)).check(R.id.pradio11);
		}
		
		// Any stored value other than 1 or 3 selects pradio22, including the missing-key default
		// -1; for example a stored 2 shows pradio22 and is saved back as -1 on pause.
		ppasarmonton = settings.getInt("Ppasarmonton", -1);
		if (ppasarmonton == 1)
		{
			((RadioGroup)findViewById(R.id.pradioGroup2)).check(R.id.pradio20);
		}
		else if (ppasarmonton == 3)
		{
			((RadioGroup)findViewById(R.id.pradioGroup2)).check(R.id.pradio21);
		}
		else
		{
			((RadioGroup)findViewById(R.id.pradioGroup2)).check(R.id.pradio22);
		}
		
		pcubierta = settings.getBoolean("PCubierta", false);
		((CheckBox)findViewById(R.id.cB_pcubierta)).setChecked(pcubierta);
		
		pmonton = settings.getBoolean("PMonton", true);
		((CheckBox)findViewById(R.id.cB_pmonton)).setChecked(pmonton);
		
		pextra = settings.getBoolean("PExtra", false);
		((CheckBox)findViewById(R.id.cB_pextra)).setChecked(pextra);
		
		// Only 48 selects pradio31; any other number, including the default 40, selects pradio30,
		// which onPause saves as 40.
		pbaraja = settings.getInt("Pbaraja", 40);
		if (pbaraja == 48)
		{
			((RadioGroup)findViewById(R.id.pradioGroup3)).check(R.id.pradio31);
		}
		else
		{
			((RadioGroup)findViewById(R.id.pradioGroup3)).check(R.id.pradio30);
		}
	}
	
	/**
	 * Saving on pause keeps the choices whether the screen is left by Up, by Back or by switching
	 * apps.
	 */
	public void onPause()
	{
		super.onPause();
		SharedPreferences settings = getSharedPreferences("PiramideEsp", Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor = settings.edit();
  		
  		pundo = ((CheckBox)findViewById(R.id.cB_pundo)).isChecked();
  		// If neither button is checked, pfpiramide keeps the value loaded in onCreate.
  		if (((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio10)
  		{
  			pfpiramide = true;
  		}
  		else if (((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio11)
  		{
  			pfpiramide = false;
  		}
  		
  		// The three buttons map back to 1, 3 and -1, the same codes onCreate reads.
  		if (((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio20)
  		{
  			ppasarmonton = 1;
  		}
  		else if (((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio21)
  		{
  			ppasarmonton = 3;
  		}
  		else if (((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio22)
  		{
  			ppasarmonton = -1;
  		}
  		
  		pcubierta = ((CheckBox)findViewById(R.id.cB_pcubierta)).isChecked();
  		pmonton = ((CheckBox)findViewById(R.id.cB_pmonton)).isChecked();
  		pextra = ((CheckBox)findViewById(R.id.cB_pextra)).isChecked();
  		
  		if (((RadioGroup)findViewById(R.id.pradioGroup3)).getCheckedRadioButtonId() == R.id.pradio30)
	  	{
  			pbaraja = 40;
	  	}
	  	else if (((RadioGroup)findViewById(R.id.pradioGroup3)).getCheckedRadioButtonId() == R.id.pradio31)
	  	{
	  		pbaraja = 48;
	  	}
  		
  		editor.putBoolean("PUndo", pundo);
  		editor.putBoolean("Pfpiramide", pfpiramide);
  		editor.putInt("Ppasarmonton", ppasarmonton);
  		editor.putBoolean("PCubierta", pcubierta);
  		editor.putBoolean("PMonton", pmonton);
  		editor.putBoolean("PExtra", pextra);
  		editor.putInt("Pbaraja", pbaraja);

  		// commit writes synchronously and returns a success flag that is not checked here.
  		editor.commit();
	}
}
