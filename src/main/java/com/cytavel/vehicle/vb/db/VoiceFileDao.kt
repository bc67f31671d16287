/*
 * Room queries and writes on voice_file, keyed either by the generated id or by voiceCode.
 */
package com.cytavel.vehicle.vb.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.cytavel.vehicle.vb.model.entity.VoiceFileEntity

@Dao
interface VoiceFileDao {

  /**
   * Returns null when no row matches; if several rows share the voiceCode, the first row Room
   * reads is returned.
   */
  @Query("select * from voice_file WHERE voiceCode = :voiceCode")
  fun findByVoiceCode(voiceCode: String): VoiceFileEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertVoiceFiles(vararg voiceFiles: VoiceFileEntity)

  /**
   * Uses the default ABORT strategy, unlike insertVoiceFiles, which replaces rows on conflict.
   */
  @Insert
  fun insertVoiceFileList(voiceFiles: List<VoiceFileEntity>)

  @Update
  fun updateVoiceFile(voiceFile: VoiceFileEntity)

  @Query("delete FROM voice_file WHERE id = :id")
  fun deleteById(id: Long)

  @Query("delete FROM voice_file WHERE voiceCode = :voiceCode")
  fun deleteByVoiceCode(voiceCode: String)
}
