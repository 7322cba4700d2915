// Stands in for Play services' GoogleSignInApi: the sign-in screen signs in one stand-in account, contacting nothing.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    private static String email = "g.user@example.com";
    private static String name = "G User";

    public static void setAccount(String accountEmail, String accountName) {
        email = accountEmail;
        name = accountName;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public void signOut(GoogleApiClient client) {
    }

    /**
     * Any non-null intent succeeds here; the real API reads the result from it.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return data == null ? null : new GoogleSignInResult(new GoogleSignInAccount(email, name));
    }
}
