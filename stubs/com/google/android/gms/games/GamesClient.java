// Stand-in for Play Games' GamesClient (a game service, not rebuilt here): it shows no pop-ups.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
