/*
 * SQLite helper for the config store: it creates both tables on first open and can empty them
 * together.
 */
package com.cytavel.configcenterclient.repository.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * module: the stored version of each module; config: the module's key/value configs.
 */
class ConfigDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Making module_code the primary key lets a save replace a module's version row.
        db.execSQL("CREATE TABLE module (module_code TEXT PRIMARY KEY, version INTEGER NOT NULL)")
        // The composite key lets each module hold each config key only once.
        db.execSQL(
            "CREATE TABLE config (module_code TEXT NOT NULL, config_key TEXT NOT NULL, config_value TEXT, " +
                "PRIMARY KEY (module_code, config_key))"
        )
    }

    /**
     * Empty because version 1 has nothing to migrate; raising VERSION without adding code here
     * leaves the old tables as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun clearAllTables() {
        val db = writableDatabase
        // Runs as one transaction, so a failure leaves both tables unchanged.
        db.beginTransaction()
        try {
            db.delete("config", null, null)
            db.delete("module", null, null)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        const val NAME = "config_center.db"
        const val VERSION = 1
    }
}
