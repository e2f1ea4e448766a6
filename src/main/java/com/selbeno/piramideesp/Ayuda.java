/*
 * Help screen: shows the ayuda layout with an up arrow in the action bar, and the up arrow
 * finishes the activity.
 */
package com.selbeno.piramideesp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/*
 *
 *	Pantalla de ayuda.
 *	Muestra las reglas del juego.
 *
 */

public class Ayuda extends Activity
{
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		// Every item reports handled, not just home.
		return true;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
