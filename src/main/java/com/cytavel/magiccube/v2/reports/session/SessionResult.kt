/*
 * Tracks one request's load and parse stages as a chain of HBSessionInfo records under a random
 * UUID, then sends them through HBSessionManager. startLoad must run first: it resets the manager,
 * and its record becomes the reference for every later record's TOTAL_DURING. Each start method
 * stores its record under its start key, and the matching end method looks it up to measure the
 * stage and writes a Codes state plus any failure reason and description. Error paths close the
 * sub-stage and the parent stage, then report at once; reportHttpError sends its own separate
 * custom event instead.
 */
package com.cytavel.magiccube.v2.reports.session

import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.utils.DSLUbt
import com.cytavel.magiccube.v2.ReqInfo
import com.cytavel.magiccube.v2.click.net.IRequestAdapter
import com.cytavel.magiccube.v2.click.net.IResponseAdapter
import com.cytavel.magiccube.v2.reports.Codes.LOAD_END_CODE
import com.cytavel.magiccube.v2.reports.Codes.LOAD_FAILED_CODE
import com.cytavel.magiccube.v2.reports.Codes.LOAD_NET_END_CODE
import com.cytavel.magiccube.v2.reports.Codes.LOAD_NET_FAILED_CODE
import com.cytavel.magiccube.v2.reports.Codes.LOAD_NET_START_CODE
import com.cytavel.magiccube.v2.reports.Codes.LOAD_START_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_END_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_FAILED_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_NODE_END_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_NODE_FAILED_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_NODE_START_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_START_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_VIEW_END_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_VIEW_FAILED_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_VIEW_START_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_VM_END_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_VM_FAILED_CODE
import com.cytavel.magiccube.v2.reports.Codes.PARSE_VM_START_CODE
import com.cytavel.magiccube.v2.reports.HBReportConstants.FAIL_DESC
import com.cytavel.magiccube.v2.reports.HBReportConstants.FAIL_REASON
import com.cytavel.magiccube.v2.reports.HBReportConstants.LOAD_DURING
import com.cytavel.magiccube.v2.reports.HBReportConstants.LOAD_END
import com.cytavel.magiccube.v2.reports.HBReportConstants.LOAD_NET_DURING
import com.cytavel.magiccube.v2.reports.HBReportConstants.LOAD_NET_END
import com.cytavel.magiccube.v2.reports.HBReportConstants.LOAD_NET_START
import com.cytavel.magiccube.v2.reports.HBReportConstants.LOAD_START
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_DURING
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_END
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_NODE_DURING
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_NODE_END
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_NODE_START
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_START
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_VIEW_DURING
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_VIEW_END
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_VIEW_START
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_VM_DURING
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_VM_END
import com.cytavel.magiccube.v2.reports.HBReportConstants.PARSE_VM_START
import com.cytavel.magiccube.v2.reports.HBReportConstants.SCENE
import com.cytavel.magiccube.v2.reports.HBReportConstants.SESSION
import com.cytavel.magiccube.v2.reports.HBReportConstants.STATE
import com.cytavel.magiccube.v2.reports.HBReportConstants.STYLE_URL
import com.cytavel.magiccube.v2.reports.HBReportConstants.SUB_SCENE
import com.cytavel.magiccube.v2.reports.HBReportConstants.TOTAL_DURING
import java.util.UUID

class SessionResult(private val reqInfo: ReqInfo) {
    /**
     * Copied into each record when it is built. After resetSessionId, new records carry the new id
     * while the manager still holds the older ones.
     */
    private var sessionId: String

    private val sessionManager = HBSessionManager()

    init {
        sessionId = UUID.randomUUID().toString()
    }

    /**
     * Closes the whole parse stage. The record gets no key, and if startParse was not called,
     * parseStart is null.
     */
    private fun finishParse(code: Int) {
        val parseStart = sessionManager.getSession(PARSE_START)
        val parseSession = HBSessionInfo(sessionId)
            .mark(PARSE_END)
            .put(STATE, code.toString())
            .measureFrom(parseStart , PARSE_DURING)
        addCommonParams(parseSession)
        sessionManager.continueSession(parseSession)
    }

