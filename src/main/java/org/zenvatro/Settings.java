/*
 * Keeps cycle and bleeding averages, the language choice, ten int tracking options and a few
 * in-memory defaults in one shared instance, backed by the private SharedPreferences file
 * "period_app_averages". getInstance creates that instance on its first call, attaches the
 * preferences and then loads stored values; later calls return the same object. Setters for the
 * averages, the user-defined flags, the language and the tracking options write through to
 * preferences with apply(). The ovulation, min/max and notification setters change memory only and
 * revert to defaults in a new instance. The effective cycle and bleeding averages are chosen
 * between an automatic (stat) value and a user-set value by the two isUserDefined flags.
 */
package org.zenvatro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;

import org.pelrirel.period28.Consts;

public class Settings {
    /**
     * Shared instance; stays null until getInstance or setsInstance assigns it.
     */
    private static Settings sInstance;

    private int ovulationStartDay;
    private int ovulationDuration;
    private int averageCycleLength;

    /**
     * Automatic cycle length, persisted under "period_auto_average"; its user-set counterpart
     * below uses "periodDurationSelectedValue".
     */
    private int statAverageCycleLength ;
    private int userSetAverageCycleLength;

    /**
     * The min/max bounds default to 20-40 cycle days and 3-10 bleeding days and are never
     * persisted.
     */
    protected int minCycleDuration;//TODO: or just avg-cycle?
    protected int maxCycleDuration;//TODO: or just avg-cycle?
    protected int minBleedingDuration;//TODO: or just avg-bleed?
    protected int maxBleedingDuration;//TODO: or just avg-bleed?
    private int averageBleedingLength;
    /**
     * When true, the average getters return the user-set lengths; when false, they return the stat
     * lengths.
     */
    private boolean isUserDefinedCycle;
    private boolean isUserDefinedBleeding;
    /**
     * Period notification defaults to on and ovulation to off; neither flag is stored in
     * preferences.
     */
    private boolean notificationForPeriod;
    private boolean notificationForOvulation;

    /**
     * Assigned only by getInstance or setAveragesSharePrefs; the persisting setters dereference
     * it, so an instance made with the bare constructor needs preferences attached before those
     * setters run.
     */
    private SharedPreferences averagesSharePrefs;

    /**
     * Automatic bleeding length under "bleeding_auto_average", with the user-set one under
     * "bleedingDurationSelectedValue".
     */
    private int statAverageBleedingLength;
    private int userSetAverageBleedingLength;
    private int languageValueFromPrefs;

    /**
     * Language code string; when nothing is stored, it falls back to the default locale's
     * language, e.g. "en", while the language index falls back to 0.
     */
    private String languageValueCode;

    /**
     * Ten tracking options, each persisted under a key equal to its field name and defaulting to
     * 0.
     */
    private int mood, ovulation, symptoms, weight, cytologicalSmear, sexualContacts, pill, pregnancyTest, ovulationTest, period;

    /**
     * Defaults match the fallbacks in loadValuesFromSharedPrefs (28-day cycle, 5-day bleeding,
     * both flags false), so a fresh instance behaves like an empty preferences file.
     */
    public Settings() {
        ovulationStartDay = 12;
        ovulationDuration = 5;
        averageCycleLength = 28;
        statAverageCycleLength = 28;
        userSetAverageCycleLength = 28;
        minCycleDuration = 20;
        maxCycleDuration = 40;
        minBleedingDuration = 3;
        maxBleedingDuration = 10;
        averageBleedingLength = 5;
        statAverageBleedingLength = 5;
        userSetAverageBleedingLength = 5;

        notificationForPeriod = true;
        notificationForOvulation = false;

        isUserDefinedBleeding = false;
        isUserDefinedCycle = false;
    }

    /**
     * Returns the shared instance without creating it, so it is null before the first getInstance
     * call.
     */
    public static Settings getsInstance() {
        return sInstance;
    }

    /**
     * Replaces the shared instance; later getInstance calls return it as-is and skip loading, so
     * it must already carry preferences for its persisting setters to work.
     */
    public static void setsInstance(Settings sInstance) {
        Settings.sInstance = sInstance;
    }

