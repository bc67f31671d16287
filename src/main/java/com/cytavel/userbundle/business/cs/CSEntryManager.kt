package com.cytavel.userbundle.business.cs

import com.cytavel.userbundle.business.cs.model.CSEntry

/** Holds the customer-service entry last set by a page; opening it clears its toast. */
class CSEntryManager {
    companion object {
        @JvmStatic
        var entry: CSEntry? = null

        @JvmStatic
        fun onEntryClick() {
            entry?.showToast = false
        }
    }
}
