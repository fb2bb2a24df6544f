/*
 * Keeps one shared cache of calendar days. It holds the days the user entered, indexed per month
 * into bleeding and ovulation lists, and per-month maps that merge those days with predicted
 * bleeding, fertile and ovulation days. calculateBloodDaysAndEventsForMonth walks recorded
 * bleeding days from newest to oldest and groups them into period starts, each with a cycle
 * length, a bleeding length, ovulation dates and fertile dates.
 * createCompleteMonthsDataForMonthAndOffset turns those starts into the per-month maps and
 * collects predicted period and ovulation starts.
 * reloadMonthDataAndBuffersForCurrentDisplayedMonth runs the chain in order: rebuild the indexes,
 * update averages in Settings, build the shown month and its neighbours, then refresh durations
 * and the day counters. All state lives in the one instance from getInstance, with lengths and
 * limits read from Config and Settings.
 */
package org.zenvatro;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.Period28App;
import org.pelrirel.period28.Consts;
import org.pelrirel.period28.Day;

public class MainDatasource {
    /**
     * A double, so that dividing a millisecond difference by it keeps the fraction for Math.ceil
     * in calculateDaysUntilNext.
     */
    private static final double ONE_DAY_MILLISECONDS_AS_DOUBLE = 86400000.0;
    /**
     * Marker for a counter with no value yet; calculateDaysUntilNext only searches while the
     * counter still equals this string.
     */
    public static final String EMPTY_DAYS_UNTIL = "???";
    /**
     * Flat list of user-clicked bleeding days and blank-click days, filled by
     * addDayInBloodDataCollections; it is sorted newest first only when
     * calculateBloodDaysAndEventsForMonth runs with a null month.
     */
    public ArrayList<Day> bloodDays;
    /**
     * Per-month lists, keyed by month string: bloodData holds the same days as bloodDays, each
     * month kept newest first, and ovulData holds user-filled ovulation days in insertion order.
     */
    public Map<String, ArrayList<Day>> bloodData, ovulData;
    /**
     * Month string used by the reload method; getInstance sets it to the month of the moment the
     * instance is created.
     */
    public String currentDisplayedMonth;
    /**
     * The single instance handed out by getInstance; clearDatasource sets it back to null.
     */
    private static MainDatasource sInstance;
    private Context context;
    private Map<String, Map<String, Day>> completeMonthsData;  // keyed by month string, then by date string
    /**
     * Days the user entered, keyed like completeMonthsData; it is the source from which the
     * bleeding and ovulation indexes and each complete month are rebuilt.
     */
    private Map<String, Map<String, Day>> userFilledMonthsData;
    /**
     * Grows each time a month is built, so a start can appear once per built month; the getFuture
     * methods return sorted copies, and the reload method replaces both lists.
     */
    public ArrayList<Long> periodStartTimestampIncludingPredictions;
    public ArrayList<Long> ovulationStartTimestampsIncludingPredictions;
    /**
     * Days gathered for later syncing; it starts as an empty set and can be replaced through the
     * setter.
     */
    public HashSet<Day> daysToCacheForSyncWithServer;

    /**
     * Only drops the shared reference, so the next getInstance call builds a fresh, empty
     * instance, while callers holding this object keep its data.
     */
    public void clearDatasource() {
        sInstance = null;
    }

    /**
     * Adding is skipped when the set was replaced with null, so nothing is thrown.
     */
    public void addDayToDaysToCacheForSyncWithServer(Day day) {
        if (daysToCacheForSyncWithServer != null) {
            daysToCacheForSyncWithServer.add(day);
        }
    }

    /**
     * Only reads what has already been built; it returns null when the month was never built or
     * has no day under that date string, and it does not build the month.
     */
    public Day getCompleteMonthsDataDayByTimeStamp(long timestamp) {
        String monthKey = Utilities.monthStringFromDate(new Date(timestamp));
        String dayKey = Utilities.dateStringForTimeStamp(timestamp);
        if (completeMonthsData != null && !completeMonthsData.isEmpty()) {
            Map<String, Day> stringDayMap = completeMonthsData.get(monthKey);
            if (stringDayMap != null && !stringDayMap.isEmpty()) {
                return stringDayMap.get(dayKey);
            }
        }
        return null;
    }

    /**
     * Same lookup as the complete-data version, but on the days the user entered, so predicted
     * days are never returned here.
     */
    public Day getUserFilledMonthsDataDayByTimeStamp(long timestamp) {
        String monthKey = Utilities.monthStringFromDate(new Date(timestamp));
        String dayKey = Utilities.dateStringForTimeStamp(timestamp);
        if (userFilledMonthsData != null && !userFilledMonthsData.isEmpty()) {
            Map<String, Day> stringDayMap = userFilledMonthsData.get(monthKey);
            if (stringDayMap != null && !stringDayMap.isEmpty()) {
                return stringDayMap.get(dayKey);
            }
        }
        return null;
    }

