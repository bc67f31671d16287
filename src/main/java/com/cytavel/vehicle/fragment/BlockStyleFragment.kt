package com.cytavel.vehicle.fragment

import androidx.fragment.app.Fragment

/**
 * A blocking page message shown as a fragment by its host. Its buttons report
 * (msgId, msgBizCode, buttonType) through the click callback.
 */
abstract class BlockStyleFragment : Fragment() {

    var buttonCallback: ((msgId: String, msgBizCode: String, buttonType: Int) -> Unit)? = null

    fun setClickCallback(callback: ((msgId: String, msgBizCode: String, buttonType: Int) -> Unit)?) {
        buttonCallback = callback
    }

    abstract fun releaseResources()
}
