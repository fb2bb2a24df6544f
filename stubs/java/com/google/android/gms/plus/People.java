/*
 * Stand-in for Google Play services (not the real library): only the members Period28 calls, enough
 * for its Google+ sign-in to run end to end with an account that the device holds.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface People {

    interface LoadPeopleResult {
    }

    /**
     * The signed-in person's account name, or null when the client is not connected.
     */
    Object getCurrentPerson(GoogleApiClient client);
}