    /**
     * Closes the network step, measured from the LOAD_NET_START record. Reason and desc are added
     * only when they are non-blank, so the success path records neither.
     */
    private fun reportLoadNetEnd(code: Int, reason: String? = null , desc : String? = null) {
        val loadNetStart = sessionManager.getSession(LOAD_NET_START)
        val loadNetSession = HBSessionInfo(sessionId)
        loadNetSession.mark(LOAD_NET_END)
        loadNetSession.put(STATE, code.toString())
        loadNetSession.measureFrom(loadNetStart, LOAD_NET_DURING)
        if(!reason.isNullOrBlank()){
            loadNetSession.put(FAIL_REASON , reason)
        }
        if (!desc.isNullOrBlank()) {
            loadNetSession.put(FAIL_DESC, desc)
        }
        addCommonParams(loadNetSession)
        sessionManager.continueSession(loadNetSession)
    }

    /**
     * Adds the request's scene, subScene and styleUrl to the given record and measures it against
     * the manager's current session under TOTAL_DURING. Every record built in this class goes
     * through here.
     */
    private fun addCommonParams(loadNetSession: HBSessionInfo) {
        loadNetSession
            .put(SCENE, reqInfo.scene)
            .put(SUB_SCENE, reqInfo.subScene)
            .put(STYLE_URL, reqInfo.styleUrl)
            .measureFrom(getCurrentSession(), TOTAL_DURING)
    }

    /**
     * Same shape as reportLoadNetEnd, but looks up LOAD_START and writes LOAD_DURING.
     */
    private fun reportLoadEnd(code: Int, reason: String? = null , desc: String? = null) {
        val loadStart = sessionManager.getSession(LOAD_START)
        val loadSession = HBSessionInfo(sessionId)
        loadSession.mark(LOAD_END)
        loadSession.put(STATE, code.toString())
        loadSession.measureFrom(loadStart, LOAD_DURING)
        if(!reason.isNullOrBlank()){
            loadSession.put(FAIL_REASON , reason)
        }
        if (!desc.isNullOrBlank()) {
            loadSession.put(FAIL_DESC, desc)
        }
        addCommonParams(loadSession)
        sessionManager.continueSession(loadSession)
    }

    /**
     * The three sub-stage closers below follow the same pattern, each keyed on its own start
     * constant and duration key.
     */
    private fun reportParseVmEnd(code: Int, reason: String? = null , desc: String? = null) {
        val parseVmStart = sessionManager.getSession(PARSE_VM_START)
        val parseVmSession = HBSessionInfo(sessionId)
            .mark(PARSE_VM_END)
            .put(STATE, code.toString())
            .measureFrom(parseVmStart, PARSE_VM_DURING)
        if(!reason.isNullOrBlank()){
            parseVmSession.put(FAIL_REASON , reason)
        }
        if (!desc.isNullOrBlank()) {
            parseVmSession.put(FAIL_DESC, desc)
        }
        addCommonParams(parseVmSession)
        sessionManager.continueSession(parseVmSession)
    }

    private fun reportParseNodeEnd(code: Int, reason: String? = null ,desc: String? = null) {
        val parseNodeStart = sessionManager.getSession(PARSE_NODE_START)
        val parseNodeSession = HBSessionInfo(sessionId)
            .mark(PARSE_NODE_END)
            .put(STATE, code.toString())
            .measureFrom(parseNodeStart, PARSE_NODE_DURING)
        if(!reason.isNullOrBlank()){
            parseNodeSession.put(FAIL_REASON, reason)
        }
        if (!desc.isNullOrBlank()) {
            parseNodeSession.put(FAIL_DESC, desc)
        }
        addCommonParams(parseNodeSession)
        sessionManager.continueSession(parseNodeSession)
    }

