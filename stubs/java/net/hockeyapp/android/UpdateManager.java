/*
 * Stand-in for the HockeyApp SDK (crash reporting and update checks, not the real SDK): the members
 * Period28 calls, doing nothing.
 */
package net.hockeyapp.android;

public class UpdateManager {

    public static void unregister() {
    }
}
