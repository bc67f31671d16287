/*
 * Reads and writes vehicle_position_record rows for the upload flow. Pending rows (uploadStatus 0)
 * are counted and fetched in pages, then updated or deleted, either by id or in batches.
 */
package com.cytavel.vehiclelocation.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.cytavel.vehiclelocation.room.entity.VehiclePositionRecordEntity

@Dao
internal interface VehiclePositionRecordDao {

    /**
     * 插入记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecord(entity: VehiclePositionRecordEntity): Long

    /**
     * 更新记录
     */
    @Update
    fun updateRecord(entity: VehiclePositionRecordEntity): Int


    /**
     * 批量更新记录
     */
    @Update
    fun updateRecords(list: List<VehiclePositionRecordEntity>): Int

    /**
     * 删除记录
     */
    @Query("Delete from vehicle_position_record where id =:id")
    fun deleteRecordById(id: Long): Int

    /**
     * 查询记录
     * 只查询未上报的记录 并进行分页
     */
    @Query("Select * From vehicle_position_record" +
            " Where uploadStatus=" + VehiclePositionRecordEntity.STATUS_UN_UNLOAD +
            " order by positionTimeStamp DESC" +
            " LIMIT :limit OFFSET :offset ")
    /**
     * Newest first. With limit 50 and offset 50 it returns pending rows 51 to 100. The offset
     * counts only rows that are still pending, so rows marked uploaded drop out of later pages.
     */
    fun getPositionRecordByIdAndStatus(limit: Int = 50, offset: Int = 0): List<VehiclePositionRecordEntity>

    /**
     * 查询未上报的数据
     *
     */
    @Query("Select Count(*) From vehicle_position_record" +
        " Where uploadStatus=" + VehiclePositionRecordEntity.STATUS_UN_UNLOAD
    )
    /**
     * Counts only rows still pending, using the same filter as the paged query.
     */
    fun countRecords(): Int

    /**
     * 批量删除记录
     */
    @Query("Delete From vehicle_position_record Where id IN (:ids)")
    fun deleteRecordsByIds(ids: List<Long>): Int

}
