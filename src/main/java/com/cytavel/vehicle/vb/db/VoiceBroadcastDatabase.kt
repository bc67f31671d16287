/*
 * Room database for the voice_file table; callers share one instance from getDatabase and reach
 * voice records through voiceFileDao.
 */
package com.cytavel.vehicle.vb.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.cytavel.vehicle.vb.model.entity.VoiceFileEntity

@Database(entities = [VoiceFileEntity::class], version = 1)
abstract class VoiceBroadcastDatabase : RoomDatabase() {

    abstract fun voiceFileDao(): VoiceFileDao

    companion object {

        @Volatile
        private var INSTANCE: VoiceBroadcastDatabase? = null

        private fun createDatabase(context: Context): VoiceBroadcastDatabase {
            // Allows queries on the main thread, which Room otherwise rejects.
            val instance =
                Room.databaseBuilder(context, VoiceBroadcastDatabase::class.java, "voice_broadcast.db")
                    .allowMainThreadQueries()
                    .build()
            return instance
        }

        fun getDatabase(context: Context): VoiceBroadcastDatabase {
            return INSTANCE ?: synchronized(this) {
                // Rechecked under the lock so two racing threads build only one database; using
                // the application context keeps an Activity from being held.
                INSTANCE ?: createDatabase(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
