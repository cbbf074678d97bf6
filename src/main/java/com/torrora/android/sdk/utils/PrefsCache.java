/*
 * Stores key-value pairs twice: in a private SharedPreferences file and in a JSON section, keyed
 * by the same file name, inside a shared file on external storage. The constructor loads the
 * external file and compares update_time stamps to choose which copy getString reads. Writes
 * follow a fixed order: beginEdit creates the editor, put and remove calls stage changes in both
 * copies, and save stamps update_time, commits the preferences and rewrites the whole external
 * file.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.utils.log.QGLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsCache {
    /**
     * fileJson holds every section of the external file; sectionJson is the object stored inside
     * it under fileName, so edits to sectionJson are written out with fileJson on save.
     */
    JSONObject fileJson;
    JSONObject sectionJson;
    Context context;
    /**
     * True only when external storage was mounted at construction; fileJson and sectionJson are
     * set only in that case.
     */
    boolean externalAvailable;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String fileName;
    /**
     * Stays true unless the external section carries an update_time newer than the local one, or
     * storage is absent.
     */
    boolean useSharedPrefs = true;

    public PrefsCache(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        prefs = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Zero when these preferences were never saved, so any stamped external section wins on a
        // first run.
        long localUpdateTime = prefs.getLong("update_time", 0);
        boolean isSdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSdCardExist) {
            externalAvailable = true;
            // externalAvailable must already be true here, because readJsonFile returns null
            // without it.
            fileJson = readJsonFile();
            if (fileJson.has(fileName)) {
                try {
                    sectionJson = fileJson.getJSONObject(fileName);
                    if (sectionJson.has("update_time")) {
                        // For example, a file stamp of 2000 against a local stamp of 1500 sets
                        // useSharedPrefs to false, so getString reads the external copy.
                        long fileUpdateTime = sectionJson.getLong("update_time");
                        // the external file wins only when it is newer than the local prefs
                        useSharedPrefs = fileUpdateTime <= localUpdateTime;
                    }
                } catch (JSONException e) {
                    sectionJson=new JSONObject();
                    try {
                        // replace the unreadable section with an empty one
                        fileJson.put(fileName,sectionJson);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }

            } else {
                // A new empty section is attached to fileJson so later puts are included when the
                // file is written.
                sectionJson = new JSONObject();
                try {
                    fileJson.put(fileName,sectionJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run before any put, remove or save, since the editor is created only here; calling it
     * again replaces the editor, and save commits only the newest one.
     */
    public void beginEdit() {
        editor = prefs.edit();
    }

    public void removeKey(String key) {
        // The preference removal is only staged until save commits it, while the JSON removal
        // takes effect at once.
        editor.remove(key);
        if (externalAvailable) {

            if(sectionJson.has(key)){
                sectionJson.remove(key);
            }

        }
    }

    public void putLong(String key, long value) {
        if (externalAvailable) {
            removeKey(key);
            try {
                sectionJson.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // after removeKey, which would otherwise drop the new value from the editor
        editor.putLong(key, value);
    }

    public void putString(String key, String value) {
        Log.d("QGSp","putString -- key:" + key + ",value:" + value);
        if (externalAvailable) {
            removeKey(key);
            try {
                sectionJson.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        Log.d("QGSp","putString -- key:" + key + ",value:" + defaultValue);
        // Reading from the external copy falls back to the preferences for keys the section lacks,
        // and to the default when the stored value cannot be read as a string.
        if(!useSharedPrefs){
            if (externalAvailable) {
                if (!sectionJson.has(key)) {
                    return prefs.getString(key, defaultValue);
                } else {
                    try {
                        return sectionJson.getString(key);
                    } catch (JSONException e) {
                        QGLog.LogException(e);
                    }
                }
            }
            return defaultValue;
        }
        return prefs.getString(key,defaultValue);
    }

    /**
     * Returns null when external storage is unavailable, and an empty object when the file is
     * missing, empty or fails to parse. isUseSharePath chooses between a per-package folder and
     * one folder shared by every app that uses it.
     */
    public JSONObject readJsonFile() {
        JSONObject json = null;
        if (externalAvailable) {
            String final_path="";
            if(!QuickGameSDKImpl.isUseSharePath){
                final_path="quickgame/linfo/"+context.getPackageName();
            }else{
                final_path="quickgame/linfo/"+"com.torrora.sharepath";
            }

            Log.d("QGSp","final_path=" + final_path);
            File sdcard = Environment.getExternalStorageDirectory();
            File fileDir = new File(sdcard, final_path);
            if (!fileDir.exists()) {
                Log.d("QGSp","dir not exists,start mkdirs.");
                fileDir.mkdirs();
            }
            File file = new File(fileDir, "info.qg");
            if (!file.exists() || file.length() == 0) {
                return new JSONObject();
            }
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int n = 0;
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks and decodes only at the end, so a UTF-8 character
                // split across two chunks is still decoded correctly.
                while ((n = fis.read(bytes)) != -1) {
                    content.write(bytes, 0, n);
                }
                fis.close();
                json = new JSONObject(content.toString("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                json = new JSONObject();
            }
        }
        return json;
    }

    public void save() {
        // The same stamp goes to both copies, so at the next construction they compare equal and
        // the preferences are read; saving at 5000 stores 5000 in each.
        putLong("update_time", System.currentTimeMillis());
        editor.commit();
        if (externalAvailable) {

            if(sectionJson.length()==0){
                return;
            }

            String final_path="";
            if(!QuickGameSDKImpl.isUseSharePath){
                final_path="quickgame/linfo/"+context.getPackageName();
            }else{
                final_path="quickgame/linfo/"+"com.torrora.sharepath";
            }

            Log.d("QGSp","final_path=" + final_path);
            File sdcard = Environment.getExternalStorageDirectory();
            File fileDir = new File(sdcard, final_path);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(fileDir, "info.qg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Overwrites the whole file, including the sections of other file names that were
                // read at construction.
                fos.write(fileJson.toString().getBytes());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
