package com.cytavel.platform.scan.kernal.result

/** The last scan of this process, for pages opened after the scanner has closed. */
object ScanCache {
    private var lastScanResult: String? = null
    private var lastScanCodeId: String? = null

    @JvmStatic
    fun saveScanResult(result: String?) {
        lastScanResult = result
    }

    @JvmStatic
    fun setLastScanCodeId(id: String?) {
        lastScanCodeId = id
    }
}
