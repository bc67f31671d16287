/*
 * Serializable holder for an encryption list, a public key and a token.
 */
package com.cytavel.securitykit.model.entity

import java.io.Serializable

data class SecurityInfo(
    val encryptList: ArrayList<String> = arrayListOf(),//加密集合
    val pubKey: String? = "",
    val kToken: String? = ""
) : Serializable
