package com.cytavel.platform.scan.kernal.result

import com.cytavel.platform.scan.kernal.intes.IAutoScanView

/**
 * A business's handler for the codes routed to it: success of the scan, the code and its type,
 * the screen it came from, and whether it was scanned (true) or typed in.
 */
interface ScanResultService {
    fun handleResult(success: Boolean, code: String?, type: String?, scanView: IAutoScanView, fromScan: Boolean)
}
