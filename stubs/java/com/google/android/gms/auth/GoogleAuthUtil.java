/*
 * Stand-in for Google Play services (not the real library): only the members Period28 calls, enough
 * for its Google+ sign-in to run end to end with an account that the device holds.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

/**
 * Hands out a stand-in OAuth token for a Google account the device holds.
 */
public class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "ya29.stand-in." + Integer.toHexString((accountName + scope).hashCode());
            }
        }
        throw new GoogleAuthException("No such account on the device: " + accountName);
    }
}
