package org.zenvatro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton for holding all various config.
 * It shouldn't have methods - just holding and providing values.
 */

public class Config {

    private SharedPreferences sp;
    /*
     * Configurable value for how many months in the future to predict cycle start/end
     */
    private int predictedMonths = 10;

    /*
     * Configurable value for how many last cycles to take for calculating average duration
     */
    private int countOfCyclesForCalculatingAverageCycleDuration = 2;

    /*
     * It's unlike we will miss too many bleeding days but if we'll divide
     * it won't be reset so quickly
     */
    private float periodGapFactor = 1.6f;

    /**
     * A reference to the sole instance of this config.
     */
    private static Config sInstance;

    /***
     * PAP test expiration time
     */
    private long papTestExpirationTimeInMillis;

    /*
     * the max signed 32-bit Unix time, in milliseconds
     */
    private long unixTimeEnd;

    /**
     * The fields are set only when the first instance is created, and the context argument is
     * never read.
     */
    public synchronized static Config getInstance(Context context) {
        // Make sure the singleton instance is initialized.
        if (sInstance == null) {
            sInstance = new Config();
            //TODO: Need to set these initial values from resources strings...
            sInstance.predictedMonths = 10;
            sInstance.countOfCyclesForCalculatingAverageCycleDuration = 2;
            sInstance.periodGapFactor = 1.6f;
            sInstance.papTestExpirationTimeInMillis = 1384828928l;

            // 2^32 / 2 - 1 = 2147483647 seconds. The cast to long happens before "* 1000", so the
            // product, 2147483647000 ms, is computed in long and does not overflow.
            sInstance.unixTimeEnd = (long)(Math.pow(2, 32) / 2 -1) * 1000;
        }
        return sInstance;
    }

    public int getPredictedMonths() {
        return predictedMonths;
    }

    public int getCountOfCyclesForCalculatingAverageCycleDuration() {
        return countOfCyclesForCalculatingAverageCycleDuration;
    }

    public float getPeriodGapFactor() {
        return periodGapFactor;
    }

    public long getPapTestExpirationTimeInMillis() {
        return papTestExpirationTimeInMillis;
    }

    public long getUnixTimeEnd() {
        return unixTimeEnd;
    }
}
