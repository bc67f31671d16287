/*
 * Recording and upload callbacks keyed by order id; each has an empty default body, so an
 * implementer overrides only the events it needs.
 */
package com.cytavel.middle.securitycenter.audiorecord

interface SCAudioListener {

    /**
     * 录音开始回调
     */
    fun onRecordStart(orderId: String) {}

    /**
     * 录音结束回调
     */
    fun onRecordStop(orderId: String) {}

    /**
     * 录音异常
     */
    fun onRecordError(orderId: String, errorCode: Int, errorMsg: String) {}

    /**
     * 音频文件上传成功
     */
    fun onUploadComplete(orderId: String, title: String?, content: String?) {}

    /**
     * 音频文件上传失败
     */
    fun onUploadFail(orderId: String?, errorCode: Int, errorMsg: String) {}

}
