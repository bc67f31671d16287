/*
 * Process-wide mutable scan flags: scanning starts enabled and nothing has been scanned yet.
 */
package com.cytavel.atlas.utils

object HasScan {
    //是否开启扫码
    var scanEnabled: Boolean = true

    // 是否已经扫码
    var hasScanned: Boolean = false
}
