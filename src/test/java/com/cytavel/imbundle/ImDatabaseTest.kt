/*
 * Checks that an old message database is upgraded in place without losing rows. The test writes a
 * version 1 imdb.db by hand, with tables lacking later columns and one stored message. It then
 * initialises DBFlow with ImDatabase, which opens that file at its current version. Inserting and
 * reading messages afterwards shows the old row kept and the new columns usable.
 */
package com.cytavel.imbundle

import android.database.sqlite.SQLiteDatabase
import com.cytavel.imbundle.db.ImDatabase
import com.cytavel.imbundle.db.table.ImMessage
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Select
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImDatabaseTest {
    @Test
    fun aVersionOneDatabaseIsMigratedAndKeepsItsMessages() {
        val app = RuntimeEnvironment.getApplication()
        // The databases directory may not exist yet, so it is created before SQLite opens the
        // file.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("imdb.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE im_message(msgId TEXT PRIMARY KEY, targetUserId TEXT, content TEXT, sentTime INTEGER)")
            it.execSQL("CREATE TABLE im_conversation(targetUserId TEXT PRIMARY KEY, lastMessage TEXT, updateTime INTEGER)")
            it.execSQL("INSERT INTO im_message VALUES('m0', 'u1', 'old', 1)")
            // Marking the file as version 1 makes the later open run the upgrade steps.
            it.version = 1
        }
        FlowManager.init(FlowConfig.Builder(app).addDatabaseHolder(ImDatabase.Holder::class.java).build())
        // This insert sets msgType and readStatus, which the version 1 table lacks, so it only
        // works once the upgrade has added them.
        FlowManager.getModelAdapter(ImMessage::class.java).insert(ImMessage().apply {
            msgId = "m1"; targetUserId = "u1"; content = "hi"; sentTime = 2; msgType = "text"; readStatus = 1
        })
        // Sorting by sentTime (1, then 2) puts the old row first.
        val messages = Select().from(ImMessage::class.java).queryList().sortedBy { it.sentTime }
        assertEquals(listOf("old", "hi"), messages.map { it.content })
        // The migrated row has no value in the added msgType column, so it reads as null.
        assertEquals(listOf(null, "text"), messages.map { it.msgType })
        assertEquals(8, FlowManager.getDatabaseForTable(ImMessage::class.java).databaseVersion)
    }
}
