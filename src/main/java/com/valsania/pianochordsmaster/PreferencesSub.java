/*
 * Reads and writes int, long, boolean and string settings in one private SharedPreferences file,
 * so all keys share a single namespace. Each getter returns def when the key is absent, and
 * reading a key as a type other than the one stored under it throws.
 */
package com.valsania.pianochordsmaster;

import android.content.Context;
import android.content.SharedPreferences;

/*
   preference関連
 */
public class PreferencesSub {

    private static final String PREF_NAME = "pianochordsmaster";

    public static int getIntPreference(Context context, String key, int def) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    public static void setIntPreference(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    public static long getLongPreference(Context context, String key, long def) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, def);
    }

    public static void setLongPreference(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    /**
     * getBoolean unboxes def, so a null default throws.
     */
    public static Boolean getBooleanPreference(Context context, String key, Boolean def) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, def);
    }

    public static void setBooleanPreference(Context context, String key, Boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    /**
     * Unlike the other getters, this one can return null, when def is null and the key is absent.
     */
    public static String getStringPreference(Context context, String key, String def) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
