/*
 * Reads and writes boolean flags in one private preferences file. A missing key reads as false,
 * and saves reach disk in the background while reads in this process see the new value at once.
 */
package com.solviza.babyskins.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private SharedPreferences preferences;

    public SharedPref(Context context) {
        preferences = context.getSharedPreferences("babyskins", Context.MODE_PRIVATE);
    }

    public boolean getBoolPref(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveBoolPref(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
