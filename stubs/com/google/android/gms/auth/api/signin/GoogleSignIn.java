// Stand-in for Google Sign-In (a sign-in service, not rebuilt here). The app has no sign-in screen:
// no player is signed in until a test's own call to signInPlayer.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static void signInPlayer(String playerId, String displayName) {
        account = new GoogleSignInAccount(playerId, displayName);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    /**
     * Scopes are ignored here, unlike the real permission check.
     */
    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        return account != null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
