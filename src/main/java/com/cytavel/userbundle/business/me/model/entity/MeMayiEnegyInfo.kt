package com.cytavel.userbundle.business.me.model.entity

/** The user's Ant Forest energy: [points], and the page [targetUrl] opens. */
class MeMayiEnegyInfo(var points: String? = null, var targetUrl: String? = null)
