/*
 * Stand-in for Google Play services (not the real library): only the members Period28 calls, enough
 * for its Google+ sign-in to run end to end with an account that the device holds.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public static final Api API = new Api();

    public static final People PeopleApi = new People() {
        @Override
        public Object getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.getDefaultAccountName() : null;
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            return GoogleApiClient.getDefaultAccountName();
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.setDefaultAccountName(null);
        }
    };
}
