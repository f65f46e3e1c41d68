/*
 * All instances open the same private file, "namanama", so a value saved through one instance is
 * read by the others. The constructor stores spTxt once, and both getters fall back to an empty
 * JSON array.
 */
package com.talralio.namanama.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talralio.namanama.R;

import java.util.Scanner;

/**
 * The app's stored strings: the names under "spTxt" and the bookmarks under "spHis", both JSON
 * arrays.
 */
public class SharedPrefManager {

    private final SharedPreferences sp;

    public SharedPrefManager(Context context) {
        sp = context.getSharedPreferences("namanama", Context.MODE_PRIVATE);
        // On a fresh install the names shipped in res/raw/nama.json are stored once.
        if (!sp.contains("spTxt")) {
            Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.nama), "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one string.
            saveSPString("spTxt", scanner.useDelimiter("\\A").next());
            scanner.close();
        }
    }

    public String getSpTxt() {
        return sp.getString("spTxt", "[]");
    }

    public String getSpHis() {
        return sp.getString("spHis", "[]");
    }

    public void saveSPString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk later, so a get right
        // after it already sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
