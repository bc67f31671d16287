/*
 * Reads go through readableDatabase and writes through writableDatabase of one ConfigDatabase. The
 * updater calls getModuleVersion and saveModule, and the module accessor calls getConfigValue.
 */
package com.cytavel.configcenterclient.repository.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Keeps the modules' configs in SQLite.
 */
class DbConfigRepository(context: Context) {

    val database = ConfigDatabase(context)

    /**
     * Opens the database, creating it on first use.
     */
    fun initialize() {
        database.writableDatabase
    }

    /**
     * 0 for a module never stored.
     */
    fun getModuleVersion(moduleCode: String): Long {
        // use closes the cursor, and only the first row matters because module_code is unique.
        database.readableDatabase.rawQuery("SELECT version FROM module WHERE module_code = ?", arrayOf(moduleCode))
            .use { return if (it.moveToFirst()) it.getLong(0) else 0L }
    }

    /**
     * Returns null both when the key is missing and when its stored value is SQL NULL.
     */
    fun getConfigValue(moduleCode: String, key: String): String? {
        database.readableDatabase.rawQuery(
            "SELECT config_value FROM config WHERE module_code = ? AND config_key = ?",
            arrayOf(moduleCode, key)
        ).use { return if (it.moveToFirst()) it.getString(0) else null }
    }

    /**
     * Replaces the module's configs and version in one transaction.
     */
    fun saveModule(moduleCode: String, version: Long, configs: Map<String, String>) {
        val db = database.writableDatabase
        db.beginTransaction()
        try {
            // Deleting first drops keys that the new answer no longer has: stored {a, b} plus
            // answer {a} leaves only a.
            db.delete("config", "module_code = ?", arrayOf(moduleCode))
            // insertOrThrow makes a failed insert skip setTransactionSuccessful, so the rollback
            // keeps the old configs and version.
            configs.forEach { (key, value) ->
                db.insertOrThrow("config", null, ContentValues().apply {
                    put("module_code", moduleCode)
                    put("config_key", key)
                    put("config_value", value)
                })
            }
            // CONFLICT_REPLACE overwrites the version row of a module that is already stored.
            db.insertWithOnConflict("module", null, ContentValues().apply {
                put("module_code", moduleCode)
                put("version", version)
            }, SQLiteDatabase.CONFLICT_REPLACE)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
