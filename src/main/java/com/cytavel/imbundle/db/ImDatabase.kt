package com.cytavel.imbundle.db

import com.raizlabs.android.dbflow.config.DatabaseHolder
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.config.ImDatabaseimdb_Database
import com.raizlabs.android.dbflow.sql.migration.Migration
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

/** The IM module's database "imdb" (version 8): conversations and messages. */
class ImDatabase {
    /** The holder that puts the IM tables in DBFlow: FlowConfig.Builder(ctx).addDatabaseHolder(Holder::class.java). */
    class Holder : DatabaseHolder() {
        init {
            ImDatabaseimdb_Database(this)
        }
    }

    companion object {
        /** Adds a column that the tables got in a later version, where the table does not have it yet. */
        open class AddColumn(private val table: Class<*>, private val column: String, private val type: String) : Migration {
            override fun onPreMigrate() {}
            override fun onPostMigrate() {}
            override fun migrate(database: DatabaseWrapper) {
                val name = FlowManager.getModelAdapter(table).tableName
                val has = database.rawQuery("PRAGMA table_info(`$name`)", null).use { c ->
                    generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("name")) else null }.any { it == column }
                }
                if (!has) database.execSQL("ALTER TABLE `$name` ADD COLUMN `$column` $type")
            }
        }

        class MigrationTo2(table: Class<*>) : AddColumn(table, "extra", "TEXT")
        class MigrationTo3(table: Class<*>) : AddColumn(table, "unreadCount", "INTEGER")
        class MigrationTo4(table: Class<*>) : AddColumn(table, "topFlag", "INTEGER")
        class MigrationTo5(table: Class<*>) : AddColumn(table, "nickName", "TEXT")
        class MigrationTo6(table: Class<*>) : AddColumn(table, "readStatus", "INTEGER")
        class MigrationTo7(table: Class<*>) : AddColumn(table, "msgType", "TEXT")
        class MigrationTo8(table: Class<*>) : AddColumn(table, "avatar", "TEXT")
    }
}
