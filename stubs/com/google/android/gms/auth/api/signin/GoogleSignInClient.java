// Stand-in for Google Sign-In's client (a sign-in service, not rebuilt here): it works on the one
// account that GoogleSignIn holds.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return Task.forResult(null);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.account == null) return Task.forException(new Exception("4: SIGN_IN_REQUIRED"));
        return Task.forResult(GoogleSignIn.account);
    }
}
