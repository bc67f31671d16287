/*
 * Collects the HBSessionInfo records of one report run in insertion order, with an optional key
 * index so later records can find an earlier one, and merges them into a single map for
 * DSLUbt.reportEventV2. startSession must come first. It drops all earlier records and sets the
 * record that continueSession measures later records from.
 */
package com.cytavel.magiccube.v2.reports.session

import com.cytavel.magiccube.utils.DSLUbt
import com.cytavel.magiccube.v2.ext.logD

class HBSessionManager {

    var currentSession: HBSessionInfo? = null

    private val sessions = ArrayList<HBSessionInfo>()
    private val sessionsByKey = HashMap<String, HBSessionInfo>()

    /**
     * A null or blank key always gives null, matching addSession, which never indexes such keys.
     */
    fun getSession(key: String?): HBSessionInfo? {
        return if (key.isNullOrBlank()) {
            null
        } else {
            sessionsByKey[key]
        }
    }

    fun startSession(sessionInfo: HBSessionInfo, key: String? = null) {
        this.currentSession = sessionInfo
        // Records of a previous run that were not yet reported are discarded here.
        sessions.clear()
        sessionsByKey.clear()
        addSession(sessionInfo, key)
    }

    fun continueSession(sessionInfo: HBSessionInfo, key: String? = null) {
        // With no current session, the record is added without being measured.
        currentSession?.let {
            sessionInfo.measureFrom(it)
        }
        addSession(sessionInfo, key)
    }

    private fun addSession(sessionInfo: HBSessionInfo, key: String? = null) {
        sessions.add(sessions.size, sessionInfo)
        if (!key.isNullOrBlank()) {
            sessionsByKey[key] = sessionInfo
        }
    }

    fun report() {
        // Records are merged in insertion order with putAll, so for a key written by several
        // records, such as STATE, the last record's value wins.
        val result = HashMap<String, String>().apply {
            sessions.forEach {
                putAll(it.toMap())
            }
        }
        val sb = StringBuilder()
        result.entries.forEach {
            // Only duration entries are logged, as {key:value}, pieces. The full map is reported
            // even when nothing is logged.
            if (it.key.contains("_during")) {
                sb.append("{").append(it.key).append(":").append(it.value).append("},")
            }
        }

        if (sb.isNotBlank()) {
            logD(sb.toString())
        }
        // The records are not cleared after reporting, so a second call resends everything
        // collected since startSession.
        DSLUbt.reportEventV2(result)
    }
}
