/*
 * Stand-in for the Facebook SDK (not the real SDK): only the members Period28 calls, enough for its
 * Facebook sign-in to run end to end against a stand-in login screen and account.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
