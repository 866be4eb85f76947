package com.dalriza.dragonlive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for channels, categories, favorites and user settings stored in the database named
 * "db".
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 6; raising it runs onUpgrade, which drops all tables and their data.
        super(context, "db", null, 6);
    }

    /**
     * Returns null when no row matches or any error occurs. Column indexes follow the CHANNEL
     * column order in onCreate.
     */
    public Channel getChannel(int id) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM CHANNEL WHERE ID = " + String.valueOf(id),
                    null);
            cursor.moveToFirst();
            Channel c = new Channel();
            c.id = cursor.getInt(0);
            c.name = cursor.getString(1);
            c.image = cursor.getString(2);
            c.category = cursor.getInt(3);
            c.stream = cursor.getString(4);
            c.order = cursor.getInt(5);
            c.active = cursor.getInt(6);
            cursor.close();
            return c;
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Returns "" when the name is not found; with duplicate names the first row wins.
     */
    public String getMetaValue(String name) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT META_VALUE FROM USER_META_DATA WHERE META_NAME = ?",
                new String[]{String.valueOf(name)});
        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Channels ordered by CH_ORDER, each loaded with its own query through getChannel; returns
     * null if an error occurs before the list is created.
     */
    public List<Channel> getAllChannels(){
        List<Channel> channels = null;
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT DISTINCT ID FROM CHANNEL ORDER BY CH_ORDER ",
                    null);
            cursor.moveToFirst();
            channels = new ArrayList<>();
            int channelId = cursor.getInt(0);
            // Add the current id, then advance; the loop ends once the cursor passes the last row.
            // Example: ids 7 and 9 add 7, move to 9, add 9, then moveToNext fails and isAfterLast
            // is true.
            do {
                channels.add(getChannel(channelId));
                if(cursor.moveToNext())
                    channelId = cursor.getInt(0);
            } while(!cursor.isAfterLast());
            cursor.close();
        }catch (Exception e){

        }
        return channels;
    }

    public List<Channel> getFavoriteChannels(){
        List<Channel> channels = null;
        Log.e("Entered Favorites", "----------------------------------------------");
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT CHANNEL_ID FROM FAVORITES",
                    null);
            Log.i("Favorites Count-------", cursor.getCount() + "");
            cursor.moveToFirst();
            channels = new ArrayList<>();
            int channelId = cursor.getInt(0);
            do {
                // Entries come back in FAVORITES row order, not CH_ORDER.
                channels.add(getChannel(channelId));
                if(cursor.moveToNext())
                    channelId = cursor.getInt(0);
            } while(!cursor.isAfterLast());
            cursor.close();
        }catch (Exception e){

        }
        return channels;
    }

    public List<Channel> getChannelsByCategory(int categoryId){
        List<Channel> channels = null;
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT ID FROM CHANNEL WHERE CATEGORY = " + categoryId + " ORDER BY CH_ORDER ASC",
                    null);
            cursor.moveToFirst();
            channels = new ArrayList<>();
            int channelId = cursor.getInt(0);
            do {
                channels.add(getChannel(channelId));
                if(cursor.moveToNext())
                    channelId = cursor.getInt(0);
            } while(!cursor.isAfterLast());
            cursor.close();
        }catch (Exception e){

        }
        return channels;
    }

    public int addFavorite(int channelId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CHANNEL_ID", channelId);
        // insert returns the new row id, or -1 on failure; CHANNEL_ID is the primary key, so
        // adding the same channel twice returns -1.
        return (int) db.insert("FAVORITES", null, values);
    }

    public Boolean isFavorite(int channelId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM FAVORITES WHERE CHANNEL_ID = " + channelId,
                null);
        // True when at least one favorite row exists for this channel.
        return cursor.getCount() > 0;
    }

    public void removeFavorite(int channelId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM FAVORITES WHERE CHANNEL_ID= " + channelId);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CHANNEL has no primary key, so the same ID can appear more than once; getAllChannels
        // selects DISTINCT IDs for that reason.
        db.execSQL("CREATE TABLE CHANNEL(ID INTEGER ," +
                "NAME TEXT ," +
                "IMAGE TEXT ," +
                "CATEGORY INTEGER ," +
                "STREAM TEXT ," +
                "CH_ORDER INTEGER ," +
                "ACTIVE INTEGER)");

        db.execSQL("CREATE TABLE CATEGORY(" +
                "ID INTEGER PRIMARY KEY, " +
                "NAME TEXT, " +
                "IMAGE TEXT, " +
                "C_ORDER INTEGER, " +
                "PARENT INTEGER, " +
                "IS_LOCKED INTEGER)");

        db.execSQL("CREATE TABLE USER_META_DATA(" +
                "ID INTEGER AUTO INCREMENT, " +
                "META_NAME TEXT, " +
                "META_VALUE TEXT)");

        db.execSQL("CREATE TABLE FAVORITES(" +
                "CHANNEL_ID INTEGER PRIMARY KEY)");

        db.execSQL("CREATE TABLE CATEGORY_LOCK(" +
                "CATEGORY_ID INTEGER PRIMARY KEY)");

        // Default settings written on first creation; "null" is stored as the text null, not SQL
        // NULL, so getMetaValue returns the string "null".
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", 0);
        contentValues.put("META_NAME", "remember_me");
        contentValues.put("META_VALUE", "no");
        db.insert("USER_META_DATA", null, contentValues);

        contentValues = new ContentValues();
        contentValues.put("ID", 1);
        contentValues.put("META_NAME", "first_time");
        contentValues.put("META_VALUE", "true");
        db.insert("USER_META_DATA", null, contentValues);

        contentValues = new ContentValues();
        contentValues.put("ID", 2);
        contentValues.put("META_NAME", "activation_code");
        contentValues.put("META_VALUE", "null");
        db.insert("USER_META_DATA", null, contentValues);

        contentValues = new ContentValues();
        contentValues.put("ID", 3);
        contentValues.put("META_NAME", "bg");
        contentValues.put("META_VALUE", "null");
        db.insert("USER_META_DATA", null, contentValues);

        contentValues = new ContentValues();
        contentValues.put("ID", 4);
        contentValues.put("META_NAME", "ar");
        contentValues.put("META_VALUE", "16:9");
        db.insert("USER_META_DATA", null, contentValues);

        contentValues = new ContentValues();
        contentValues.put("ID", 5);
        contentValues.put("META_NAME", "lock_pass");
        contentValues.put("META_VALUE", "2255");
        db.insert("USER_META_DATA", null, contentValues);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade discards every table, including favorites and saved settings, then recreates
        // them with the defaults.
        db.execSQL("DROP TABLE IF EXISTS CATEGORY_LOCK");
        db.execSQL("DROP TABLE IF EXISTS CHANNEL");
        db.execSQL("DROP TABLE IF EXISTS CATEGORY");
        db.execSQL("DROP TABLE IF EXISTS USER_META_DATA");
        db.execSQL("DROP TABLE IF EXISTS FAVORITES");
        onCreate(db);
    }
}
