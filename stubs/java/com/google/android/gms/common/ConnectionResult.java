/*
 * Stand-in for Google Play services (not the real library): only the members Period28 calls, enough
 * for its Google+ sign-in to run end to end with an account that the device holds.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Only a missing sign-in can be resolved: on the stand-in account screen.
     */
    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
        }
        activity.startActivityForResult(new Intent(activity, AccountPickerActivity.class), requestCode);
    }
}
