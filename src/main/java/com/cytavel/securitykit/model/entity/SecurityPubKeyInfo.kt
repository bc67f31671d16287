/*
 * Internal serializable pair holding a public key and its token.
 */
package com.cytavel.securitykit.model.entity

import java.io.Serializable

internal data class SecurityPubKeyInfo(
    val pubKey: String? = "",
    val ktoken: String? = ""
) : Serializable
