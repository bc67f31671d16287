package com.cytavel.userbundle.business.login.model.entity

/** A face-check order: its id and the provider's request data. */
data class LoginFaceAuthInfo(var faceOrderId: String? = null, var authInfo: String? = null)
