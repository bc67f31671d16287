package com.rentatix.sinan.engine.network.resp

/**
 * upinfo: a survey may be shown; quesId: which one.
 */
class CheckFrequencyResult {
    var isUpinfo: Boolean = false
    var quesId: String = ""
}
