/*
 * Synchronizes a cycle-tracking diary and its display settings with a remote HTTPS API. It
 * downloads day data and settings as JSON, turns them into Day objects and Settings values, and
 * sends local days and settings back as form-encoded POST bodies. Every request carries the same
 * authentication pair, read from the user_profile_data shared preferences by buildAuthString.
 * Download methods return the raw body as text, which the caller then hands to an extract or parse
 * method. Day parsing and the two serializers use one vocabulary of category keys and item words,
 * so a word changed in one place must change in all of them. Network failures and malformed JSON
 * are caught and printed, leaving an empty string, -1, 0, null or a partly filled result.
 */
package org.pelrirel.period28;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.zenvatro.MainDatasource;
import org.zenvatro.Settings;
import hirondelle.date4j.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.utils.Utils;

/**
 * One instance per Context. The extract methods replace the shared daysToAddInDB field on each
 * call, so two threads parsing through the same instance would share and overwrite that field.
 */
public class JSONDataParser {

    /**
     * Key pattern for the indexed list of hidden sections in the outgoing settings form, for
     * example hidden[0] and hidden[1].
     */
    public static final String HIDDEN_PARAM_KEY_FORMAT = "hidden[%d]";
    /**
     * Used for the outgoing settings form and again by updateUserPreferences when reading
     * user_preferences, so the same key names travel both ways. An empty value means the length is
     * not user-defined.
     */
    public static final String PERIOD_PARAMS_KEY = "period";
    public static final String DURATION_PARAMS_KEY = "duration";
    /**
     * Both values are inserted as stored, with no URL encoding. This string forms either the whole
     * POST body or one end of it.
     */
    private static final String AUTH_STRING_FORMAT = "period28auth=%s&dscauth=%s";

    /**
     * Holds the result of the latest extract call. Each extract call swaps in a fresh set ordered
     * by DaysComparator, so this initial comparator-less set is replaced before any day is added.
     */
    private TreeSet<Day> daysToAddInDB = new TreeSet<>();
    /**
     * Used for shared preferences, Settings and MainDatasource lookups. The settings fetch and
     * updateSettingsFromServer take their own Context argument instead.
     */
    private Context context;

    public JSONDataParser(Context context) {
        this.context = context;
    }

