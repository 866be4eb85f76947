package com.jalroza.dragonlive;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalriza.dragonlive.DatabaseHelper;
import com.dalriza.dragonlive.DragonLiveApp;

/**
 * Settings kept as USER_META_DATA rows of the application's DatabaseHelper, one row a name.
 */
public class AppPreferences {
    private DatabaseHelper database;

    public AppPreferences(Context context) {
        database = DragonLiveApp.database;
    }

    public String getString(String name) {
        return database.getMetaValue(name);
    }

    /**
     * Changes the existing row; a row is added only when none exists, since getMetaValue reads the
     * first one.
     */
    public void putString(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("META_VALUE", value);
        // update returns the number of rows changed. Zero means the name has no row yet.
        if (database.getWritableDatabase().update("USER_META_DATA", values, "META_NAME = ?", new String[]{name}) == 0)
            addString(name, value);
    }

    /**
     * Adds the settings that the code reads and DatabaseHelper.onCreate does not create; existing
     * rows are left alone.
     */
    public void init() {
        addString("ENABLE_SUBTITLES", "FALSE");
    }

    private void addString(String name, String value) {
        SQLiteDatabase db = database.getWritableDatabase();
        // An existing row wins, so init never overwrites a value the user has already stored.
        if (DatabaseUtils.queryNumEntries(db, "USER_META_DATA", "META_NAME = ?", new String[]{name}) > 0)
            return;
        ContentValues values = new ContentValues();
        values.put("META_NAME", name);
        values.put("META_VALUE", value);
        db.insert("USER_META_DATA", null, values);
    }
}
