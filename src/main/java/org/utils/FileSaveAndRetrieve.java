/*
 * Stores two pieces of MainDatasource state as JSON files in the app's private files directory:
 * the user-filled months map under USER_FILLED_MAP and the set of days waiting for server sync
 * under LIST_TO_SYNC. Each write serializes the data with Gson and overwrites the whole file. Each
 * read loads the file line by line into a StringBuilder, deserializes it and hands the result back
 * to the datasource. I/O failures are logged and swallowed, so a missing file reads as empty text.
 * deleteHistory removes both files.
 */
package org.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import org.zenvatro.MainDatasource;
import org.pelrirel.period28.Day;

public class FileSaveAndRetrieve {


    /**
     * File names inside getFilesDir(); readers, writers and deleteHistory must all use these same
     * constants.
     */
    public static final String LIST_TO_SYNC = "listToSyncWithServer";
    public static final String USER_FILLED_MAP = "myCustomMap";

    public FileSaveAndRetrieve() {
        super();
    }

    // serializes the user filled months data to JSON and stores it in the app files dir
    public static void writeToFile(MainDatasource instance, Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(instance.getUserFilledMonthsData());
        writeGsonToFile(json, context);
    }

    /**
     * FileOutputStream without append truncates the file, so each call replaces the previous
     * snapshot; getBytes uses the platform default charset, the same one FileReader uses when
     * reading back.
     */
    private static void writeGsonToFile(String json, Context context) {
        try {
            File file = new File(context.getFilesDir(), USER_FILLED_MAP);
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                fOut.write(json.getBytes());
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readFromFile(MainDatasource instance, Context context) {
        StringBuilder text = createGSON(context);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the nested generic type, so Gson rebuilds Day
        // objects rather than plain maps.
        TypeToken <Map<String,Map<String,Day>>> typeToken = new TypeToken<Map<String, Map<String,Day>>>() {};
        Map <String,Map<String,Day>> readMap = gson.fromJson(text.toString(), typeToken.getType());
        // Empty text from a missing file makes Gson return null; null or empty data returns early
        // and leaves the datasource's current map and buffers untouched.
        if (readMap == null || readMap.isEmpty())
            return;
        LogUtils.LOGD(USER_FILLED_MAP + " " + readMap.size());
        instance.setUserFilledMonthsData(readMap);
        // Reloads so the displayed month's buffers reflect the restored map.
        instance.reloadMonthDataAndBuffersForCurrentDisplayedMonth();
    }

    private static StringBuilder createGSON(Context context) {
        File filePath = context.getFilesDir();
        File file = new File(filePath, USER_FILLED_MAP);
        StringBuilder text = new StringBuilder();

        try {
            // A missing file throws FileNotFoundException, which is an IOException; it is caught
            // below and an empty builder is returned.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                // A newline is added back after each line; Gson ignores whitespace between JSON
                // tokens.
                text.append('\n');
            }
            br.close();
            return text;
        }
        catch (IOException e) {
            Log.d("test","exception reading file " + e);

        }
        return text;
    }
    public static void writeToFileSyncWithServer(MainDatasource instance, Context context) {

        Gson gson = new Gson();
        String json = gson.toJson(instance.getDaysToCacheForSyncWithServer());
        writeGsonToFileSyncWithServer(json, context);
    }

    private static void writeGsonToFileSyncWithServer(String json, Context context) {
        try {
            File file = new File(context.getFilesDir(), LIST_TO_SYNC);
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                fOut.write(json.getBytes());
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readFromFileSyncWithServer(MainDatasource instance, Context context) {
        StringBuilder text = createGSONFromSyncWithServer(context);
        Gson gson = new Gson();
        TypeToken <HashSet<Day>> typeToken = new TypeToken<HashSet<Day>>() {};
        HashSet <Day> readSetOfDays = gson.fromJson(text.toString(), typeToken.getType());
        // Unlike readFromFile, empty or missing data still replaces the datasource's set, here
        // with a new empty HashSet.
        if (readSetOfDays == null)
            readSetOfDays = new HashSet<>();
        LogUtils.LOGD(LIST_TO_SYNC + " " + readSetOfDays.size());
        instance.setDaysToCacheForSyncWithServer(readSetOfDays);
    }

    private static StringBuilder createGSONFromSyncWithServer(Context context) {
        File filePath = context.getFilesDir();
        File file = new File(filePath, LIST_TO_SYNC);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            return text;
        }
        catch (IOException e) {
            Log.d("test","exception reading file " + e);

        }
        return text;
    }

    public static void deleteHistory(Context context) {
        File filePath = context.getFilesDir();
        File fileListToSync = new File(filePath, LIST_TO_SYNC);
        File fileFilledMap = new File(filePath, USER_FILLED_MAP);
        // delete returns false when the file is absent, so a second call logs NOT DELETED for both
        // files.
        if(fileFilledMap.delete()){
            LogUtils.LOGD("fileFilledMap" +" Deleted");
        }else{
            LogUtils.LOGD("fileFilledMap" +" NOT DELETED");
        }
        if(fileListToSync.delete()){
            LogUtils.LOGD("fileListToSync" +" Deleted");
        }else{
            LogUtils.LOGD("fileListToSync" +" NOT DELETED");
        }

    }
}
