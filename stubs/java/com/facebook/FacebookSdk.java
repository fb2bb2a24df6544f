/*
 * Stand-in for the Facebook SDK (not the real SDK): only the members Period28 calls, enough for its
 * Facebook sign-in to run end to end against a stand-in login screen and account.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
