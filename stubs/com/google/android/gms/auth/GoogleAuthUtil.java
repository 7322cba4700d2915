// Stands in for Play services' GoogleAuthUtil: gives the stand-in account's token, contacting nothing.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        return "google-token-" + account.name;
    }
}
