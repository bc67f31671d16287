/*
 * Provides one shared Room database file, "VehicleRoom.db", holding the vehicle_position_record
 * table at schema version 5. Callers get it through getDatabase, which builds it lazily the first
 * time and then reuses it. Each migration adds columns that were introduced by a later version, so
 * an existing file at version 1 to 4 is upgraded in steps up to 5 without losing its rows. The DAO
 * returned here is the only way the rest of the code reaches the table.
 */
package com.cytavel.vehiclelocation.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.cytavel.vehiclelocation.room.dao.VehiclePositionRecordDao
import com.cytavel.vehiclelocation.room.entity.VehiclePositionRecordEntity

/**
 * Room checks the upgraded table against the entity, so every column a migration adds must match
 * that field's type and nullability.
 */
@Database(entities = [VehiclePositionRecordEntity::class], version = 5, exportSchema = false)
internal abstract class VehicleDatabase : RoomDatabase() {
    abstract fun getPositionRecordDao(): VehiclePositionRecordDao

    companion object {

        // For Singleton instantiation
        @Volatile
        private var instance: VehicleDatabase? = null


        /**
         * The default '' matches cityCode's default value in the entity.
         */
        private val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table vehicle_position_record add column cityCode text not null default ''")
            }

        }


        /**
         * These defaults match the entity defaults, so old rows read back the same as newly built
         * ones.
         */
        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table vehicle_position_record add column accuracy text not null default '0.0'")
                database.execSQL("alter table vehicle_position_record add column locationType text not null default '0'")
                database.execSQL("alter table vehicle_position_record add column gpsAccuracyStatus text not null default '-1'")
                database.execSQL("alter table vehicle_position_record add column positionTimeStamp INTEGER not null default 0")

            }

        }

        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // No NOT NULL here, because adCode is declared String? in the entity.
                database.execSQL("alter table vehicle_position_record add column adCode text default null")
            }

        }

        private val migration4To5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "alter table vehicle_position_record add column callbackTimestamp INTEGER not null default 0"
                )

            }

        }

        fun getDatabase(context: Context): VehicleDatabase =
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }

        /**
         * Uses the application context so the singleton does not keep an Activity alive.
         * allowMainThreadQueries lets DAO calls run on the UI thread.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext, VehicleDatabase::class.java, "VehicleRoom.db")
                .addMigrations(
                    migration1To2,
                    migration2To3,
                    migration3To4,
                    migration4To5
                )
                .allowMainThreadQueries()
                .build()
    }


}
