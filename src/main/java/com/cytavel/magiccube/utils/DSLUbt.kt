/*
 * Turns DSL parser error codes and loading stages into status strings, then sends them as custom
 * logs or tracking events. errorCodeToStatus gives a status constant that callers can pass to
 * reportEvent. reportEvent and reportException build a string map on the calling thread and write
 * it to HuskyAPM from an IO coroutine. reportEventV2 and reportCustom stamp the channel onto a
 * caller's map and send it through HiUBT.
 */
package com.cytavel.magiccube.utils

import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.magiccube.parser.DSLParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// DSL 神魔数据自定义上报
object DSLUbt {

    // 加载开始
    const val loadStart = "load_start"

    // 加载失败
    const val loadFail = "load_fail"

    // 加载成功
    const val loadSuccess = "load_success"

    // 解析成功
    const val parseSuccess = "parse_success"

    // 解析失败
    const val parseFail = "parse_fail"

    // 解析开始
    const val parseStart = "parse_start"

    // 无效url
    const val invalidUrl = "invalid_url"

    // 无效数据
    const val invalidData = "invalid_data"

    // 下载失败
    const val downloadFail = "download_fail"

    // 版本不支持
    const val versionNotSupport = "version_not_support"

    // 无效样式
    const val invalidStyle = "invalid_style"

    // 请求失败
    const val httpInteractiveFailed = "http_interactive_failed"

    private const val magicCubeEventName = "magic_cube"
    private const val magicCubeExceptionEventName = "magic_cube_exception"


    // 取消
    private const val downloadCancel = "download_cancel"

    // 未知错误
    private const val other = "other"

    // 额外参数
    private const val extra = "extra"

    /***
     * DSLParser.ErrorCode 转成 status
     */
    fun errorCodeToStatus(code: Int): String {
        // Codes with no status of their own become "other": parseFail, loadFail and any unmatched
        // value. A success code becomes "success", which reportEvent records as the process.
        return when (code) {
            DSLParser.ErrorCode.success() -> "success"
            DSLParser.ErrorCode.invalidData() -> invalidData
            DSLParser.ErrorCode.invalidUrl() -> invalidUrl
            DSLParser.ErrorCode.versionNotSupport() -> versionNotSupport
            DSLParser.ErrorCode.invalidStyle() -> invalidStyle
            DSLParser.ErrorCode.downloadFail() -> downloadFail
            DSLParser.ErrorCode.downloadCancel() -> downloadCancel
            DSLParser.ErrorCode.parseFail() -> other
            DSLParser.ErrorCode.loadFail() -> other
            DSLParser.ErrorCode.httpInteractiveFailed() -> httpInteractiveFailed
            else -> other
        }
    }

    /**
     * 上传事件
     * [styleUrl] 样式地址
     * [status] 状态
     * [extra] 额外参数
     * [channel] 渠道
     */
    fun reportEvent(styleUrl: String, status: String, extra: String?, channel: String = "Android") {
        // Events without a style address are dropped and nothing is logged.
        if (styleUrl.isEmpty()) {
            return
        }
        val map = HashMap<String, String>()
        map["channel"] = channel
        map["styleUrl"] = styleUrl
        // 需要区分失败 和 过程的 status
        when (status) {
            // Each failure status is split into a fail_reason and the stage that failed. For
            // invalid_url, and for download_fail below, that stage is load_fail.
            invalidUrl -> {
                // 无效url
                map["fail_reason"] = invalidUrl
                map["process"] = loadFail
            }

            downloadFail -> {
                map["fail_reason"] = downloadFail
                // 上传的是 "load_fail"
                map["process"] = loadFail
            }

            // Parse-stage failures, e.g. status "invalid_style", give fail_reason "invalid_style"
            // and process "parse_fail".
            invalidStyle, versionNotSupport, invalidData -> {
                // 解析阶段的失败
                map["fail_reason"] = status
                map["process"] = parseFail
            }

            else -> {
                // Stage statuses such as load_start and any other string, including
                // download_cancel and other, are sent as the process with no fail_reason.
                map["process"] = status
            }
        }

        extra?.let {
            map["extra"] = it
        }

        // The write runs in a GlobalScope IO coroutine, so this returns before the log is saved
        // and nothing waits for it.
        GlobalScope.launch(Dispatchers.IO) {
            HuskyAPM.saveCustomLog(magicCubeEventName, map)
        }
    }

    fun reportEventV2(data: HashMap<String, String>) {
        // The caller's map is changed in place, and any existing channel value is overwritten.
        data["channel"] = "Android"

        GlobalScope.launch(Dispatchers.IO) {
            var event = BasePointUbtEvent("apm_market_magic_cube_profit", "market")
            event.addBusinessInfo(data)
            HiUBT.getInstance().track(event)
        }
    }

    /***
     * 异常上传
     */
    fun reportException(
        styleUrl: String,
        exception: String,
        extra: String?,
        channel: String = "Android"
    ) {
        // Unlike reportEvent, an empty styleUrl is not filtered here.
        val map = HashMap<String, String>()
        map["channel"] = channel
        map["styleUrl"] = styleUrl
        map["exception"] = exception
        extra?.let {
            map["extra"] = it
        }

        GlobalScope.launch(Dispatchers.IO) {
            HuskyAPM.saveCustomLog(magicCubeExceptionEventName, map)
        }
    }

    /**
     * Like reportEventV2, this overwrites channel in the caller's map, but the whole body is
     * passed to runBlock and sent under a different event name.
     */
    fun reportCustom(data: HashMap<String, String>) {
        runBlock {
            data["channel"] = "Android"
            var event = BasePointUbtEvent("apmError_wukobng_action", "market")
            event.addBusinessInfo(data)
            HiUBT.getInstance().track(event)
        }
    }
}
