// Stand-in for the Google Mobile Ads interstitial (an ad service, not rebuilt here): nothing in the
// app loads one, so show only marks that it was asked for.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

public class InterstitialAd {
    public boolean shown;

    public void show(Activity activity) {
        shown = true;
    }
}
