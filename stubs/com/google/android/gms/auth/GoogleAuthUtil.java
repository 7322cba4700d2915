// Stands in for Play services' GoogleAuthUtil: gives the stand-in account's token, contacting nothing.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
    private static boolean consent = true;

    /** Whether the user has let the app read their e-mail; until then getToken asks for it. */
    public static void setConsent(boolean given) {
        consent = given;
    }

    /**
     * Ignores scope and fetches nothing, unlike Play services; the token comes from the account
     * name.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        if (!consent) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT"));
        }
        return "google-token-" + account.name;
    }
}
