package com.cytavel.dbbundle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database: one table of text values, each under a space (the accessor it
 * belongs to) and a key. {@link #init(Context)} must run first (the start-up DatabaseTask does).
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cytavel.db";
    private static final int DB_VERSION = 1;

    private static volatile DBHelper instance;

    private final Context appContext;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new DBHelper(app);
        }
    }

    public static DBHelper getInstance() {
        DBHelper helper = instance;
        if (helper == null) {
            throw new IllegalStateException("DBHelper.init has not run");
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE kv (space TEXT NOT NULL, k TEXT NOT NULL, v TEXT, PRIMARY KEY (space, k))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The value stored under space and key, or null. */
    public String get(String space, String key) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT v FROM kv WHERE space = ? AND k = ?", new String[]{space, key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Stores value under space and key, replacing any earlier one; null removes it. */
    public void put(String space, String key, String value) {
        if (value == null) {
            remove(space, key);
            return;
        }
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO kv (space, k, v) VALUES (?, ?, ?)",
                new Object[]{space, key, value});
    }

    public void remove(String space, String key) {
        getWritableDatabase().delete("kv", "space = ? AND k = ?", new String[]{space, key});
    }
}
