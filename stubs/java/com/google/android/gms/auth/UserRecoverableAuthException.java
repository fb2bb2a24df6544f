/*
 * Stand-in for Google Play services (not the real library): only the members Period28 calls, enough
 * for its Google+ sign-in to run end to end with an account that the device holds.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
