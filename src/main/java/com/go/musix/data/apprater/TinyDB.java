/*
 * Reads and writes strings and string lists in the app's default SharedPreferences. Each write is
 * committed synchronously before the put method returns. A list is stored by joining its items
 * with a separator and is rebuilt by splitting on that separator.
 */
package com.go.musix.data.apprater;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A small store over the default SharedPreferences. Lists are kept in order as one joined string.
 */
public class TinyDB {

    /**
     * An item that itself contains this sequence would be split into several items when read back.
     */
    private static final String LIST_SEPARATOR = "\u201a\u2017\u201a";

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * An absent key gives "", which TextUtils.split turns into an empty list rather than a list
     * holding one empty item. The result is copied into a new ArrayList so the caller can modify
     * it.
     */
    public ArrayList<String> getList(String key) {
        return new ArrayList<>(Arrays.asList(
                TextUtils.split(preferences.getString(key, ""), LIST_SEPARATOR)));
    }

    public void putList(String key, ArrayList<String> list) {
        // A list holding only "" is stored as "" and so reads back as an empty list, the same as
        // an empty list does.
        preferences.edit().putString(key, TextUtils.join(LIST_SEPARATOR, list)).commit();
    }
}
