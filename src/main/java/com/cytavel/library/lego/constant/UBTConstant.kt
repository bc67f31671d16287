/*
 * Shared names for reported events and their parameter keys, plus numeric state codes. Keeping
 * them in one place lets every sender and reader of these events use the same spelling.
 */
package com.cytavel.library.lego.constant

const val CONTINUOUS_ERROR_EVENT: String = "lego_module_continuous_error"
const val LOADING_STATE_EVENT: String = "lego_module_loading_state"
const val PERFORMANCE_EVENT: String = "lego_module_performance"

/**
 * Parameter keys attached to the events above; each value must match exactly what the receiving
 * side reads.
 */
const val ERROR_COUNT: String = "errorCount"
const val MODULE_KEY: String = "moduleKey"
const val TYPE: String = "type"
const val PAGE_KEY: String = "pageKey"
const val PLATFORM_LEGO: String = "platform_lego"

const val MODULE_STATE: String = "moduleState"
const val MODULE_INIT_DURATION: String = "moduleInitDuration"

const val MODULE_RENDERING_DURATION: String = "moduleRenderingDuration"
const val MODULE_TOTAL_DURATION: String = "moduleTotalDuration"

const val MARK_DATA: String = "markData"

/**
 * 上报状态码
 */
const val STATE_CODE_0: Int = 0
const val STATE_CODE_1: Int = 1
const val STATE_CODE_2: Int = 2
const val STATE_CODE_3: Int = 3
const val STATE_CODE_4: Int = 4
