/*
 * SQLite store that maps each cached survey URL to the directory it was extracted into. Every
 * method is synchronized, opens the database, runs one statement and closes it again. A
 * SQLiteException becomes a log line and a null, false or empty result.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvetor.mobile_performance.client.Log;

public class Html5ResourceDb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "html5Resource.db";
    private static final int DATABASE_VERSION = 1;
    private static final String RESOURCES_TABLE_NAME = "resourcemap";
    private static final String KEY_URL = "url";
    private static final String KEY_DIRECTORY = "dir";


    /**
     * Both columns are UNIQUE, so one URL maps to one directory and no directory is shared by two
     * URLs.
     */
    private static final String RESOURCES_TABLE_CREATE =
            "CREATE TABLE " + RESOURCES_TABLE_NAME + " (" + KEY_URL + " TEXT NOT NULL UNIQUE, " + KEY_DIRECTORY + " TEXT NOT NULL UNIQUE);";

    Html5ResourceDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RESOURCES_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
        // An upgrade discards every mapping; the extracted directories stay on disk.
        db.execSQL("DROP TABLE IF EXISTS " + RESOURCES_TABLE_NAME);
        Log.d("IQAgentHtml5Survey", "onUpgrade");
        onCreate(db);
    }


    /**
     * Returns null when the URL has no row or the query fails.
     */
    public synchronized String getDirectory(String key) {
        String result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(RESOURCES_TABLE_NAME, new String[]{KEY_URL, KEY_DIRECTORY}, KEY_URL + "=?", new String[]{key}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getString(1);
                }
                c.close();
            }
            db.close();
        }
        catch (SQLiteException e) {
            Log.d("IQAgentHtml5Survey", "failed to read directory for:"+key);
        }
        return result;
    }

    public synchronized boolean setDirectory(String url, String directory){
        ContentValues vals = new ContentValues();
        vals.put(KEY_URL, url);
        vals.put(KEY_DIRECTORY, directory);
        long result = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on error, including a UNIQUE conflict for a URL or
            // directory already stored, so false also covers duplicates.
            result = db.insert(RESOURCES_TABLE_NAME, KEY_URL, vals);
            db.close();
        }
        catch (SQLiteException sqle) {
            Log.d("IQSurvey", "failed to setDirectory", sqle);
        }
        return result != -1;
    }

    public synchronized void removeAllDirectories() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // A null where clause deletes every row while keeping the table.
            db.delete(RESOURCES_TABLE_NAME,null,null);
            db.close();
        }
        catch (SQLiteException e) {
            Log.d("IQAgentHtml5Survey", "failed to drop table for directories");
        }
    }
}
