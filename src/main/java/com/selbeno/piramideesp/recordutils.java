/*
 * Holds three static interstitial ad slots and their loading flags, shared class-wide by every
 * subclass.
 */
package com.selbeno.piramideesp;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class recordutils extends Activity
{
	static InterstitialAd interstitial = null, interstitial2 = null, interstitial4 = null;
	static boolean isloading = false, isloading2 = false, isloading4 = false;
}
