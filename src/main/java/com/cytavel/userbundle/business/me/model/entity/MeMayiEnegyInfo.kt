package com.cytavel.userbundle.business.me.model.entity

/** The user's Ant Forest energy: [points], and the page [targetUrl] opens. */
class MeMayiEnegyInfo(var points: String? = null, var targetUrl: String? = null) {
    companion object {
        /** No energy known (signed out): the card shows its not-open state. */
        @JvmStatic
        fun defaultData() = MeMayiEnegyInfo()
    }
}
