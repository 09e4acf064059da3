/*
 * SQLite store for the scan history, built on SQLiteOpenHelper with the file "history.db" at
 * schema version 1. onCreate makes the table the first time the database is opened. open() caches
 * a writable handle in a field that every query, insert and delete uses, so those calls belong
 * between open() and close(). A single row comes back as a HistoryEntry; the whole list comes back
 * as a Cursor.
 */
package com.ralvilix.qrbarcodeScanner.pro.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The scan history: one table whose columns id, type, date and result are read by name.
 * Callers open() before a use and close() after it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "history";
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, even after deletes, so ordering by id gives insertion
        // order. date is plain text in day-first form and would not sort chronologically.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, date TEXT, result TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Makes the database file and its table, if they are not there yet.
     */
    public void create() throws IOException {
        try {
            // The handle obtained here is not kept, so open() is still needed before other calls.
            getWritableDatabase();
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
    }

    public void open() {
        // SQLiteOpenHelper returns its cached handle on repeat calls, so opening twice does not
        // create a second connection.
        database = getWritableDatabase();
    }

    /**
     * Every row, newest first.
     */
    public Cursor queryAll() {
        // The cursor reads through the handle, so it must be used before close().
        return database.query(TABLE, null, null, null, null, null, "id DESC");
    }

    public HistoryEntry getEntry(String id) {
        // SQLite converts the bound text to a number for comparison with the INTEGER column, so
        // "12" matches row 12.
        Cursor c = database.query(TABLE, null, "id = ?", new String[]{id}, null, null, null);
        // Stays null when no row has that id.
        HistoryEntry entry = null;
        if (c.moveToFirst()) {
            entry = new HistoryEntry();
            entry.setId(c.getString(c.getColumnIndex("id")));
            entry.setType(c.getString(c.getColumnIndex("type")));
            entry.setDate(c.getString(c.getColumnIndex("date")));
            entry.setResult(c.getString(c.getColumnIndex("result")));
        }
        c.close();
        return entry;
    }

    public long insertEntry(String type, String date, String result) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", date);
        values.put("result", result);
        // Returns the new row's id, or -1 if SQLite rejected the insert.
        return database.insert(TABLE, null, values);
    }

    public void deleteAll() {
        // The AUTOINCREMENT counter is kept, so new rows continue after the highest id ever used.
        database.delete(TABLE, null, null);
    }

    public void deleteEntry(String id) {
        database.delete(TABLE, "id = ?", new String[]{id});
    }
}