    private fun reportParseViewEnd(code :Int, reason: String? = null , desc: String? = null){
        val parseViewStart = sessionManager.getSession(PARSE_VIEW_START)
        val parseViewSession =  HBSessionInfo(sessionId)
            .mark(PARSE_VIEW_END)
            .put(STATE , code.toString())
            .measureFrom(parseViewStart , PARSE_VIEW_DURING)
        if(!reason.isNullOrBlank()){
            parseViewSession.put(FAIL_REASON, reason)
        }
        if (!desc.isNullOrBlank()) {
            parseViewSession.put(FAIL_DESC, desc)
        }
        addCommonParams(parseViewSession)
        sessionManager.continueSession(parseViewSession)
    }

    private fun getCurrentSession(): HBSessionInfo? {
        return sessionManager.currentSession
    }

    /**
     * Used after any parse sub-stage error: closes parse with PARSE_FAILED_CODE 598, then sends
     * everything collected so far.
     */
    private fun finishParseAndReport() {
        finishParse(PARSE_FAILED_CODE)
        reportSession()
    }

    private fun reportSession() {
        sessionManager.report()
    }


    fun resetSessionId() {
        sessionId = UUID.randomUUID().toString()
    }

    /**
     * Closes load with 198, using the mapped status as the reason. It neither closes the net step
     * nor reports, unlike reportLoadError.
     */
    fun reportLoadFailure(code: Int, desc: String?) {
        reportLoadEnd(LOAD_FAILED_CODE , DSLUbt.errorCodeToStatus(code) ,desc)
    }

    /**
     * Sent immediately through DSLUbt.reportCustom as its own event, not added to the session
     * records. A null desc becomes an empty string.
     */
    fun reportHttpError(requestAdapter: IRequestAdapter, code: Int, desc: String?) {
        val status = DSLUbt.errorCodeToStatus(code)
        val params = HashMap<String , String>().apply {
            put(SESSION , sessionId)
            put("code" , code.toString())
            put(FAIL_DESC, desc ?: "")
            put(SCENE, reqInfo.scene)
            put(STYLE_URL, reqInfo.styleUrl)
            put(SUB_SCENE, reqInfo.subScene)
            put(FAIL_REASON, status)
            put("http_action",requestAdapter.getAction())
            put("http_module",requestAdapter.getModule())
            // Request params are serialized to a JSON string with fastjson, so nested values
            // arrive as one field.
            val paramsJsonStr = JSONObject.toJSONString(requestAdapter.getRequestParams())
            put("http_params", paramsJsonStr)
        }
        DSLUbt.reportCustom(params)
    }

    /**
     * Records the response of a card request (code and success judge) in the session; it is sent
     * with the session's next report.
     */
    fun reportHttpSuccess(requestAdapter: IRequestAdapter, response: IResponseAdapter) {
        val httpSession = HBSessionInfo(sessionId)
            .put("http_action", requestAdapter.getAction())
            .put("http_module", requestAdapter.getModule())
            .put("http_code", response.getCode().toString())
            .put("http_success", response.isSuccess().toString())
        // No key is given, so the record cannot be looked up. A later http record writes the same
        // keys and overrides these values in the merged report.
        addCommonParams(httpSession)
        sessionManager.continueSession(httpSession)
    }

    /**
     * A null other gives false. Ids are only ever random UUIDs, so in practice only the same
     * instance, or one sharing no reset, matches.
     */
    fun isSameSession(other: SessionResult?): Boolean {
        if (other == null) {
            return false
        }
        return sessionId == other.sessionId
    }

    fun startLoad() {
        val loadSession = HBSessionInfo(sessionId).mark(LOAD_START)
            .put(STATE, LOAD_START_CODE.toString())
            .put(SESSION, sessionId)
        // Runs before startSession, so the current session here is still the previous run's
        // LOAD_START record, or null on the first run.
        addCommonParams(loadSession)
        // Keyed so that reportLoadEnd can measure LOAD_DURING from it. This is the only record
        // carrying SESSION, but merging puts that key in every report.
        sessionManager.startSession(loadSession, LOAD_START)
    }

    /**
     * Closes net with 128 and the mapped status, then load with 198 without a reason, then sends
     * the run.
     */
    fun reportLoadError(code: Int, desc: String?) {
        reportLoadNetEnd(LOAD_NET_FAILED_CODE , DSLUbt.errorCodeToStatus(code) , desc)
        reportLoadEnd(LOAD_FAILED_CODE)
        reportSession()
    }

