/*
 * Static wrapper around a single private SharedPreferences file holding the session token, the FCM
 * token, the subscription status, the cached user profile and generic typed values.
 * initializePreferenceManager must run before any other method, because every getter and setter
 * goes through the static preferences field and throws NullPointerException while it is null. Each
 * setter commits synchronously, so the value is on disk when the call returns but the calling
 * thread waits for the write. Lists are kept as JSON array strings and rebuilt on read, and a
 * missing or unreadable entry gives an empty list.
 */
package com.callavio.premiereapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.callavio.premiereapp.Models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppPreferenceManager {

    /**
     * Null until initializePreferenceManager runs; every method in the class reads and writes
     * through it.
     */
    private static SharedPreferences preferences;
    static Context mContext;

    /**
     * Can be called more than once, for example from the messaging service before any screen; the
     * same file name yields the same stored values, so earlier writes stay visible.
     */
    public static void initializePreferenceManager(Context context) {
        mContext = context;
        preferences = context.getSharedPreferences("BunkerAccess", Context.MODE_PRIVATE);
    }

    /**
     * Wipes every key in the file, including the session token, the FCM token and the cached user,
     * not just app settings.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.clear();
        // commit writes synchronously and returns a success flag that is ignored here; the other
        // setters behave the same way.
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Reading a key that was stored with a different type, for example an int, throws
     * ClassCastException rather than returning the default.
     */
    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setArray(String key, List<String> value) {
        // Example: the list a, b is stored as the string ["a","b"] under key.
        JSONArray jsonArray = new JSONArray(value);
        String jsonString = jsonArray.toString();
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putString(key, jsonString);
        editor.commit();
    }

    public static List<String> getArray(String key) {
        List<String> value = new ArrayList<>();
        // A missing key yields the empty string, which JSONArray rejects; the exception is caught
        // and the empty list is returned.
        String s = preferences.getString(key, "");
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                value.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void setFloatArray(String key, List<Float> value) {
        JSONArray jsonArray = new JSONArray(value);
        String jsonString = jsonArray.toString();
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putString(key, jsonString);
        editor.commit();
    }

    public static List<Float> getFloatArray(String key) {
        List<Float> value = new ArrayList<>();
        String s = preferences.getString(key, "");
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getDouble also accepts numeric strings; if an element cannot be read, the loop
                // stops and the elements read so far are returned.
                value.add((float) jsonArray.getDouble(i));
            }
        } catch (JSONException e) {
        }
        return value;
    }

    public static void setBooleanArray(String key, List<Boolean> value) {
        JSONArray jsonArray = new JSONArray(value);
        String jsonString = jsonArray.toString();
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putString(key, jsonString);
        editor.commit();
    }

    public static List<Boolean> getBooleanArray(String key) {
        List<Boolean> value = new ArrayList<>();
        String s = preferences.getString(key, "");
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getBoolean also accepts the strings true and false; at any other element the
                // catch keeps the booleans read before it.
                value.add(jsonArray.getBoolean(i));
            }
        } catch (JSONException e) {
        }
        return value;
    }

    private static final String TOKEN = "token";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String SUBSCRIBE_STATUS = "SUBSCRIBE_STATUS";


    public static void setToken(String token){
        setString(TOKEN, token);
    }

    public static String getToken() {
        // An empty string means no token has been stored or the file was cleared.
        return getString(TOKEN, "");
    }

    public static void setFCMToken(String token){
        setString(FCM_TOKEN, token);
    }

    public static String getFCMToken() {
        return getString(FCM_TOKEN, "");
    }

    public static void setUser(User user){
        // A null user leaves the previously stored profile untouched.
        if(user == null) return;
        // Each field commits on its own, so the profile is saved as twelve separate disk writes;
        // putString with a null value removes the key, which getUser then reads back as an empty
        // string.
        setInt("ID", user.id);
        setString("EMAIL", user.email);
        setString("FIRST_NAME", user.first_name);
        setString("LAST_NAME", user.last_name);
        setString("USERNAME", user.username);
        setString("PHONE_NUMBER", user.phone_number);
        setBoolean("IS_SUPERUSER", user.is_superuser);
        setBoolean("IS_UPDATE", user.is_update);
        setBoolean("IS_COOKIES", user.is_cookies);
        setInt("TRIAL_ALLOCATED", user.trial_allocated);
        setInt("TRIAL_USED", user.trial_used);
        setInt("TRIAL_REMAINING", user.trial_remaining);
    }

    public static User getUser(){
        // Always returns a new User; keys never stored come back as 0, an empty string or false,
        // so with no saved profile the id reads 0.
        User user = new User();
        user.id = getInt("ID", 0);
        user.email = getString("EMAIL", "");
        user.first_name = getString("FIRST_NAME", "");
        user.last_name = getString("LAST_NAME", "");
        user.phone_number = getString("PHONE_NUMBER", "");
        user.username = getString("USERNAME", "");
        user.is_superuser = getBoolean("IS_SUPERUSER", false);
        user.is_update = getBoolean("IS_UPDATE", false);
        user.is_cookies = getBoolean("IS_COOKIES", false);
        user.trial_allocated = getInt("TRIAL_ALLOCATED", 0);
        user.trial_used = getInt("TRIAL_USED", 0);
        user.trial_remaining = getInt("TRIAL_REMAINING", 0);
        return user;
    }

    public static String getSubscribeStatus(){
        // Returns an empty string until setSubscribeStatus has stored a value.
        return getString(SUBSCRIBE_STATUS, "");
    }

    public static void setSubscribeStatus(String status){
        setString(SUBSCRIBE_STATUS, status);
    }

}