    /**
     * Expects a JSON object keyed by day text, where each entry holds a daily_data object in the
     * category format. Each key becomes millis through Utils.fromMonthFormatToMillis and is parsed
     * into a Day, and the set is also stored in daysToAddInDB. A JSONException stops the loop:
     * days already parsed are kept and later ones are dropped. An empty object yields an empty
     * set.
     */
    public TreeSet<Day> extractAllModifiedDataFromJSON(String jsonData) {
        daysToAddInDB = new TreeSet<>(new DaysComparator());
        try {
            JSONObject daysObject = new JSONObject(jsonData);
            JSONArray daysArray = daysObject.names();
            // names() is null for an empty object, when nothing was modified
            for (int i = 0; daysArray != null && i < daysArray.length(); i++) {
                String dayText = daysArray.getString(i);
                // A day entry without daily_data throws here and ends parsing for every later day.
                JSONObject dailyData = daysObject.getJSONObject(dayText)
                        .getJSONObject("daily_data");
                // Unlike the full-data path, the Day gets only its millis here; its date string is
                // not set.
                Day day = parseModifiedJSONDayInDay(Utils.fromMonthFormatToMillis(dayText), dailyData);
                daysToAddInDB.add(day);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return daysToAddInDB;
    }

    /**
     * Builds a Day by handing each category array present in daily_data to its manage method, in
     * the fixed order event, blood, symptom, weight, note, mood. A JSONException in one category
     * skips the categories after it, and the partly filled Day is still returned.
     */
    private Day parseModifiedJSONDayInDay(long millis, JSONObject dayData) {
        Day newDay = new Day(millis);
        JSONArray stuffsForDay = dayData.names();
        try {
            for (int i = 0; i < stuffsForDay.length(); i++) {
                if (dayData.has("event")) {
                    JSONArray items = dayData.getJSONArray("event");
                    manageEventsData(newDay, items);
                }
                if (dayData.has("blood")) {
                    JSONArray items = dayData.getJSONArray("blood");
                    manageBleedingData(newDay, items);
                }

                if (dayData.has("symptom")) {
                    JSONArray items = dayData.getJSONArray("symptom");
                    manageSymptomsData(newDay, items);
                }

                if (dayData.has("weight")) {
                    JSONArray items = dayData.getJSONArray("weight");
                    manageWeightData(newDay, items);
                }
                if (dayData.has("note")) {
                    JSONArray items = dayData.getJSONArray("note");
                    manageNoteData(newDay, items);
                }
                if (dayData.has("mood")) {
                    JSONArray items = dayData.getJSONArray("mood");
                    manageMoodData(newDay, items);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newDay;
    }

    /**
     * Same category dispatch as parseModifiedJSONDayInDay, but it takes the day text itself,
     * converts it to millis and keeps the text as the Day's date string.
     */
    private Day parseJSONDayInDay(String dateString, JSONObject dayData) {
        Day newDay = new Day(Utils.fromMonthFormatToMillis(dateString));
        // Set before the category handlers run, so the pregnancy-test log line in manageEventsData
        // can print the date.
        newDay.setDateString(dateString);
        JSONArray stuffsForDay = dayData.names();
        try {
            for (int i = 0; i < stuffsForDay.length(); i++) {
                if (dayData.has("event")) {
                    JSONArray items = dayData.getJSONArray("event");
                    manageEventsData(newDay, items);
                }
                if (dayData.has("blood")) {
                    JSONArray items = dayData.getJSONArray("blood");
                    manageBleedingData(newDay, items);
                }

                if (dayData.has("symptom")) {
                    JSONArray items = dayData.getJSONArray("symptom");
                    manageSymptomsData(newDay, items);
                }

                if (dayData.has("weight")) {
                    JSONArray items = dayData.getJSONArray("weight");
                    manageWeightData(newDay, items);
                }
                if (dayData.has("note")) {
                    JSONArray items = dayData.getJSONArray("note");
                    manageNoteData(newDay, items);
                }
                if (dayData.has("mood")) {
                    JSONArray items = dayData.getJSONArray("mood");
                    manageMoodData(newDay, items);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newDay;
    }

    /**
     * Parses the full-data response. all_data maps month keys to objects whose data member maps
     * day text to a day object in the category format. Each Day goes into daysToAddInDB, and days
     * flagged user-filled are also registered with MainDatasource under their month key. Nothing
     * is returned; the parsed set stays in the field.
     */
    public void extractAllDataFromJSON(String jsonData) {

        daysToAddInDB = new TreeSet<>(new DaysComparator());
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // The empty-array form means there is no data. It is checked before getJSONObject is
            // tried on all_data. A missing all_data member throws and is caught below.
            if (!jsonObject.getString("all_data").equals("[]")) {
                JSONObject monthsObject = jsonObject.getJSONObject("all_data");
                JSONArray months = monthsObject.names();
                // Nested loops: months first, then days within each month's data object. A failure
                // at any level abandons the rest of the parse but keeps the days added so far.
                for (int i = 0; i < months.length(); i++) {

                    JSONObject daysObject = monthsObject
                            .getJSONObject(months.getString(i)).getJSONObject(
                                    "data");
                    JSONArray days = daysObject.names();
                    for (int j = 0; j < days.length(); j++) {
                        String monthText = days.getString(j);
                        JSONObject day = daysObject.getJSONObject(monthText);
                        Day dayToAddInDB = parseJSONDayInDay(monthText, day);
                        daysToAddInDB.add(dayToAddInDB);
                        MainDatasource mainDS = MainDatasource
                                .getInstance(context);
                        // Only days with at least one user-entered item are registered. Bleeding
                        // words and fertile-only days leave the user-filled flag unchanged, so
                        // such days are skipped here unless another category set the flag.
                        if (dayToAddInDB.getIsUserFilled()) {
                            mainDS.addDayInUserFilledDataMonth(months.getString(i), dayToAddInDB);
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads the full data set by POSTing only the auth string. Lines are rejoined with a
     * newline after each, so the result ends with one, which JSON parsing ignores. Any
     * IOException, including the one getInputStream raises for an HTTP error status, gives an
     * empty string, which new JSONObject then rejects. This blocks on the network, so, like every
     * request method here, it must not run on the Android main thread.
     */
    public String getAllDataToJSONString() {
        String allDataJSONString = "";
        String authString = buildAuthString(context);
        try {
            URL url = new URL("https://m.cycle-sync.example/api.php?content=json-all-data");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.setRequestMethod("POST");
            // The body must be fully written and the stream closed before getInputStream is
            // called, because that call completes the request and waits for the response.
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            // writeBytes keeps only the low byte of each char, so the auth values go out intact
            // only when they are ASCII.
            request.writeBytes(authString);
            request.flush();
            request.close();
            // UTF-8 is named here; the other download methods use the reader's default charset.
            InputStreamReader isr = new InputStreamReader(connection.getInputStream(),
                    "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            allDataJSONString = sb.toString();

            isr.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allDataJSONString;
    }

    /**
     * Same POST-and-read pattern as getAllDataToJSONString, but for the json-3m-data content. It
     * returns an empty string on failure.
     */
    public String getLastThreeMonthsToJSONString() {
        String allDataJSONString = "";
        String authString = buildAuthString(context);
        try {
            URL url = new URL("https://m.cycle-sync.example/api.php?content=json-3m-data");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.setRequestMethod("POST");
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            request.writeBytes(authString);
            request.flush();
            request.close();
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            allDataJSONString = sb.toString();

            isr.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allDataJSONString;

    }


    /**
     * Applies bleeding words in array order. clear resets the click state and both bleeding
     * fields, each level word sets one bleeding level, and start marks the first bleeding day.
     * Because clear is checked apart from the level chain, ["clear","heavy"] ends with
     * BLEEDING_HEAVY and ITS_USER_CLICK, while ["start","clear"] ends with bleeding 0 and no start
     * day. Unknown words are ignored, and none of these words mark the day user-filled.
     */
    private void manageBleedingData(Day day, JSONArray dayDataArray)
            throws JSONException {
        for (int i = 0; i < dayDataArray.length(); i++) {
            String itemStr = dayDataArray.getString(i);

            if (itemStr.equals("clear")) {
                day.setIsUserClick(Consts.ITS_BLANK_CLICK);
                day.setIsStartDayBleeding(0);
                day.setBleeding(0);
            }
            if (itemStr.equals("drops")) {
                day.setBleeding(Consts.BLEEDING_SPOTTING);
                day.setIsUserClick(Consts.ITS_USER_CLICK);
            } else if (itemStr.equals("weak")) {
                day.setBleeding(Consts.BLEEDING_WEAK);
                day.setIsUserClick(Consts.ITS_USER_CLICK);
            } else if (itemStr.equals("normal")) {
                day.setBleeding(Consts.BLEEDING_NORMAL);
                day.setIsUserClick(Consts.ITS_USER_CLICK);
            } else if (itemStr.equals("heavy")) {
                day.setBleeding(Consts.BLEEDING_HEAVY);
                day.setIsUserClick(Consts.ITS_USER_CLICK);
            }
            // Checked apart from the level chain, so one array can carry both a level and start.
            if (itemStr.equals("start")) {
                day.setIsStartDayBleeding(Consts.DAY_IS_START_DAY);
                day.setIsUserClick(Consts.ITS_USER_CLICK);
            }

        }
    }

    /**
     * Maps event words onto the Day's flags, and every recognized word except fertile also marks
     * the day user-filled. fertile sets ovulation, but it marks a non-start ovulation day only
     * when the day is not already the start. So ["ovulation","fertile"] and
     * ["fertile","ovulation"] both end with DAY_IS_START_DAY_OVULATION.
     */
    private void manageEventsData(Day day, JSONArray dayDataArray)
            throws JSONException {

        for (int i = 0; i < dayDataArray.length(); i++) {
            String itemStr = dayDataArray.getString(i);
            if (itemStr.equals("sex")) {
                day.setSex(1);
                day.setIsUserFilled(true);
            } else if (itemStr.equals("pregtest")) {
                day.setPregnancy_test(1);
                // On the modified-data path this class never sets the date string, so the log
                // shows whatever the Day holds by default.
                Log.d("p28", "found pregnancy test for: " + day.getDateString());
                day.setIsUserFilled(true);
            } else if (itemStr.equals("pill")) {
                day.setPill(1);
                day.setIsUserFilled(true);
            } else if (itemStr.equals("fertile")) {
                day.setOvulation(1);
                if (day.getIsStartDayOvulation() != Consts.DAY_IS_START_DAY_OVULATION) {
                    day.setIsStartDayOvulation(Consts.DAY_IS_NOT_START_DAY_OVULATION);
                }
            } else if (itemStr.equals("ovultest")) {
                day.setOvulation_test(1);
                day.setIsUserFilled(true);
            } else if (itemStr.equals("paptest")) {
                day.setPap_smear(1);
                day.setIsUserFilled(true);
            }
            if (itemStr.equals("ovulation")) {
                day.setOvulation(1);
                day.setIsStartDayOvulation(Consts.DAY_IS_START_DAY_OVULATION);
                day.setIsUserFilled(true);
            }
        }
    }

    /**
     * Any non-empty array marks the day user-filled, even when none of its words are recognized.
     * Each known word sets one symptom flag to 1, and breastpain maps to the chest-pain field.
     * Flags are only set here, never cleared.
     */
    private void manageSymptomsData(Day day, JSONArray dayDataArray)
            throws JSONException {
        if (dayDataArray.length() > 0) {
            day.setIsUserFilled(true);
        }
        for (int i = 0; i < dayDataArray.length(); i++) {
            String itemStr = dayDataArray.getString(i);
            if (itemStr.equals("acne")) {
                day.setAcne(1);
            } else if (itemStr.equals("appetite")) {
                day.setAppetite(1);
            } else if (itemStr.equals("headache")) {
                day.setHeadache(1);
            } else if (itemStr.equals("abdominal")) {
                day.setAbdominal_pain(1);
            } else if (itemStr.equals("insomnia")) {
                day.setInsomnia(1);
            } else if (itemStr.equals("weakness")) {
                day.setWeakness(1);
            } else if (itemStr.equals("irritability")) {
                day.setIrritability(1);
            } else if (itemStr.equals("swelling")) {
                day.setSwelling(1);
            } else if (itemStr.equals("breastpain")) {
                day.setChest_pain(1);
            }
        }

    }

    /**
     * Only the first element is read. An empty array makes getString throw JSONException, which
     * ends the caller's category processing for that day. An empty string leaves the weight unset.
     * A non-numeric string throws NumberFormatException, which no catch in this class handles. For
     * example, ["61.5"] sets the weight to 61.5 and marks the day user-filled.
     */
    private void manageWeightData(Day day, JSONArray dayDataArray)
            throws JSONException {
        String itemStr = dayDataArray.getString(0);
        if (!itemStr.equals("")) {
            day.setWeight(Float.parseFloat(itemStr));
            day.setIsUserFilled(true);
        }
    }

    /**
     * An empty array stores an empty note and leaves the user-filled flag alone. Otherwise the
     * first element becomes the note, and any further elements are ignored.
     */
    private void manageNoteData(Day day, JSONArray dayDataArray)
            throws JSONException {
        String itemStr = "";
        if (dayDataArray.length() > 0) {
            itemStr = dayDataArray.getString(0);
            day.setIsUserFilled(true);
        }
        day.setNote(itemStr);

    }

    /**
     * Same pattern as manageSymptomsData: a non-empty array marks the day user-filled, each known
     * word sets its mood flag, and unknown words are ignored.
     */
    private void manageMoodData(Day day, JSONArray dayDataArray)
            throws JSONException {
        if (dayDataArray.length() > 0) {
            day.setIsUserFilled(true);
        }
        for (int i = 0; i < dayDataArray.length(); i++) {
            String itemStr = dayDataArray.getString(i);
            if (itemStr.equals("happy")) {
                day.setHappy(1);
            } else if (itemStr.equals("tired")) {
                day.setTired(1);
            } else if (itemStr.equals("bored")) {
                day.setBored(1);
            } else if (itemStr.equals("nervous")) {
                day.setNervous(1);
            } else if (itemStr.equals("depressed")) {
                day.setDepressed(1);
            } else if (itemStr.equals("calm")) {
                day.setCalm(1);
            }
        }

    }

    /**
     * Fetches the settings JSON from settings.php with the json query flag, POSTing only the auth
     * string. An IOException or an HTTP error status yields an empty string, which makes the JSON
     * parse in updateSettingsFromServer fail.
     */
    private String getAllSettingsToJSONString(Context context) {
        String settingsJSONString = "";
        String authString = buildAuthString(context);
        try {
            URL url = new URL("https://m.cycle-sync.example/settings.php?json");
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            connection.setRequestMethod("POST");
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            request.writeBytes(authString);
            request.flush();
            request.close();
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            settingsJSONString = sb.toString();

            isr.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return settingsJSONString;
    }

    /**
     * Sends the local cycle, bleeding and hidden-section settings and returns the response body,
     * or an empty string on failure. Take a user-defined 28-day cycle, an automatic bleeding
     * length, and mood and weight hidden. The body then reads
     * duration=&hidden[0]=mood&hidden[1]=weight&period=28 followed by the auth pair. The key order
     * comes from the TreeMap.
     */
    public String updateSettingsToServer() {
        String settingsJSONString = "";
        Settings settingsInstance = Settings.getInstance(context);
        Map<String, String> settingsParams = getUpdateSettingsParams(settingsInstance);
        // Values are not URL-encoded: they are digits, empty strings or fixed section words. The
        // hidden[n] brackets go out unescaped, unlike the %5B%5D form used in serializeDayToURL.
        String settingsData = String.format("%s&%s", buildRequestParams(settingsParams), buildAuthString(context));
        try {
            URL url = new URL("https://m.cycle-sync.example/settings.php");
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            connection.setRequestMethod("POST");
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());
            request.writeBytes(settingsData);
            request.flush();
            request.close();
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            settingsJSONString = sb.toString();

            isr.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return settingsJSONString;
    }

    /**
     * Reads the user id and its companion value from the private user_profile_data preferences and
     * fills AUTH_STRING_FORMAT. When either key is missing, the fixed placeholder text, spaces and
     * punctuation included, is sent in its place, so the request still goes out.
     */
    private String buildAuthString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_profile_data", Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", "No such user!");
        String userIdMd5 = sp.getString("user_id_md5", "No such user's md5!");
        String parameters = String.format(AUTH_STRING_FORMAT, userId, userIdMd5);
        return parameters;
    }

    /**
     * An empty value for period or duration marks the length as not user-defined, matching how
     * updateUserPreferences reads it back. Hidden sections get consecutive indices from 0, in the
     * order extractEnabledDoNotShowSettings checks them. The TreeMap sorts keys as strings, so
     * hidden[10] would sort before hidden[2]. There are only ten checks, though, which keeps
     * indices between 0 and 9.
     */
    private Map<String, String> getUpdateSettingsParams(Settings settings) {
        int periodDays = settings.getUserSetAverageCycleLength();
        int bleedingDays = settings.getUserSetAverageBleedingLength();
        Map<String, String> params = new TreeMap<>();
        params.put(PERIOD_PARAMS_KEY, settings.isUserDefinedCycle() ? String.valueOf(periodDays) : "");
        params.put(DURATION_PARAMS_KEY, settings.isUserDefinedBleeding() ? String.valueOf(bleedingDays) : "");

        List<String> enabledHiddenSettings = extractEnabledDoNotShowSettings(settings);

        for (int i = 0; i < enabledHiddenSettings.size(); i++) {
            // Locale.ENGLISH keeps the %d index in ASCII digits whatever the device locale.
            String key = String.format(Locale.ENGLISH, HIDDEN_PARAM_KEY_FORMAT, i);
            params.put(key, enabledHiddenSettings.get(i));
        }
        return params;
    }

    // A setting value of 1 marks a section the user chose to hide
    @NonNull
    private List<String> extractEnabledDoNotShowSettings(Settings settings) {
        // The order of these checks sets each section's index in the outgoing hidden[n] keys. The
        // words must match the ones updateDoNotShowFromList looks for, so the two methods form a
        // round trip.
        List<String> enabledHiddenSettings = new ArrayList<>();
        if (settings.getMood() == 1) {
            enabledHiddenSettings.add("mood");
        }
        if (settings.getOvulation() == 1) {
            enabledHiddenSettings.add("ovulation");
        }
        if (settings.getOvulationTest() == 1) {
            enabledHiddenSettings.add("ovultest");
        }
        if (settings.getSexualContacts() == 1) {
            enabledHiddenSettings.add("sex");
        }
        if (settings.getWeight() == 1) {
            enabledHiddenSettings.add("weight");
        }
        if (settings.getPregnancyTest() == 1) {
            enabledHiddenSettings.add("pregtest");
        }
        if (settings.getPill() == 1) {
            enabledHiddenSettings.add("pill");
        }
        if (settings.getPeriod() == 1) {
            enabledHiddenSettings.add("blood");
        }
        if (settings.getCytologicalSmear() == 1) {
            enabledHiddenSettings.add("paptest");
        }
        if (settings.getSymptoms() == 1) {
            enabledHiddenSettings.add("symptom");
        }
        return enabledHiddenSettings;
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order. Values are
     * appended exactly as given, and entries with an empty key or a null value are not written. An
     * empty map gives an empty string.
     */
    private String buildRequestParams(Map<String, String> params) {
        StringBuilder paramsBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (paramsBuilder.length() != 0) {
                paramsBuilder.append('&');
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && value != null) {
                paramsBuilder.append(key).append('=').append(value);
            }
        }
        return paramsBuilder.toString();
    }

    /**
     * Pulls settings from the server and applies them to the Settings singleton. If the fetch
     * fails, the empty body makes new JSONObject throw, and the catch leaves the settings
     * unchanged.
     */
    public void updateSettingsFromServer(Context context) {
        try {
            String settingsInJSON = getAllSettingsToJSONString(context);
            // A body without a top-level user_preferences object also throws here, so nothing is
            // applied.
            JSONObject user_preferences = new JSONObject(settingsInJSON).getJSONObject("user_preferences");
            updateUserPreferences(user_preferences, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies period, then duration, then the hidden list. A JSONException on a later key, such as
     * a missing hidden array, propagates after the earlier lengths were already set. For example,
     * {"period":"30","duration":"","hidden":["pill"]} sets a user-defined cycle of 30, turns off
     * the user-defined bleeding flag and hides only pill. A non-numeric length throws
     * NumberFormatException, which the caller's catch does not handle.
     */
    private void updateUserPreferences(JSONObject userPrefsObj, Context context) throws JSONException {
        Settings settings = Settings.getInstance(context);
        String periodVal = userPrefsObj.getString(PERIOD_PARAMS_KEY);
        // Emptiness is tested first because Integer.parseInt("") would throw. An empty value
        // clears only the user-defined flag and keeps the stored length.
        if (periodVal.length() > 0) {
            int periodValue = Integer.parseInt(periodVal);
            settings.setUserSetAverageCycleLength(periodValue);
            settings.setIsUserDefinedCycle(true);
        } else {
            settings.setIsUserDefinedCycle(false);
        }

        String durationVal = userPrefsObj.getString(DURATION_PARAMS_KEY);
        if (durationVal.length() > 0) {
            int durationValue = Integer.parseInt(durationVal);
            settings.setUserSetAverageBleedingLength(durationValue);
            settings.setIsUserDefinedBleeding(true);
        } else {
            settings.setIsUserDefinedBleeding(false);
        }

        JSONArray doNotShowSettings = userPrefsObj.getJSONArray("hidden");
        updateDoNotShowSettings(doNotShowSettings, settings);
    }

    /**
     * Entries that optString turns into an empty string are skipped. Unknown words pass through
     * and are simply never matched later.
     */
    private void updateDoNotShowSettings(JSONArray doNotShowSettings, Settings settings) {
        List<String> parsedDoNotShowSettings = new ArrayList<>();
        for (int index = 0; index < doNotShowSettings.length(); index++) {
            String doNotShowSetting = doNotShowSettings.optString(index);
            if (!TextUtils.isEmpty(doNotShowSetting)) {
                parsedDoNotShowSettings.add(doNotShowSetting);
            }
        }
        updateDoNotShowFromList(settings, parsedDoNotShowSettings);
    }

    /**
     * Sets all ten flags, so the server list fully replaces the local one: any section not listed
     * becomes 0. This is the inverse of extractEnabledDoNotShowSettings and uses the same words.
     */
    private void updateDoNotShowFromList(Settings settings, List<String> parsedDoNotShowSettings) {
        settings.setMood(parsedDoNotShowSettings.contains("mood") ? 1 : 0);
        settings.setSymptoms(parsedDoNotShowSettings.contains("symptom") ? 1 : 0);
        settings.setOvulation(parsedDoNotShowSettings.contains("ovulation") ? 1 : 0);
        settings.setWeight(parsedDoNotShowSettings.contains("weight") ? 1 : 0);
        settings.setPill(parsedDoNotShowSettings.contains("pill") ? 1 : 0);
        settings.setSexualContacts(parsedDoNotShowSettings.contains("sex") ? 1 : 0);
        settings.setPregnancyTest(parsedDoNotShowSettings.contains("pregtest") ? 1 : 0);
        settings.setOvulationTest(parsedDoNotShowSettings.contains("ovultest") ? 1 : 0);
        settings.setPeriod(parsedDoNotShowSettings.contains("blood") ? 1 : 0);
        settings.setCytologicalSmear(!parsedDoNotShowSettings.contains("paptest") ? 0 : 1);
    }

    /**
     * Builds the form fragment for a single-day save, with each field starting with '&'. Event,
     * symptom and mood use repeated keys with percent-encoded brackets. weight= and note= are
     * always present, with an empty value when the weight is 0 or the note is empty. For example,
     * heavy bleeding, sex, weight 60.5 and the note "hi there" give
     * &blood=heavy&event%5B%5D=sex&weight=60.5&note=hi+there. getNote must not return null, since
     * its length is read directly.
     */
    public String serializeDayToURL(Day day) {
        StringBuilder builder = new StringBuilder();

        // Append blood data to the request
        if (day.getBleeding() != 0) {
            // A nonzero bleeding value that matches none of the four levels leaves blood with an
            // empty value.
            builder.append("&blood=");
            if (day.getBleeding() == Consts.BLEEDING_WEAK) {
                builder.append("weak");
            } else if (day.getBleeding() == Consts.BLEEDING_NORMAL) {
                builder.append("normal");
            } else if (day.getBleeding() == Consts.BLEEDING_HEAVY) {
                builder.append("heavy");
            } else if (day.getBleeding() == Consts.BLEEDING_SPOTTING) {
                builder.append("drops");
            }
        }

        // Append events data to the request
        if (day.getSex() == 1) {
            builder.append("&event%5B%5D=sex");
        }
        if (day.getPregnancy_test() == 1) {
            builder.append("&event%5B%5D=pregtest");
        }
        if (day.getPill() == 1) {
            builder.append("&event%5B%5D=pill");
        }
        if (day.getPap_smear() == 1) {
            builder.append("&event%5B%5D=paptest");
        }

        // Append weight data to the request
        builder.append("&weight=");
        // A weight of exactly 0 is treated as absent and sends an empty value.
        if (day.getWeight() != 0.0F) {
            builder.append("" + day.getWeight());
        }
        // Only a confirmed ovulation, as in the all-data JSON; a fertile day has ovulation set too.
        if (day.getIsStartDayOvulation() == Consts.DAY_IS_START_DAY_OVULATION) {
            builder.append("&event%5B%5D=ovulation");
        }
        if (day.getOvulation_test() == 1) {
            builder.append("&event%5B%5D=ovultest");
        }

        // Append symptoms data to the request
        if (day.getAcne() == 1) {
            builder.append("&symptom%5B%5D=acne");
        }
        if (day.getInsomnia() == 1) {
            builder.append("&symptom%5B%5D=insomnia");
        }
        if (day.getAppetite() == 1) {
            builder.append("&symptom%5B%5D=appetite");
        }
        if (day.getWeakness() == 1) {
            builder.append("&symptom%5B%5D=weakness");
        }
        if (day.getHeadache() == 1) {
            builder.append("&symptom%5B%5D=headache");
        }
        if (day.getIrritability() == 1) {
            builder.append("&symptom%5B%5D=irritability");
        }
        if (day.getAbdominal_pain() == 1) {
            builder.append("&symptom%5B%5D=abdominal");
        }
        if (day.getSwelling() == 1) {
            builder.append("&symptom%5B%5D=swelling");
        }
        if (day.getChest_pain() == 1) {
            builder.append("&symptom%5B%5D=breastpain");
        }

        // Append mood data to the request
        if (day.getHappy() == 1) {
            builder.append("&mood%5B%5D=happy");
        }
        if (day.getNervous() == 1) {
            builder.append("&mood%5B%5D=nervous");
        }
        if (day.getTired() == 1) {
            builder.append("&mood%5B%5D=tired");
        }
        if (day.getDepressed() == 1) {
            builder.append("&mood%5B%5D=depressed");
        }
        if (day.getBored() == 1) {
            builder.append("&mood%5B%5D=bored");
        }
        if (day.getCalm() == 1) {
            builder.append("&mood%5B%5D=calm");
        }

        // Append note data to the request
        builder.append("&note=");
        if (day.getNote().length() > 0) {
            try {
                // URLEncoder turns spaces into '+' and escapes '&' and '=', so the note cannot
                // break the form. Every Java platform supports UTF-8, so the unencoded fallback
                // below does not run in practice.
                builder.append(URLEncoder.encode(day.getNote(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(day.getNote());
            }
        }
        return builder.toString();
    }

    /**
     * Builds one day's JSON object in the same category format the parse methods read. blood,
     * event, symptom and mood are always present, possibly as empty arrays, while weight and note
     * appear only when set. A day with weak bleeding and nothing else gives blood ["weak"] plus
     * empty mood, event and symptom arrays. Returns null if a put fails.
     */
    public JSONObject serializeDayToURLForAllData(Day day) {
        try {
            JSONObject dateObject = new JSONObject();

            // Append blood data to the request
            JSONArray bloodArray = new JSONArray();
            if (day.getBleeding() == Consts.BLEEDING_WEAK) {
                bloodArray.put("weak");
            } else if (day.getBleeding() == Consts.BLEEDING_NORMAL) {
                bloodArray.put("normal");
            } else if (day.getBleeding() == Consts.BLEEDING_HEAVY) {
                bloodArray.put("heavy");
            } else if (day.getBleeding() == Consts.BLEEDING_SPOTTING) {
                bloodArray.put("drops");
            }
            dateObject.put("blood", bloodArray);

            // Append events data to the request
            JSONArray eventsArray = new JSONArray();
            if (day.getSex() == 1) {
                eventsArray.put("sex");
            }
            if (day.getPregnancy_test() == 1) {
                eventsArray.put("pregtest");
            }
            if (day.getPill() == 1) {
                eventsArray.put("pill");
            }
            if (day.getPap_smear() == 1) {
                eventsArray.put("paptest");
            }
            if (day.getIsStartDayOvulation() == Consts.DAY_IS_START_DAY_OVULATION) {
                eventsArray.put("ovulation");
            }
            if (day.getOvulation_test() == 1) {
                eventsArray.put("ovultest");
            }

            // Append weight data to the request
            if (day.getWeight() != 0.0F) {
                JSONArray weightArray = new JSONArray();
                // The weight goes in as a JSON number, inside a one-element array like the other
                // categories.
                weightArray.put(day.getWeight());
                dateObject.put("weight", weightArray);
            }

            // Append symptoms data to the request
            JSONArray symptomArray = new JSONArray();
            if (day.getAcne() == 1) {
                symptomArray.put("acne");
            }
            if (day.getInsomnia() == 1) {
                symptomArray.put("insomnia");
            }
            if (day.getAppetite() == 1) {
                symptomArray.put("appetite");
            }
            if (day.getWeakness() == 1) {
                symptomArray.put("weakness");
            }
            if (day.getHeadache() == 1) {
                symptomArray.put("headache");
            }
            if (day.getIrritability() == 1) {
                symptomArray.put("irritability");
            }
            if (day.getAbdominal_pain() == 1) {
                symptomArray.put("abdominal");
            }
            if (day.getSwelling() == 1) {
                symptomArray.put("swelling");
            }
            if (day.getChest_pain() == 1) {
                symptomArray.put("breastpain");
            }

            // Append mood data to the request
            JSONArray moodArray = new JSONArray();
            if (day.getHappy() == 1) {
                moodArray.put("happy");
            }
            if (day.getNervous() == 1) {
                moodArray.put("nervous");
            }
            if (day.getTired() == 1) {
                moodArray.put("tired");
            }
            if (day.getDepressed() == 1) {
                moodArray.put("depressed");
            }
            if (day.getBored() == 1) {
                moodArray.put("bored");
            }
            if (day.getCalm() == 1) {
                moodArray.put("calm");
            }

            // Append note data to the request
            if (day.getNote().length() > 0) {
                JSONArray noteArray = new JSONArray();
                noteArray.put(day.getNote());
                dateObject.put("note", noteArray);

            }
            // These three arrays are put even when empty, unlike weight and note.
            dateObject.put("mood", moodArray);
            dateObject.put("event", eventsArray);
            dateObject.put("symptom", symptomArray);
            return dateObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves one day. The date from dayMillis is formatted as YYYY-MM-DD for the d query value, and
     * the body is the auth string, an '&' and the serialized fragment. Returns the HTTP status
     * code, or -1 when the request fails before a status arrives. The Apache client does not throw
     * on error statuses, so a 4xx or 5xx status is returned as is.
     */
    public int uploadDayToServer(long dayMillis, String serializedDay) {
        DateTime dt = CalendarHelper.convertDateToDateTime(new Date(dayMillis));
        String dateString = dt.format("YYYY-MM-DD", Locale.getDefault());
        String parameters = String.format("%s&%s", buildAuthString(context), serializedDay);

        HttpResponse response;
        int code = -1;
        try {
            // The date holds only digits and hyphens, so it needs no URL encoding.
            String urlString = String.format("https://m.cycle-sync.example/api.php?content=save-date&d=%s", dateString);
            // Connect and socket timeouts are one second each. A slow server raises an IOException
            // subclass, and the method then returns -1.
            int TIMEOUT_MILLISEC = 1000;
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpPost request = new HttpPost(urlString);
            request.setEntity(new StringEntity(parameters, "UTF-8"));
            request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            response = client.execute(request);
            // The status is captured before the body is read, so a failure while reading the body
            // still returns the real status.
            code = response.getStatusLine().getStatusCode();
            String responseStr = EntityUtils.toString(response.getEntity());
            Log.i("RESPONSEEE", responseStr);
            Log.i("CODEE", "" + code);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }


    /**
     * Requests the days changed after the given time, passing the number unchanged as the decimal
     * ts query value. Same POST-and-read pattern as the other downloads, with an empty string on
     * failure.
     */
    public String getModifiedDataAfterTime(long milliseconds) {
        String allDataJSONString = "";

        String authString = buildAuthString(context);
        try {
            String uri = String.format("https://m.cycle-sync.example/api.php?content=json-modified-data&ts=%s", milliseconds);
            URL url = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.setRequestMethod("POST");
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            request.writeBytes(authString);
            request.flush();
            request.close();
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            allDataJSONString = sb.toString();
            isr.close();
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return allDataJSONString;
    }

    /**
     * Uploads a whole JSON document as the s form field, URL-encoded as UTF-8 and followed by the
     * auth pair. Returns the HTTP status, or -1 on failure.
     */
    public int uploadAllDataToServer(String dayInJSON) {

        String parameters = buildAuthString(context);

        HttpResponse response;
        int code = -1;
        try {
            // Encoding happens inside the try because URLEncoder.encode declares
            // UnsupportedEncodingException, an IOException caught below.
            String dataString = String.format("s=%s&%s", URLEncoder.encode(dayInJSON, "UTF-8"), parameters);
            String urlString = "https://m.cycle-sync.example/api.php?content=save-all-data";
            // Ten seconds for both timeouts, ten times the single-day upload's limit.
            int TIMEOUT_MILLISEC = 10000;
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpPost request = new HttpPost(urlString);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            request.setEntity(new StringEntity(dataString, "UTF-8"));
            response = client.execute(request);
            code = response.getStatusLine().getStatusCode();
            // The body is read and discarded, which fully consumes the response entity. The status
            // was already captured above.
            EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Fetches the server's last-save information by POSTing the auth string. The raw body, or an
     * empty string on failure, is logged and returned for getServerTimeStampFromJSON to parse.
     */
    public String getServerTimeStampToJSONString() {
        String parameters = buildAuthString(context);

        String response = "";
        try {
            URL url = new URL("https://m.cycle-sync.example/api.php?content=json-last-save-date");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.setRequestMethod("POST");
            DataOutputStream dataOut = new DataOutputStream(connection.getOutputStream());

            dataOut.writeBytes(parameters);
            dataOut.flush();
            dataOut.close();

            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            response = sb.toString();

            isr.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("Response", response);
        return response;
    }

    /**
     * Reads the timestamp member as a long. An empty or malformed body, or a missing key, makes
     * the parse throw, and the method returns 0.
     */
    public long getServerTimeStampFromJSON(String json) {
        long result = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.getLong("timestamp");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