    /**
     * Identical to markLoadDone: closes load with 199 and does not report, so the records wait for
     * a parse-stage report.
     */
    fun finishLoad() {
        reportLoadEnd(LOAD_END_CODE)
    }

    /**
     * Each parse sub-stage error closes that sub-stage with its failed code (518, 528 or 538),
     * then closes parse as failed and reports.
     */
    fun reportParseVmError(code: Int, desc: String?) {
        reportParseVmEnd(PARSE_VM_FAILED_CODE , DSLUbt.errorCodeToStatus(code) , desc)
        finishParseAndReport()
    }

    fun startLoadNet() {
        val loadNetSession = HBSessionInfo(sessionId)
            .mark(LOAD_NET_START)
            .put(STATE, LOAD_NET_START_CODE.toString())
            .put(LOAD_NET_DURING, "-1")
        addCommonParams(loadNetSession)
        sessionManager.continueSession(loadNetSession, LOAD_NET_START)
    }

    fun reportParseNodeError(code: Int, desc: String?) {
        reportParseNodeEnd(PARSE_NODE_FAILED_CODE , DSLUbt.errorCodeToStatus(code), desc)
        finishParseAndReport()
    }

    fun markLoadDone() {
        reportLoadEnd(LOAD_END_CODE)
    }

    fun reportParseViewError(code: Int, desc: String?) {
        reportParseViewEnd(PARSE_VIEW_FAILED_CODE,DSLUbt.errorCodeToStatus(code), desc)
        finishParseAndReport()
    }

    /**
     * Closes net with LOAD_NET_END_CODE 129 and load with LOAD_END_CODE 199, with no reason and no
     * report.
     */
    fun finishLoadAfterFailure() {
        reportLoadNetEnd(LOAD_NET_END_CODE)
        reportLoadEnd(LOAD_END_CODE)
    }

    /**
     * Keyed under PARSE_START so that finishParse can measure PARSE_DURING from it.
     */
    fun startParse() {
        val parseSession = HBSessionInfo(sessionId).mark(PARSE_START)
            .put(STATE, PARSE_START_CODE.toString())
        addCommonParams(parseSession)
        sessionManager.continueSession(parseSession, PARSE_START)
    }

    /**
     * Closes parse with PARSE_END_CODE 599, not the failed code 598, and sends the run.
     */
    fun failParse() {
        finishParse(PARSE_END_CODE)
        reportSession()
    }

    fun startParseVm() {
        val parseVmSession = HBSessionInfo(sessionId)
            .mark(PARSE_VM_START)
            .put(STATE, PARSE_VM_START_CODE.toString())
            .put(PARSE_VM_DURING, "-1")
        addCommonParams(parseVmSession)
        sessionManager.continueSession(parseVmSession, PARSE_VM_START)
    }

    /**
     * Closes the VM step with 519 and does not report.
     */
    fun finishParseVm() {
        reportParseVmEnd(PARSE_VM_END_CODE)
    }

    fun startParseNode() {
        val parseNodeSession = HBSessionInfo(sessionId).mark(PARSE_NODE_START)
            .put(STATE, PARSE_NODE_START_CODE.toString())
        addCommonParams(parseNodeSession)
        sessionManager.continueSession(parseNodeSession, PARSE_NODE_START)
    }

    /**
     * Closes the node step with 529 and does not report.
     */
    fun finishParseNode() {
        reportParseNodeEnd(PARSE_NODE_END_CODE)
    }

    fun startParseView() {
        val parseViewSession = HBSessionInfo(sessionId).mark(PARSE_VIEW_START)
            .put(STATE, PARSE_VIEW_START_CODE.toString())
        addCommonParams(parseViewSession)
        sessionManager.continueSession(parseViewSession, PARSE_VIEW_START)
    }

    /**
     * Closes view with 539, then failParse closes parse with 599 and reports the whole run. This
     * is the normal ending of a full load-and-parse sequence.
     */
    fun finishParseView() {
        reportParseViewEnd(PARSE_VIEW_END_CODE)
        failParse()
    }
}