    /**
     * Synchronized on the class so two threads cannot both see null and build separate instances;
     * the context is used only on this first call.
     */
    public synchronized static Settings getInstance(Context context) {
        // Make sure the singleton instance is initialized.
        if (sInstance == null) {
            sInstance = new Settings();
            // MODE_PRIVATE makes the file accessible only to the calling app.
            sInstance.averagesSharePrefs = context.getSharedPreferences("period_app_averages", Context.MODE_PRIVATE);
            // Has to follow the assignment above, since loading reads from averagesSharePrefs.
            sInstance.loadValuesFromSharedPrefs();
        }
        return sInstance;
    }

    /**
     * Overwrites the constructor defaults with stored values; each missing key falls back to the
     * same default, so an empty file still yields a 28-day cycle and 5-day bleeding.
     */
    private void loadValuesFromSharedPrefs() {
        statAverageCycleLength = averagesSharePrefs.getInt("period_auto_average", 28);
        userSetAverageCycleLength = averagesSharePrefs.getInt("periodDurationSelectedValue", 28);
        statAverageBleedingLength = averagesSharePrefs.getInt("bleeding_auto_average", 5);
        userSetAverageBleedingLength = averagesSharePrefs.getInt("bleedingDurationSelectedValue", 5);

        isUserDefinedBleeding = averagesSharePrefs.getBoolean("isUserDefinedBleeding", false);
        isUserDefinedCycle = averagesSharePrefs.getBoolean("isUserDefinedCycle", false);

        languageValueFromPrefs = averagesSharePrefs.getInt(Consts.LANG_VALUE_PREFS,0);
        languageValueCode = averagesSharePrefs.getString(Consts.LANG_VALUE_CODE_PREFS, Locale.getDefault().getLanguage());

        mood = averagesSharePrefs.getInt("mood", 0);
        ovulation = averagesSharePrefs.getInt("ovulation", 0);
        symptoms = averagesSharePrefs.getInt("symptoms", 0);
        weight = averagesSharePrefs.getInt("weight", 0);
        cytologicalSmear = averagesSharePrefs.getInt("cytologicalSmear", 0);
        sexualContacts = averagesSharePrefs.getInt("sexualContacts", 0);
        pill = averagesSharePrefs.getInt("pill", 0);
        pregnancyTest = averagesSharePrefs.getInt("pregnancyTest", 0);
        ovulationTest = averagesSharePrefs.getInt("ovulationTest", 0);
        period = averagesSharePrefs.getInt("period", 0);
    }

    /**
     * Restores the four averages and both flags through their setters, so the defaults are also
     * written to preferences; language, tracking options and in-memory bounds are untouched.
     */
    public void resetValues(){
        setStatAverageCycleLength(28);
        setUserSetAverageCycleLength(28);
        setStatAverageBleedingLength(5);
        setUserSetAverageBleedingLength(5);
        setIsUserDefinedBleeding(false);
        setIsUserDefinedCycle(false);

    }

    /**
     * Logs, updates the field, then stores the value; apply() writes to disk in the background and
     * reports no failure, while the field already holds the new value.
     */
    public void setStatAverageBleedingLength(int statAverageBleedingLength) {
        Log.d("p28", "setting stat average bleeding duration: " + statAverageBleedingLength);
        this.statAverageBleedingLength = statAverageBleedingLength;
        averagesSharePrefs.edit().putInt("bleeding_auto_average", statAverageBleedingLength).apply();
    }

    public int getStatAverageBleedingLength() {
        return statAverageBleedingLength;
    }
    public void setStatAverageCycleLength(int statAverageCycleLength) {
        this.statAverageCycleLength = statAverageCycleLength;
        averagesSharePrefs.edit().putInt("period_auto_average", statAverageCycleLength).apply();
    }

    public int getStatAverageCycleLength() {
        return statAverageCycleLength;
    }



    public void setUserSetAverageBleedingLength(int userSetAverageBleedingLength) {
        this.userSetAverageBleedingLength = userSetAverageBleedingLength;
        averagesSharePrefs.edit().putInt("bleedingDurationSelectedValue", userSetAverageBleedingLength).apply();
    }