    /**
     * Synchronized so that two threads cannot each create an instance. Only the first call's
     * context is stored; later calls ignore their argument and return the same object with every
     * collection already created.
     */
    public static synchronized MainDatasource getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MainDatasource();
            // set current month to current date
            sInstance.currentDisplayedMonth = Utilities.monthStringFromDate(new Date());
            sInstance.context = context;
            sInstance.completeMonthsData = new HashMap<String, Map<String, Day>>();
            sInstance.userFilledMonthsData = new HashMap<String, Map<String, Day>>();
            sInstance.bloodDays = new ArrayList<Day>();
            sInstance.bloodData = new HashMap<String, ArrayList<Day>>();
            sInstance.ovulData = new HashMap<String, ArrayList<Day>>();
            sInstance.periodStartTimestampIncludingPredictions = new ArrayList<Long>();
            sInstance.ovulationStartTimestampsIncludingPredictions = new ArrayList<Long>();
            sInstance.daysToCacheForSyncWithServer = new HashSet<Day>();
            sInstance.periodDurations = new ArrayList<Long>();
            sInstance.periodStartTimestamps = new ArrayList<Long>();
        }
        return sInstance;
    }

    /**
     * Builds and caches the merged day map for one month, shifted by offset. The steps are: copy
     * the user days, get the period starts from calculateBloodDaysAndEventsForMonth (newest
     * first), then for each start mark its bleeding days, predict further periods for the newest
     * start only, and mark fertile and ovulation days. A month that is already cached is left
     * alone, so changed user data only shows after the reload method clears the cache.
     */
    public void createCompleteMonthsDataForMonthAndOffset(String month, int offset) {
        // With offset 0 the month string is used unchanged; otherwise it is shifted, for example
        // one month forward for offset 1.
        if (offset != 0) {
            month = Utilities.monthStringForMonthWithOffset(month, offset);
        }
        // check if this month is already loaded and if so don't load it again
        if (completeMonthsData.get(month) == null) {
            Config config = Config.getInstance(context);
            Settings settings = Settings.getInstance(context);
            Map<String, Day> monthData = new HashMap<String, Day>();
            // Copies, so the flags set below stay out of the Day objects held in userFilledMonthsData.
            if (userFilledMonthsData.get(month) != null) {
                // firstly put days from user filled data
                for (Map.Entry<String, Day> userDay : userFilledMonthsData.get(month).entrySet()) {
                    monthData.put(userDay.getKey(), userDay.getValue().clone());
                }
            }

            // Keys are period start timestamps in descending order, and each value holds
            // "fertiles" and "ovulations" lists.
            TreeMap<Long, Map<String, Object>> bloodDaysKeyData = calculateBloodDaysAndEventsForMonth(month);

            // pbd holds the start of the next, later period; it begins at Config's end value and
            // takes each entry's key at the end of the loop body, so every fill below stops before
            // the following recorded period.
            Long pbd = config.getUnixTimeEnd();
            long oneDayTime = Consts.ONE_DAY_IN_MILLIS;
            Log.d("p28", "create complete data for month: " + month);
            for (Map.Entry<Long, Map<String, Object>> entry : bloodDaysKeyData.entrySet()) {
                Log.d("p28", "blood key data entry key " + String.valueOf(entry.getKey()));
            }
            for (Map.Entry<Long, Map<String, Object>> entry : bloodDaysKeyData.entrySet()) {
                // mt - moon times, 1 -> current moon time, 2 -> the next moon time
                long dayDiff = Utilities.firstDateOfMonthTime(month) - entry.getKey();
                // Despite its name this is the average cycle length in milliseconds.
                long avPeriodLength = settings.getAverageCycleLength() * oneDayTime;
                // Counts how many cycles after this start the month begins, rounded up. For
                // example, a start 55 days before the first of the month with a 28-day cycle gives
                // ceil(55 / 28) = 2. For a start inside or after the month the difference is zero
                // or negative.
                long mt = (long) Math.ceil((double) dayDiff / avPeriodLength);  // how many times in front is this day

                // Forces at least one cycle ahead, so a start inside or after the month still
                // predicts the next cycle.
                if (mt <= 0) mt = 1;

                // The last day of the bleeding, assuming it lasts the average bleeding length; for
                // a 5-day length it is the start plus 4 days.
                long blEndDay = entry.getKey() + (settings.getAverageBleedingLength() - 1) * oneDayTime;

                // Walks only the part of the bleeding that falls inside this month, one day at a
                // time.
                for (long i = Math.max(entry.getKey(), Utilities.firstDateOfMonthTime(month)); i <= Math.min(Utilities.lastDateOfMonthTime(month), blEndDay); i += oneDayTime) {
                    String dateString = Utilities.dateStringForTimeStamp(i);
                    Day currentDay = monthData.get(dateString);
                    if (currentDay != null) {
                        // Only days without a user click are marked as bleeding; days the user set
                        // keep their own value.
                        if (currentDay.getIsUserClick() == Consts.ITS_FREE_FROM_USER_CLICK) {
                            currentDay.setBleeding(Consts.BLEEDING_NORMAL); // predicted
                            Log.d("p28", "setting day with bleeding after user click in complete month data");
                        }
                    } else {
                        Day newDayWithPrediction = new Day(i);
                        Log.d("p28", "adding day with bleeding after user click in complete month data");
                        newDayWithPrediction.setBleeding(Consts.BLEEDING_NORMAL);
                        monthData.put(dateString, newDayWithPrediction);
                    }
                }

                // Compares pbd with Config's end value; since pbd starts there and takes an entry
                // key after the first pass, this targets the newest period start, the only one
                // with no later recorded period.
                if (pbd == config.getUnixTimeEnd()) {
                    Log.d("p28", "pbd is unix time end");
                    // Runs once when mt is 1, and twice when mt is 2 or more, covering the cycle
                    // the month starts in and the one before it.
                    for (int i = 0; i <= (mt > 1 ? 1 : 0); i++) {
                        // if we are two cycles later - we need only to fill days for next cycle because the other day  was already filled in previous steps
                        long periodStart = entry.getKey() + (((mt - i) * settings.getAverageCycleLength())) * oneDayTime;
                        periodStartTimestampIncludingPredictions.add(periodStart);
                        long periodEnd = periodStart + (settings.getAverageBleedingLength() - 1) * oneDayTime;
                        // The marked days stop at the earliest of the month's last day, the
                        // predicted bleeding end, and pbd.
                        long endOfLoop = Math.min(Math.min(Utilities.lastDateOfMonthTime(month), periodEnd), pbd);
                        Log.d("p28", "month: " + month);
                        Log.d("p28", "average bleeding length: " + settings.getAverageBleedingLength());
                        Log.d("p28", "last date of month time: " + Utilities.lastDateOfMonthTime(month));
                        Log.d("p28", "blood day key: " + String.valueOf(entry.getKey()));
                        Log.d("p28", "next period start: " + periodStart);
                        Log.d("p28", "next period end: " + periodEnd);
                        Log.d("p28", "end of loop: " + endOfLoop);

                        // Existing days only get the prediction flag, so the user's values and the
                        // bleeding set above stay in place.
                        for (long j = Math.max(periodStart, Utilities.firstDateOfMonthTime(month)); j <= endOfLoop; j += oneDayTime) {
                                String dateString = Utilities.dateStringForTimeStamp(j);
                                Day currentDay = monthData.get(dateString);
                                if (currentDay != null) {
                                    Log.d("p28", "setting day with prediction in complete month data");
                                    currentDay.setIsBleedingPrediction(1);
                                } else {
                                    Log.d("p28", "putting new day with prediction in complete month data");
                                    Day newDayWithPrediction = new Day(j);
                                    newDayWithPrediction.setIsBleedingPrediction(1);
                                    monthData.put(dateString, newDayWithPrediction);
                                }
                        }
                    }
                }
                // next thing is to fill ovul days


                // first fill fertile days because they will be overriden with ovulss more priority for ovuls
                for (Long fertiles : (ArrayList<Long>) entry.getValue().get("fertiles")) {
                    // Only fertile dates inside this month are written; the rest are left for the
                    // build of their own month.
                    if (fertiles >= Utilities.firstDateOfMonthTime(month) && fertiles <= Utilities.lastDateOfMonthTime(month)) {
                        String dateString = Utilities.dateStringForTimeStamp(fertiles);
                            Day dayToPut = monthData.get(dateString);
                            if (dayToPut == null) {
                                dayToPut = new Day(fertiles);
                            }
                            // A predicted ovulation flags its fertile days as predictions; for a
                            // user-entered ovulation the day is marked as not the start day,
                            // unless it is already marked as the confirmed start day.
                            if (((ArrayList<String>) entry.getValue().get("ovulations")).contains("predicted")) {
                                dayToPut.setIsOvulationPrediction(1);
                            } else {
                                if(dayToPut.getIsStartDayOvulation() != Consts.DAY_IS_START_DAY_OVULATION) {
                                    // if its not confirmed
                                    dayToPut.setIsStartDayOvulation(Consts.DAY_IS_NOT_START_DAY_OVULATION);
                                }
                            }
                            monthData.put(dateString, dayToPut);
                    }
                }

                // populate predictions for far future ovuls in current month
                for (int i = 0; i <= (mt > 1 ? 1 : 0); i++) {
                    // if we are two cycles later - we need only to fill days for next cycle because the other day  was already filled in previous steps
                    long ovulationStart = entry.getKey() + ((((mt - i) * settings.getAverageCycleLength())) + settings.getOvulationStartDay()) * oneDayTime;
                    // Ovulation start is the period start plus whole cycles plus the configured
                    // ovulation start day; with a 28-day cycle, a start day of 14 and mt = 1, it
                    // is the start plus 42 days.
                    long ovulationEnd = ovulationStart + (settings.getOvulationDuration() - 1) * oneDayTime;
                    Log.d("p28", "ovulation duration is: " + settings.getOvulationDuration() + " ovulation end: " + Utilities.dateStringForTimeStamp(ovulationEnd) + " future is " + mt);
                    Log.d("p28", "ovulation start is: " + Utilities.dateStringForTimeStamp(ovulationStart));
                    // Like the days below, a start from the next recorded period on is not kept.
                    if (ovulationStart < pbd) {
                        ovulationStartTimestampsIncludingPredictions.add(ovulationStart);
                    }
                    // Capped like the bleeding predictions, so ovulation days never run into the
                    // next recorded period or past the month's end.
                    long endOfLoop = Math.min(Math.min(Utilities.lastDateOfMonthTime(month), ovulationEnd), pbd);

                    for (long j = Math.max(ovulationStart, Utilities.firstDateOfMonthTime(month)); j <= endOfLoop; j += oneDayTime) {
                        Log.d("p28", "looping for far future ovulation predictions");
                            String dateString = Utilities.dateStringForTimeStamp(j);
                            // first check if there is existing day in datasource with this date
                            Day dayToPut = monthData.get(dateString);
                            if (dayToPut == null) {
                                dayToPut = new Day(j);
                            }
                            // put day with not confirmed ovulation by user
                            dayToPut.setIsOvulationPrediction(1);
                            monthData.put(dateString, dayToPut);
                    }
                }

                // Moves pbd back to this start, so the next, older entry stops its fills before
                // it.
                pbd = entry.getKey();
            }
            // Cached even when empty, so an empty month is not rebuilt on the next request.
            completeMonthsData.put(month,monthData);
        }
    }

    /**
     * Builds the month plus one month on each side; each call returns at once for a month already
     * in the cache.
     */
    public void loadMonthDataAndBuffersForMonth (String month) {
        // first load the month itself
        createCompleteMonthsDataForMonthAndOffset(month, 0);

        // now load first a month before and one after
        // load month after
        createCompleteMonthsDataForMonthAndOffset(month, 1);

        // load month before
        createCompleteMonthsDataForMonthAndOffset(month, -1);
    }

    /**
     * Builds monthsCount months from month onward (offsets 0 to monthsCount - 1), which appends
     * their starts to the shared list, then returns a sorted copy.
     */
    public ArrayList<Long> getFuturePeriodStartDatesForMonthsAhead (String month, int monthsCount) {
        Period28App.publishToAMQP("MainDatasource.getFuturePeriodStartDatesForMonthsAhead-Entry",
                "monthString", month,
                "monthsAhead", monthsCount);
        // With monthsCount zero or negative nothing is built, and the copy holds only starts
        // gathered by earlier builds.
        for (int i = 0; i < monthsCount; i++) {
            createCompleteMonthsDataForMonthAndOffset(month, i);
        }

        // Copies without nulls, so sorting and the caller's changes never touch the shared list.
        ArrayList<Long> copyPeriods = new ArrayList<Long>();
        for(int i=0;i<periodStartTimestampIncludingPredictions.size();i++)
        {
            Long value=periodStartTimestampIncludingPredictions.get(i);
            if(value!=null) {
                copyPeriods.add(value);
            }
        }

        Collections.sort(copyPeriods);

        Period28App.publishToAMQP("MainDatasource.getFuturePeriodStartDatesForMonthsAhead-BeforeReturn",
                "copyPeriods", copyPeriods);

        return copyPeriods;
    }

    /**
     * Same flow as the period version, but over the collected ovulation starts.
     */
    public ArrayList<Long> getFutureOvulationStartDatesForMonthsAhead (String month, int monthsCount) {
        Period28App.publishToAMQP("MainDatasource.getFutureOvulationStartDatesForMonthsAhead-Entry",
                "monthString", month,
                "monthsAhead", monthsCount);

        for (int i = 0; i < monthsCount; i++) {
            createCompleteMonthsDataForMonthAndOffset(month, i);
        }

        ArrayList<Long> copyPeriods = new ArrayList<Long>();
        for(int i=0;i<ovulationStartTimestampsIncludingPredictions.size();i++)
        {
            Long value=ovulationStartTimestampsIncludingPredictions.get(i);
            if(value!=null) {
                copyPeriods.add(value);
            }
        }

        Collections.sort(copyPeriods);

        Period28App.publishToAMQP("MainDatasource.getFutureOvulationStartDatesForMonthsAhead-BeforeReturn",
                "copyPeriods", copyPeriods);

        return copyPeriods;
    }

    /**
     * Groups recorded bleeding days into periods and returns one entry per period start, keyed by
     * its timestamp in descending order. With a month, only bloodData for that month and the
     * predicted-month count before it is used, and the walk stops once days fall more than a cycle
     * before the month; with null, all of bloodDays is used. Each value holds "type",
     * "periodDuration" (days to the next later start, or -1), "bleedingDuration" (or -1),
     * "ovulations" and "fertiles".
     */
    public TreeMap<Long, Map<String, Object>> 
    calculateBloodDaysAndEventsForMonth (String month) {
        Config config = Config.getInstance(context);
        Settings settings = Settings.getInstance(context);
        // Reverse order puts the newest start first, so lastKey() is the oldest key stored so far,
        // which is always the entry added last in this newest-first walk.
        TreeMap<Long, Map<String, Object>> dataForSelectedMonth = new TreeMap<Long, Map<String,Object>>(Collections.reverseOrder());
        ArrayList<Day> bloodDataForSelectedMonth = new ArrayList<Day>();
        if (month != null) {
            // copy array only for interesting months from bloodData
            for (int i = 0; i < config.getPredictedMonths(); i++) {
                // Offsets 0, -1, -2 and so on; each month's list is already newest first, so the
                // combined list stays in descending order.
                ArrayList<Day> existingBloodDataForMonth = bloodData.get(Utilities.monthStringForMonthWithOffset(month, -i));
                if (existingBloodDataForMonth != null) {
                    bloodDataForSelectedMonth.addAll(existingBloodDataForMonth);
                }
            }
        } else {
            // just copy bloodDays array because there is no selected month
            Collections.sort(bloodDays, Collections.reverseOrder(new Comparator<Day>() {
                // Reversing this comparator sorts bloodDays newest first, the order the grouping
                // loop needs.
                @Override
                public int compare(Day lhs, Day rhs) {
                    return lhs.compareTo(rhs);
                }
            }));

            for (Day day : bloodDays) {
                Log.d("p28","blood days descend order: " + day.getDateString());
            }

            bloodDataForSelectedMonth.addAll(bloodDays);
        }
        // Left empty for a null month, so every period then gets a predicted ovulation.
        ArrayList<Day> ovulDataForSelectedMonth = new ArrayList<Day>();
        // the same months as the blood data, so a period keeps a user ovulation of an earlier month
        for (int i = 0; month != null && i < config.getPredictedMonths(); i++) {
            ArrayList<Day> existingOvulDataForSelectedMonth = ovulData.get(Utilities.monthStringForMonthWithOffset(month, -i));
            if (existingOvulDataForSelectedMonth != null) {
                ovulDataForSelectedMonth.addAll(existingOvulDataForSelectedMonth);
            }
        }

        // start with searching for data in blood days - blood data only has periods and maybe loose bleedings so now I want to organize data in calendar blocks
        Long pbd = config.getUnixTimeEnd(); // pbd - period beginning date
        // Tracks the latest day of the bleeding run being walked; a date of 0 means no run is
        // open.
        Day currentBloodEnd = new Day(0L, 0);
        // Bleeding durations are only measured for days before now minus the maximum bleeding
        // duration, so a run that may still be going on is not counted.
        long startDate = aMaxBleedingDurationAgo();
        long oneDayTime = Consts.ONE_DAY_IN_MILLIS;
        // Walks days newest first, so each bleeding day is either an earlier day of the period
        // already stored or the start of an older period.
        for (Day bloodDay : bloodDataForSelectedMonth) {

            // Days this close to a later stored start count as the same period; with an average
            // bleeding length of 5 and a gap factor of 2 the window is 10 days.
            long resetBleedingTimeInterval = bloodDay.getDate() + Math.round((double) settings.getAverageBleedingLength() * config.getPeriodGapFactor()) * oneDayTime;
            Log.d("p28", "reset blood time interval: " + resetBleedingTimeInterval);
            Log.d("p28", "current day: " + Utilities.dateStringForTimeStamp(bloodDay.getDate()));
            // A run end further away than the window belongs to another period, so it is dropped.
            if (currentBloodEnd.getDate() > resetBleedingTimeInterval) {
                currentBloodEnd = new Day(0L, 0);
            }

            // A blank-click day ends a run rather than adding to it: it moves the run end to the
            // day before, when no bleeding end has been recorded yet.
            if (bloodDay.getIsUserClick() == Consts.ITS_BLANK_CLICK) {
                Log.d("p28", "its clear day, continueing to next blood day");
                // clear day - the diff between current day and current blood end - because every clear day is at the beginning
                // of period gap so there is no actual need to check between end points and resetBleedingPoint
                if (currentBloodEnd.getBleeding() == 0 || currentBloodEnd.getIsUserClick() == Consts.ITS_BLANK_CLICK) {
                    // Changes are made on the shared run-end object, so later days see them.
                    currentBloodEnd.setIsUserClick(Consts.ITS_BLANK_CLICK); // set to clear day
                    long theDayBefore = bloodDay.getDate() - oneDayTime;
                    currentBloodEnd.setDate(theDayBefore);
                }

            } else {
                // Opens a run at the first bleeding day met after a reset; later days of the same
                // run leave the end in place.
                if (currentBloodEnd.getDate() == 0) {
                    currentBloodEnd.setDate(bloodDay.getDate());
                    currentBloodEnd.setBleeding(bloodDay.getBleeding());
                    currentBloodEnd.setIsUserClick(bloodDay.getIsUserClick());
                    Log.d("p28", "its not clear day, setting timestamp: " + bloodDay.getDate());
                }

                // When the last stored start lies inside this day's window, that entry is replaced
                // by this earlier day. For bleeding days 12, 11 and 10 of a month with a 10-day
                // window, entries for the 12th and then the 11th are removed and only the 10th
                // stays as the start.
                if(dataForSelectedMonth.keySet().size() > 0) {
                    // if key in dataForSelectedMonth is from days far enough in time than we need to remove value forencountered key because its ok as long as its not just period gap
                    pbd = dataForSelectedMonth.lastKey();
                    // After the removal pbd falls back to the previous stored start, or to
                    // Config's end value when none is left.
                    if (pbd <= resetBleedingTimeInterval) {
                        dataForSelectedMonth.remove(pbd);
                        if (dataForSelectedMonth.keySet().size() > 0) {
                            pbd = dataForSelectedMonth.lastKey();
                        } else {
                            pbd = config.getUnixTimeEnd();
                        }
                    } else {
                        if (month != null) {
                            // Only reached once the walk has left the period, so older data cannot
                            // change the months this call is for.
                            if (bloodDay.getDate() < Utilities.firstDateOfMonthTime(month) - settings.getAverageCycleLength() * oneDayTime) {
                                // too far in past, no need for continue
                                break;
                            }
                        }
                    }
                }

                // Compared against the cutoff taken once before the loop.
                boolean isFarEnough = bloodDay.getDate() < startDate;

                HashMap<String, Object> bloodDayKeyData = new HashMap<String, Object>();
                bloodDayKeyData.put("type", bloodDay.getBleeding());


                // Days from this start to the next later start, rounded; for example 27.96 days,
                // caused by a clock change, becomes 28.
                Long periodDuration = -1L;
                // Stays -1 when pbd still holds Config's end value, which is the case for the
                // newest period.
                if (pbd != config.getUnixTimeEnd()) {
                    periodDuration = Math.round((double) (pbd - bloodDay.getDate()) / oneDayTime);
                }

                bloodDayKeyData.put("periodDuration",periodDuration);
                Long bleedingDuration = -1L;
                if (isFarEnough) {
                    Log.d("p28","far enough");
                }
                // A single-day run, whose end equals its start, keeps -1; otherwise days 10 to 12
                // give (12 - 10) + 1 = 3.
                if (currentBloodEnd.getDate() != bloodDay.getDate()) {
                    Log.d("p28","blood end date not current da");
                    if (isFarEnough) {
                        // Counts both ends, hence the + 1.
                        bleedingDuration = Math.round((double) (currentBloodEnd.getDate() - bloodDay.getDate()) / oneDayTime) + 1;
                    }
                }
                bloodDayKeyData.put("bleedingDuration",bleedingDuration);

                // User ovulations strictly between this start and the next later start belong to
                // this period.
                for (Day ovulationDay : ovulDataForSelectedMonth) {
                    // find which ovulation days contain this day so we can map them to this period
                    if (ovulationDay.getDate() > bloodDay.getDate() && ovulationDay.getDate() < pbd) {
                        // The list alternates timestamp and a label, so index 0 is always the
                        // first timestamp.
                        if (bloodDayKeyData.get("ovulations") == null) {
                            bloodDayKeyData.put("ovulations", new ArrayList<Object>());
                        }
                        ((ArrayList)bloodDayKeyData.get("ovulations")).add(ovulationDay.getDate());
                        ((ArrayList)bloodDayKeyData.get("ovulations")).add("ovulation");
                    }
                }

                // Without a user ovulation in range, one is predicted at the configured start day
                // after the period start.
                if (bloodDayKeyData.get("ovulations") == null) {
                    // lets populate predicted ovulations
                    ArrayList predictedOvulations = new ArrayList();

                    // With a start day of 14 the predicted ovulation is the period start plus 14
                    // days.
                    long ovulationStartDay = bloodDay.getDate() + (long)settings.getOvulationStartDay() * oneDayTime;
                    predictedOvulations.add(ovulationStartDay);
                    predictedOvulations.add("predicted");

                    bloodDayKeyData.put("ovulations", predictedOvulations);
                }

                // Both branches below read only index 0, the first ovulation date.
                ArrayList<Object> predictedOvulations = (ArrayList)bloodDayKeyData.get("ovulations");
                if (predictedOvulations.contains("predicted")) {
                    // Predicted fertile days run from the predicted ovulation for the configured
                    // duration, for example 3 days for a duration of 3.
                    for (int i=0;i<settings.getOvulationDuration();i++) {
                        if (bloodDayKeyData.get("fertiles") == null) {
                            bloodDayKeyData.put("fertiles", new ArrayList<Object>());
                        }
                        long fertiles = (Long)predictedOvulations.get(0) + (long)i * oneDayTime;
                        ((ArrayList)bloodDayKeyData.get("fertiles")).add(fertiles);
                    }
                } else {
                    // populate fertile days from (ovul day -2, ovul day +2)
                    for (int i=-2;i<=2;i++) {
                        if (bloodDayKeyData.get("fertiles") == null) {
                            bloodDayKeyData.put("fertiles", new ArrayList<Object>());
                        }
                        // For a user ovulation, the fertile days are the two days on each side,
                        // and the ovulation day itself is skipped.
                        if (i!= 0) {
                            long fertiles = (Long) predictedOvulations.get(0) + (long) i * oneDayTime;
                            ((ArrayList) bloodDayKeyData.get("fertiles")).add(fertiles);
                        }
                    }
                }

                // Stored after any removal above, so this day becomes the oldest key and the next
                // day is compared against it.
                dataForSelectedMonth.put(bloodDay.getDate(),bloodDayKeyData);
            }
        }
        Log.d("p28", "blood days key data for selected month is: " + dataForSelectedMonth);
        // Empty when there are no bleeding days in the chosen range.
        return dataForSelectedMonth;
    }

    /**
     * Averages the cycle and bleeding lengths of the newest periods and stores them in Settings.
     * Only values inside the Settings min and max are used, and an average is only written when
     * exactly the configured count of values was found; otherwise the stored statistic keeps its
     * old value.
     */
    private void calculateAverageDurationsInfo () {
        Config config = Config.getInstance(context);
        Settings settings = Settings.getInstance(context);

        ArrayList<Long> bleedingDurations = new ArrayList<Long>();
        ArrayList<Long> periodDurations = new ArrayList<Long>();

        // The null month makes it use every recorded bleeding day, newest first, so the newest
        // cycles are counted first.
        TreeMap<Long, Map<String, Object>> bloodDaysKeyData = calculateBloodDaysAndEventsForMonth(null);

        // The newest entry has periodDuration -1 and is skipped for the cycle average.
        for (Map.Entry<Long, Map<String, Object>> entry : bloodDaysKeyData.entrySet()) {
            Map<String, Object> currentEntryValue = entry.getValue();

            long periodDuration = -1;
            if (currentEntryValue != null && currentEntryValue.get("periodDuration") != null) {

                periodDuration = (long) currentEntryValue.get("periodDuration");
            }

            // we want to use only the configured count of last cycles
            if (periodDurations.size() < config.getCountOfCyclesForCalculatingAverageCycleDuration() && periodDuration != -1) {
                // limit the value to the allowed cycle duration range
                if (periodDuration >= settings.minCycleDuration && periodDuration <= settings.maxCycleDuration) {
                    periodDurations.add(periodDuration);
                }
            }

            long bleedingDuration = -1;
            if (currentEntryValue != null && currentEntryValue.get("bleedingDuration") != null) {

                bleedingDuration = (long) currentEntryValue.get("bleedingDuration");
            }

            // Both lists fill up to the same configured count, each on its own.
            if (bleedingDurations.size() < config.getCountOfCyclesForCalculatingAverageCycleDuration() && bleedingDuration != -1) {
                // limit the value to the allowed bleeding duration range
                if (bleedingDuration >= settings.minBleedingDuration && bleedingDuration <= settings.maxBleedingDuration) {
                    bleedingDurations.add(bleedingDuration);
                }
            }

            // Stops as soon as both lists are full, so older cycles are never read.
            if (periodDurations.size() == config.getCountOfCyclesForCalculatingAverageCycleDuration() &&
                    bleedingDurations.size() == config.getCountOfCyclesForCalculatingAverageCycleDuration()) {

                break;
            }
        }
        long averageCycleDuration = 0, averageBleedingLength = 0;

        if (periodDurations.size() == config.getCountOfCyclesForCalculatingAverageCycleDuration()) {
            for (int i=0; i<periodDurations.size(); i++) {
                averageCycleDuration += periodDurations.get(i);
            }
            // Rounded mean, for example a count of 3 with 28, 30 and 29 gives 87 / 3 = 29.
            averageCycleDuration = Math.round((double)averageCycleDuration / periodDurations.size());
        }

        if (bleedingDurations.size() == config.getCountOfCyclesForCalculatingAverageCycleDuration()) {
            for (int i=0; i<bleedingDurations.size(); i++) {
                averageBleedingLength += bleedingDurations.get(i);
            }
            averageBleedingLength = Math.round((double)averageBleedingLength / bleedingDurations.size());
        }

        // A zero means not enough values were found, and the stored statistic is left unchanged.
        if (averageCycleDuration > 0) {
            settings.setStatAverageCycleLength((int) averageCycleDuration);
        }

        if (averageBleedingLength > 0) {
            settings.setStatAverageBleedingLength((int) averageBleedingLength);
        }
        Log.d("p28", "average bleeding length: " + averageBleedingLength);
        Log.d("p28", "average period length: " + averageCycleDuration);
    }

    /**
     * The order matters: the cache and start lists are cleared so months are rebuilt, the indexes
     * are rebuilt from user data before anything reads them, and the averages are written to
     * Settings before the months are built from Settings values.
     */
    public void reloadMonthDataAndBuffersForCurrentDisplayedMonth () {
        Log.d("sadasdasdas", "reloadMonthDataAndBuffersForCurrentDisplayedMonth ");
        completeMonthsData = new HashMap<String, Map<String, Day>>(); // reset so data can be loaded again with current user data
        periodStartTimestampIncludingPredictions = new ArrayList<>();
        ovulationStartTimestampsIncludingPredictions = new ArrayList<>();
        // Must come before the calculations, which read bloodDays, bloodData and ovulData.
        getOvulationAndBloodFromFilledMap();
        calculateAverageDurationsInfo();
        // The shown month and both neighbours are built with the current data.
        loadMonthDataAndBuffersForMonth(currentDisplayedMonth);
        getAllPeriodDurations();
        getFuturePeriodEvents();
    }

    /**
     * Fills the two parallel lists from the null-month grouping, newest period first; the same
     * index in each belongs to one period, and the newest one has duration -1.
     */
    private void getAllPeriodDurations() {
        periodStartTimestamps = new ArrayList<>();
        periodDurations = new ArrayList<>();
        TreeMap<Long, Map<String, Object>> longMapTreeMap = calculateBloodDaysAndEventsForMonth(null);
        for (Map.Entry<Long, Map<String, Object>> longMapEntry : longMapTreeMap.entrySet()) {
            Map<String, Object> value = longMapEntry.getValue();
            Long key = longMapEntry.getKey();
            for (Map.Entry<String, Object> mapDays : value.entrySet()) {
                if (mapDays.getKey().equals("periodDuration")) {
                    // Parsed from its text, since the value is stored as an Object.
                    Long aLong = Long.valueOf(mapDays.getValue().toString());
                    periodDurations.add(aLong);
                    periodStartTimestamps.add(key);
                }
            }
        }
    }

    /**
     * Both counters hold EMPTY_DAYS_UNTIL or a whole number of days as text.
     */
    private String daysTillNextPeriod, daysTillNextOvulation;
    /**
     * Parallel to periodStartTimestamps, rebuilt together by getAllPeriodDurations and set to
     * empty lists in getInstance.
     */
    public ArrayList<Long> periodDurations;
    private ArrayList<Long> periodStartTimestamps;

    /**
     * Only today's month and the next month are checked; they are built here when missing.
     */
    public void getFuturePeriodEvents() {
        // Reset first, so a counter that finds nothing stays EMPTY_DAYS_UNTIL.
        daysTillNextPeriod = EMPTY_DAYS_UNTIL;
        daysTillNextOvulation = EMPTY_DAYS_UNTIL;
        long today = System.currentTimeMillis();
        Date todayDate = new Date(today);
        String currentMonthString = Utilities.monthStringFromDate(todayDate);
        // Offset 0 is checked before offset 1, and once a counter is found the second month cannot
        // change it.
        for (int i = 0; i <= 1; i++) {
            createCompleteMonthsDataForMonthAndOffset(currentMonthString, i);
            Map<String, Day> map = completeMonthsData.get(Utilities.monthStringForMonthWithOffset(currentMonthString, i));
            daysTillNextPeriod = calculateDaysUntilNext(map, today, daysTillNextPeriod, true);
            daysTillNextOvulation = calculateDaysUntilNext(map, today, daysTillNextOvulation, false);
        }
    }

    /**
     * Returns result unchanged unless it is still EMPTY_DAYS_UNTIL and the map has days. Otherwise
     * it walks the days in date-string order and returns the first matching day that is today or
     * later. For periods only bleeding predictions match; for ovulations a prediction or a day
     * with ovulation 1 marked as the confirmed start day matches.
     */
    private String calculateDaysUntilNext(Map<String, Day> map, long today, String result, boolean isPeriod) {
        if (result.equals(EMPTY_DAYS_UNTIL) && map != null && !map.isEmpty()) {
            // Copying into a TreeMap orders the days by their date-string keys.
            TreeMap<String, Day> treeMap = new TreeMap<>(map);
            for (Map.Entry<String, Day> dayEntry : treeMap.entrySet()) {
                Day day = dayEntry.getValue();
                String key = dayEntry.getKey();
                boolean isPrediction = isPeriod ? day.getIsBleedingPrediction() == 1 : day.getIsOvulationPrediction() == 1;
                boolean isEvent = isPeriod ? false : day.getOvulation() == 1 && day.getIsStartDayOvulation() == Consts.DAY_IS_START_DAY_OVULATION;
                if (!isPrediction && !isEvent) {
                    continue;
                }
                String todayTimestamp = Utilities.dateStringForTimeStamp(today);
                // A matching day under today's date string gives "0" even when its timestamp is
                // earlier than now.
                if (todayTimestamp.equals(key)) {
                    return "0";
                }
                // Past matching days give a negative or zero difference and are skipped.
                long diff = day.getDate() - today;
                if (diff > 0) {
                    // Rounds up, so a matching day 36 hours ahead gives ceil(1.5) = 2.
                    return String.valueOf((long) Math.ceil(diff / ONE_DAY_MILLISECONDS_AS_DOUBLE));
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the three indexes from scratch out of userFilledMonthsData, so days removed from
     * that data also leave the indexes.
     */
    private void getOvulationAndBloodFromFilledMap() {
        bloodDays = new ArrayList<Day>();
        bloodData = new HashMap<String, ArrayList<Day>>();
        ovulData = new HashMap<String, ArrayList<Day>>();

        for (Map.Entry<String, Map<String, Day>> monthEntry : userFilledMonthsData.entrySet()) {
            // key is the month string
            Map<String, Day> value = monthEntry.getValue();
            String monthString = monthEntry.getKey();
            for (Map.Entry<String, Day> dayEntry : value.entrySet()) {
                Day day = dayEntry.getValue();
                addDayInBloodDataCollections(monthString, day);
                addDayInOvulationCollections(monthString, day);
            }
        }
    }

    /**
     * Indexes the day and stores it under its date string in the month map, replacing any earlier
     * day with that date. Complete months that are already built are not updated.
     */
    public void addDayInUserFilledDataMonth(String month, Day day) {
        String dayDateKey = Utilities.dateStringForTimeStamp(day.getDate());
        addDayInBloodDataCollections(month, day);
        addDayInOvulationCollections(month, day);

        if (userFilledMonthsData.get(month) != null) {
            Map<String, Day> monthData = userFilledMonthsData.get(month);
            monthData.put(dayDateKey, day);
            userFilledMonthsData.put(month,monthData);
        } else {
            Map<String, Day> monthData = new HashMap<String, Day>();
            monthData.put(dayDateKey, day);
            userFilledMonthsData.put(month,monthData);
        }
    }

    /**
     * Indexes bleeding days clicked by the user, and blank-click days, which mark the end of a
     * bleeding run.
     */
    private void addDayInBloodDataCollections(final String monthString, final Day day) {
        if ((day.getBleeding() != 0 && day.getIsUserClick() == Consts.ITS_USER_CLICK) || day.getIsUserClick() == Consts.ITS_BLANK_CLICK) {
            Log.d("p28", "adding blood day in blood days");
            bloodDays.add(day);
            if (bloodData.get(monthString) != null) {
                bloodData.get(monthString).add(day);
                // The list is sorted again after each add, keeping the month newest first as the
                // grouping walk needs.
                Collections.sort(bloodData.get(monthString), Collections.reverseOrder(new Comparator<Day>() {
                    @Override
                    public int compare(Day lhs, Day rhs) {
                        return lhs.compareTo(rhs);
                    }
                }));
            } else {
                // A new list holds one day, so no sort is needed.
                bloodData.put(monthString, new ArrayList<Day>());
                bloodData.get(monthString).add(day);
            }
        }
    }

    /**
     * Only user-filled days with a non-zero ovulation value are indexed; the lists are not sorted.
     */
    private void addDayInOvulationCollections(String monthString, Day day) {
        if (day.getOvulation() != 0 && day.getIsUserFilled()) {
            if (ovulData.get(monthString) != null) {
                ovulData.get(monthString).add(day);
            } else {
                ovulData.put(monthString, new ArrayList<Day>());
                ovulData.get(monthString).add(day);
            }
        }
    }

    private long aMaxBleedingDurationAgo () {
        Date currentDate = new Date();
        Settings settings = Settings.getInstance(context);
        // For a maximum bleeding duration of 10, this is now minus 10 days in milliseconds.
        return currentDate.getTime() - settings.maxBleedingDuration * Consts.ONE_DAY_IN_MILLIS;
    }

    /**
     * Returns the live cache itself, so a change made by the caller alters what later lookups see.
     */
    public Map<String, Map<String, Day>> getCompleteMonthsData() {
        return completeMonthsData;
    }

    public Map<String, Map<String, Day>> getUserFilledMonthsData() {
        return userFilledMonthsData;
    }

    /**
     * Replaces the source map; the indexes and cached months only reflect it after the reload
     * method runs.
     */
    public void setUserFilledMonthsData(Map<String, Map<String, Day>> userFilledMonthsData) {
        this.userFilledMonthsData = userFilledMonthsData;
    }

    /**
     * Passing null turns addDayToDaysToCacheForSyncWithServer into a no-op.
     */
    public void setDaysToCacheForSyncWithServer(HashSet<Day> daysToCacheForSyncWithServer) {
        this.daysToCacheForSyncWithServer = daysToCacheForSyncWithServer;
    }

    public HashSet<Day> getDaysToCacheForSyncWithServer() {
        return daysToCacheForSyncWithServer;
    }

    public ArrayList<Long> getPeriodDurations() {
        return periodDurations;
    }

    public ArrayList<Long> getPeriodStartTimestamps() {
        return periodStartTimestamps;
    }

    /**
     * Holds EMPTY_DAYS_UNTIL until getFuturePeriodEvents finds a day, and is null before its first
     * run.
     */
    public String getDaysTillNextPeriod() {
        return daysTillNextPeriod;
    }

    public String getDaysTillNextOvulation() {
        return daysTillNextOvulation;
    }
}
