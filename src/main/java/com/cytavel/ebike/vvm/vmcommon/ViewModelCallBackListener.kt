package com.cytavel.ebike.vvm.vmcommon

import android.os.Bundle

/** Receives the bundles a UI response dispatches. */
interface ViewModelCallBackListener {
    fun onBundleReceived(bundle: Bundle)
}