    public int getUserSetAverageBleedingLength() {
        return userSetAverageBleedingLength;
    }
    public void setUserSetAverageCycleLength(int userSetAverageCycleLength) {
        this.userSetAverageCycleLength = userSetAverageCycleLength;
        averagesSharePrefs.edit().putInt("periodDurationSelectedValue", userSetAverageCycleLength).apply();
    }

    public int getUserSetAverageCycleLength() {
        return userSetAverageCycleLength;
    }

    public void setIsUserDefinedBleeding(boolean isUserDefinedBleeding) {
        this.isUserDefinedBleeding = isUserDefinedBleeding;
        averagesSharePrefs.edit().putBoolean("isUserDefinedBleeding", isUserDefinedBleeding).apply();
    }

    public boolean getIsUserDefinedBleeding() {
        return isUserDefinedBleeding;
    }
    public void setIsUserDefinedCycle(boolean isUserDefinedCycle) {
        this.isUserDefinedCycle= isUserDefinedCycle;
        averagesSharePrefs.edit().putBoolean("isUserDefinedCycle", isUserDefinedCycle).apply();
    }

    public boolean getIsUserDefinedCycle() {
        return isUserDefinedCycle;
    }

    /**
     * Example: with the flag false and a stat length of 30, this returns 30; once the flag is
     * true, it returns the user-set length regardless of later stat updates.
     */
    public int getAverageCycleLength() {
        //get from shared prefs
        return isUserDefinedCycle ? userSetAverageCycleLength : statAverageCycleLength;
    }

    /**
     * Same selection as getAverageCycleLength, applied to bleeding, with a log line naming the
     * chosen source; the local starting value 5 is always replaced by one branch.
     */
    public int getAverageBleedingLength() {
        //get from shared prefs
        int averageBleedingLength = 5;

        if (isUserDefinedBleeding)
        {
            averageBleedingLength = userSetAverageBleedingLength;
            Log.d("p28", "returning user set bleeding length: " + userSetAverageBleedingLength);


        }
        else{
            averageBleedingLength = statAverageBleedingLength;
            Log.d("p28", "returning stat avaerage bleeding length: " + statAverageBleedingLength);
        }

        return averageBleedingLength;
    }




    /**
     * The estimated ovulation start day is half the average cycle length minus 2.
     *
     * @return the estimated start day of ovulation
     */
    public int getOvulationStartDay() {
        // Integer division truncates, so a 28-day cycle gives 14 - 2 = 12 and a 29-day cycle also
        // gives 12; the value follows the user/stat choice on every call.
        return (getAverageCycleLength()/2 - 2 );
    }

    /**
     * Returns 5 unless setOvulationDuration has changed it in this instance.
     */
    public int getOvulationDuration() {
        return ovulationDuration;
    }

    public boolean isNotificationForOvulation() {
        return notificationForOvulation;
    }

    /**
     * Memory only; the flag returns to its default in a new instance.
     */
    public void setNotificationForOvulation(boolean notificationForOvulation) {
        this.notificationForOvulation = notificationForOvulation;
    }

    public boolean isNotificationForPeriod() {
        return notificationForPeriod;
    }

    public void setNotificationForPeriod(boolean notificationForPeriod) {
        this.notificationForPeriod = notificationForPeriod;
    }

    public int getLanguageValueFromPrefs() {
        return languageValueFromPrefs;
    }

    /**
     * Stored under Consts.LANG_VALUE_PREFS independently of the language code; neither language
     * setter changes the other value.
     */
    public void setLanguageValueFromPrefs(int languageValueFromPrefs) {
        this.languageValueFromPrefs = languageValueFromPrefs;
        averagesSharePrefs.edit().putInt(Consts.LANG_VALUE_PREFS,languageValueFromPrefs).apply();
    }

    public String getLanguageValueCode() {
        return languageValueCode;
    }

    public void setLanguageValueCode(String languageValueCode) {
        this.languageValueCode = languageValueCode;
        averagesSharePrefs.edit().putString(Consts.LANG_VALUE_CODE_PREFS,languageValueCode).apply();
    }

    public void setOvulationStartDay(int ovulationStartDay) {
        this.ovulationStartDay = ovulationStartDay;
    }

