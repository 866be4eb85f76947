/*
 * Keeps the app's SQLite data: the channel lineup, its categories, favorite channel ids, locked
 * category ids and named text settings. Channel lists are built in two steps, first a query for
 * ordered IDs and then one getChannel lookup per ID, and those readers swallow exceptions.
 * replaceLineup swaps all categories and channels inside one transaction, and setLockedCategories
 * rewrites the lock table the same way. Every schema upgrade drops all five tables and rebuilds
 * them, so favorites, locks and settings are lost along with the lineup.
 */
package com.dalriza.dragonlive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Uses the file "db" at version 6; a device holding an older version runs onUpgrade when
        // the database is first opened.
        super(context, "db", null, 6);
    }

    /**
     * Loads one channel by ID, or returns null when no row matches or any exception occurs.
     * CHANNEL.ID has no key constraint, so when IDs repeat, one matching row is used.
     */
    public Channel getChannel(int id) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM CHANNEL WHERE ID = " + String.valueOf(id),
                    null);
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            Channel c = new Channel();
            // Positions 0 to 6 rely on SELECT * returning columns in CREATE TABLE order; adding a
            // column anywhere but the end would shift them.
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
     * Reads one named setting as text, or returns an empty string when no row has that name.
     */
    public String getMetaValue(String name) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT META_VALUE FROM USER_META_DATA WHERE META_NAME = ?",
                new String[]{String.valueOf(name)});
        String result = "";
        // META_NAME has no key, so several rows may share a name; the first row the cursor yields
        // wins.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns every channel in CH_ORDER, or an empty list when the table has no rows.
     */
    public List<Channel> getAllChannels(){
        List<Channel> channels = null;
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            // DISTINCT lists each ID once, even when the lineup stored it in several rows.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT DISTINCT ID FROM CHANNEL ORDER BY CH_ORDER ",
                    null);
            if (!cursor.moveToFirst()) {
                cursor.close();
                return new ArrayList<>();
            }
            channels = new ArrayList<>();
            int channelId = cursor.getInt(0);
            // Adds the current ID, then advances; once moveToNext fails the cursor is after the
            // last row and the loop ends. Example: IDs 7 then 3 give getChannel(7), then
            // getChannel(3), then stop.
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
            // There is no ORDER BY, so favorites come back in whatever order SQLite returns them.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT CHANNEL_ID FROM FAVORITES",
                    null);
            Log.i("Favorites Count-------", cursor.getCount() + "");
            if (!cursor.moveToFirst()) {
                cursor.close();
                return new ArrayList<>();
            }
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

    /**
     * Uses the same ID-then-getChannel walk as getAllChannels, limited to one category and sorted
     * by CH_ORDER.
     */
    public List<Channel> getChannelsByCategory(int categoryId){
        List<Channel> channels = null;
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT ID FROM CHANNEL WHERE CATEGORY = " + categoryId + " ORDER BY CH_ORDER ASC",
                    null);
            if (!cursor.moveToFirst()) {
                cursor.close();
                return new ArrayList<>();
            }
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
        // insert returns the new row id, or -1 on failure. That happens, for example, when the
        // channel is already a favorite, since CHANNEL_ID is the primary key.
        return (int) db.insert("FAVORITES", null, values);
    }

    public Boolean isFavorite(int channelId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM FAVORITES WHERE CHANNEL_ID = " + channelId,
                null);
        // Any matching row counts, so the answer is never null despite the boxed return type.
        boolean favorite = cursor.getCount() > 0;
        cursor.close();
        return favorite;
    }

    public void removeFavorite(int channelId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting a channel that is not a favorite changes nothing and does not fail.
        db.execSQL("DELETE FROM FAVORITES WHERE CHANNEL_ID= " + channelId);
    }

    /**
     * Categories whose PARENT is parent, in C_ORDER, leaving out those in CATEGORY_LOCK.
     */
    public List<MainCategory> getCategories(int parent) {
        return readCategories("SELECT ID, NAME, IMAGE FROM CATEGORY WHERE PARENT = ? AND ID NOT IN " +
                "(SELECT CATEGORY_ID FROM CATEGORY_LOCK) ORDER BY C_ORDER", new String[]{String.valueOf(parent)});
    }

    /**
     * Unlike getCategories, this ignores PARENT and CATEGORY_LOCK and returns every category.
     */
    public List<MainCategory> getAllCategories() {
        return readCategories("SELECT ID, NAME, IMAGE FROM CATEGORY ORDER BY C_ORDER", null);
    }

    /**
     * Expects ID, NAME and IMAGE as the first three columns. args may be null when the query has
     * no placeholders, and a query with no rows gives an empty list.
     */
    private List<MainCategory> readCategories(String query, String[] args) {
        Cursor cursor = this.getReadableDatabase().rawQuery(query, args);
        List<MainCategory> categories = new ArrayList<>();
        while (cursor.moveToNext()) {
            MainCategory category = new MainCategory();
            category.id = cursor.getInt(0);
            category.name = cursor.getString(1);
            category.image = cursor.getString(2);
            categories.add(category);
        }
        cursor.close();
        return categories;
    }

    public Set<Integer> getLockedCategories() {
        // CATEGORY_ID is the table's primary key, so the set matches the table one to one.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT CATEGORY_ID FROM CATEGORY_LOCK", null);
        Set<Integer> ids = new HashSet<>();
        while (cursor.moveToNext())
            ids.add(cursor.getInt(0));
        cursor.close();
        return ids;
    }

    public void setLockedCategories(List<Integer> categoryIds) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing first makes the given list the complete lock set, and an empty list unlocks
            // everything. A repeated id fails its insert with -1 instead of throwing, so the
            // transaction still commits.
            db.delete("CATEGORY_LOCK", null, null);
            for (int categoryId : categoryIds) {
                ContentValues values = new ContentValues();
                values.put("CATEGORY_ID", categoryId);
                db.insert("CATEGORY_LOCK", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces every CATEGORY and CHANNEL row with the portal's lists; a malformed entry throws and
     * leaves the old rows in place.
     */
    public void replaceLineup(JSONArray categories, JSONArray channels) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // These deletes roll back if any JSON read below throws, because
            // setTransactionSuccessful is then never reached.
            db.delete("CATEGORY", null, null);
            db.delete("CHANNEL", null, null);
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("ID", category.getInt("id"));
                values.put("NAME", category.getString("name"));
                values.put("IMAGE", category.getString("image"));
                values.put("C_ORDER", category.getInt("order"));
                values.put("PARENT", category.getInt("parent"));
                values.put("IS_LOCKED", category.getInt("is_locked"));
                // CATEGORY.ID is a primary key, so a repeated category id fails its insert quietly
                // and the first copy stays; CHANNEL has no key and keeps duplicates.
                db.insert("CATEGORY", null, values);
            }
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("ID", channel.getInt("id"));
                values.put("NAME", channel.getString("name"));
                values.put("IMAGE", channel.getString("image"));
                values.put("CATEGORY", channel.getInt("category"));
                values.put("STREAM", channel.getString("stream"));
                values.put("CH_ORDER", channel.getInt("order"));
                values.put("ACTIVE", channel.getInt("active"));
                db.insert("CHANNEL", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CHANNEL has no primary key, while CATEGORY, FAVORITES and CATEGORY_LOCK key on their id
        // columns.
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

        // Settings rows are seeded below with explicit IDs 0 to 5.
        db.execSQL("CREATE TABLE USER_META_DATA(" +
                "ID INTEGER AUTO INCREMENT, " +
                "META_NAME TEXT, " +
                "META_VALUE TEXT)");

        db.execSQL("CREATE TABLE FAVORITES(" +
                "CHANNEL_ID INTEGER PRIMARY KEY)");

        db.execSQL("CREATE TABLE CATEGORY_LOCK(" +
                "CATEGORY_ID INTEGER PRIMARY KEY)");

        // Seeds six default settings. Several start as the text "null" rather than SQL NULL, so
        // getMetaValue returns that word for them.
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
        // Drops every table regardless of oldVersion, so no data survives an upgrade; onCreate
        // then rebuilds the schema and the default settings.
        db.execSQL("DROP TABLE IF EXISTS CATEGORY_LOCK");
        db.execSQL("DROP TABLE IF EXISTS CHANNEL");
        db.execSQL("DROP TABLE IF EXISTS CATEGORY");
        db.execSQL("DROP TABLE IF EXISTS USER_META_DATA");
        db.execSQL("DROP TABLE IF EXISTS FAVORITES");
        onCreate(db);
    }
}
