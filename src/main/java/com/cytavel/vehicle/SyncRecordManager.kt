package com.cytavel.vehicle

import android.content.Context

/**
 * Remembers the syncIds already taken (the last [MAX_RECORDS]), so a command arriving again, by
 * IM, TCP or a later pull, is dropped. Kept in memory and, once a context is known, in preferences.
 */
object SyncRecordManager {

    private const val SP_NAME = "sync_record"
    private const val KEY_SYNC_IDS = "sync_ids"
    private const val MAX_RECORDS = 200

    private val records = LinkedHashSet<Long>()

    private var loaded = false

    /** Loads the syncIds kept by earlier runs. */
    @Synchronized
    fun syncRecord(context: Context) {
        if (loaded) return
        loaded = true
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_SYNC_IDS, null)
            ?.split(',')?.mapNotNull { it.toLongOrNull() }?.let { records.addAll(it) }
    }

    /**
     * True when syncId was taken before; otherwise records it and returns false. A null syncId is
     * never a duplicate.
     */
    @Synchronized
    fun isDuplicate(context: Context?, syncId: Long?): Boolean {
        syncId ?: return false
        context?.let { syncRecord(it) }
        if (!records.add(syncId)) return true
        while (records.size > MAX_RECORDS) {
            records.remove(records.first())
        }
        context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
            ?.putString(KEY_SYNC_IDS, records.joinToString(","))?.apply()
        return false
    }
}