    public void setOvulationDuration(int ovulationDuration) {
        this.ovulationDuration = ovulationDuration;
    }

    public void setAverageCycleLength(int averageCycleLength) {
        this.averageCycleLength = averageCycleLength;
    }

    /**
     * These bound accessors read and write memory only, with no range checks.
     */
    public int getMinCycleDuration() {
        return minCycleDuration;
    }

    public void setMinCycleDuration(int minCycleDuration) {
        this.minCycleDuration = minCycleDuration;
    }

    public int getMaxCycleDuration() {
        return maxCycleDuration;
    }

    public void setMaxCycleDuration(int maxCycleDuration) {
        this.maxCycleDuration = maxCycleDuration;
    }

    public int getMinBleedingDuration() {
        return minBleedingDuration;
    }

    public void setMinBleedingDuration(int minBleedingDuration) {
        this.minBleedingDuration = minBleedingDuration;
    }

    public int getMaxBleedingDuration() {
        return maxBleedingDuration;
    }

    public void setMaxBleedingDuration(int maxBleedingDuration) {
        this.maxBleedingDuration = maxBleedingDuration;
    }

    public void setAverageBleedingLength(int averageBleedingLength) {
        this.averageBleedingLength = averageBleedingLength;
    }

    /**
     * Reads the same field as getIsUserDefinedBleeding, so both names return identical results.
     */
    public boolean isUserDefinedBleeding() {
        return isUserDefinedBleeding;
    }

    public boolean isUserDefinedCycle() {
        return isUserDefinedCycle;
    }

    public SharedPreferences getAveragesSharePrefs() {
        return averagesSharePrefs;
    }

    /**
     * Swapping preferences does not reload any field; values loaded earlier stay until
     * overwritten, and later persisting setters write to the new file.
     */
    public void setAveragesSharePrefs(SharedPreferences averagesSharePrefs) {
        this.averagesSharePrefs = averagesSharePrefs;
    }

    public int getMood() {
        return mood;
    }

    /**
     * Every tracking-option setter follows this pattern: update the field, then persist it under
     * its field name, e.g. setMood(2) stores 2 under "mood".
     */
    public void setMood(int mood) {
        this.mood = mood;
        averagesSharePrefs.edit().putInt("mood",mood).apply();
    }

    public int getOvulation() {
        return ovulation;
    }

    public void setOvulation(int ovulation) {
        this.ovulation = ovulation;
        averagesSharePrefs.edit().putInt("ovulation",ovulation).apply();
    }

    public int getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(int symptoms) {
        this.symptoms = symptoms;
        averagesSharePrefs.edit().putInt("symptoms",symptoms).apply();
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
        averagesSharePrefs.edit().putInt("weight",weight).apply();
    }

    public int getCytologicalSmear() {
        return cytologicalSmear;
    }

    public void setCytologicalSmear(int cytologicalSmear) {
        this.cytologicalSmear = cytologicalSmear;
        averagesSharePrefs.edit().putInt("cytologicalSmear",cytologicalSmear).apply();
    }

    public int getSexualContacts() {
        return sexualContacts;
    }

    public void setSexualContacts(int sexualContacts) {
        this.sexualContacts = sexualContacts;
        averagesSharePrefs.edit().putInt("sexualContacts",sexualContacts).apply();
    }

    public int getPill() {
        return pill;
    }

    public void setPill(int pill) {
        this.pill = pill;
        averagesSharePrefs.edit().putInt("pill",pill).apply();
    }

    public int getPregnancyTest() {
        return pregnancyTest;
    }

    public void setPregnancyTest(int pregnancyTest) {
        this.pregnancyTest = pregnancyTest;
        averagesSharePrefs.edit().putInt("pregnancyTest",pregnancyTest).apply();
    }

    public int getOvulationTest() {
        return ovulationTest;
    }

    public void setOvulationTest(int ovulationTest) {
        this.ovulationTest = ovulationTest;
        averagesSharePrefs.edit().putInt("ovulationTest",ovulationTest).apply();
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
        averagesSharePrefs.edit().putInt("period",period).apply();
    }
}
