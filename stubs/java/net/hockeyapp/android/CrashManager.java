/*
 * Stand-in for the HockeyApp SDK (crash reporting and update checks, not the real SDK): the members
 * Period28 calls, doing nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appId) {
    }
}
