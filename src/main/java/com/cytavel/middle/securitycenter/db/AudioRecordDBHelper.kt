/*
 * Keeps trip audio segment rows in a local SQLite table. AudioRecordDBHelper holds the single
 * AudioRecordDao, which init builds from the application context; callers reach the table through
 * dao. The dao writes an entity's fields as one row and reads rows back into entities, ordered by
 * recording start and then segment start. It deletes rows by id or by file path.
 */
package com.cytavel.middle.securitycenter.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The trip audio segments waiting for upload and report. [init] opens the database; until then [dao] is null and
 * every helper call does nothing.
 */
object AudioRecordDBHelper {
    internal var dao: AudioRecordDao? = null
    private var app: Context? = null

    fun init(context: Context) {
        val appContext = context.applicationContext
        // Compared by identity, so repeated init calls from the same application reuse the open
        // helper; a different context replaces it.
        if (appContext !== app) {
            app = appContext
            dao = AudioRecordDao(appContext)
        }
    }
}

internal class AudioRecordDao(context: Context) : SQLiteOpenHelper(context, "sc_audio_record.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // path is the only NOT NULL column; SQLite assigns id.
        db.execSQL(
            "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, orderId TEXT, orderStatus INTEGER, " +
                "roleType INTEGER, path TEXT NOT NULL, ossPath TEXT, ossResult TEXT, recordStartTime INTEGER, " +
                "splitStartTime INTEGER, duration INTEGER, fragmentIndex INTEGER, uploadStatus INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insert(e: AudioRecordEntity) {
        // Writes the new row id back into the entity so that update and deleteEntities can find
        // the row. SQLiteDatabase.insert returns -1 when the insert fails, and that value is then
        // stored.
        e.id = writableDatabase.insert(TABLE, null, values(e))
    }

    fun update(e: AudioRecordEntity) {
        // Rewrites all columns from the entity, matching the row by id.
        writableDatabase.update(TABLE, values(e), "id = ?", arrayOf(e.id.toString()))
    }

    fun deleteByFilePath(path: String) {
        // Removes every row with that path, duplicates included.
        writableDatabase.delete(TABLE, "path = ?", arrayOf(path))
    }

    fun deleteEntities(list: List<AudioRecordEntity>) {
        list.forEach { writableDatabase.delete(TABLE, "id = ?", arrayOf(it.id.toString())) }
    }

    fun getAudioRecordsByPath(path: String): List<AudioRecordEntity> =
        query("path = ?", arrayOf(path))

    fun getAudioRecordsByUserAndStatus(userId: String, status: Int): List<AudioRecordEntity> =
        query("userId = ? AND uploadStatus = ?", arrayOf(userId, status.toString()))

    /**
     * Sorted by recordStartTime, then splitStartTime, so one recording's segments come back in the
     * order they began.
     */
    private fun query(where: String, args: Array<String>): List<AudioRecordEntity> =
        readableDatabase.query(TABLE, null, where, args, null, null, "recordStartTime, splitStartTime").use { c ->
            val list = mutableListOf<AudioRecordEntity>()
            while (c.moveToNext()) list.add(entity(c))
            list
        }

    /**
     * id is not put, so an insert lets AUTOINCREMENT choose it and an update never changes it.
     */
    private fun values(e: AudioRecordEntity) = ContentValues().apply {
        put("userId", e.userId); put("orderId", e.orderId); put("orderStatus", e.orderStatus); put("roleType", e.roleType)
        put("path", e.path); put("ossPath", e.ossPath); put("ossResult", e.ossResult); put("recordStartTime", e.recordStartTime)
        put("splitStartTime", e.splitStartTime); put("duration", e.duration); put("fragmentIndex", e.fragmentIndex)
        put("uploadStatus", e.uploadStatus)
    }

    private fun entity(c: Cursor): AudioRecordEntity {
        fun s(n: String) = c.getString(c.getColumnIndexOrThrow(n))
        fun l(n: String) = c.getLong(c.getColumnIndexOrThrow(n))
        // Checks isNull first so that a NULL column becomes null rather than a number;
        // fragmentIndex and uploadStatus then fall back to 0.
        fun i(n: String) = c.getColumnIndexOrThrow(n).let { if (c.isNull(it)) null else c.getInt(it) }
        return AudioRecordEntity(
            l("id"), s("userId"), s("orderId"), i("orderStatus"), i("roleType"), s("path"), s("ossPath"), s("ossResult"),
            l("recordStartTime"), l("splitStartTime"), l("duration"), i("fragmentIndex") ?: 0, i("uploadStatus") ?: 0
        )
    }

    companion object {
        private const val TABLE = "audio_record"
    }
}
