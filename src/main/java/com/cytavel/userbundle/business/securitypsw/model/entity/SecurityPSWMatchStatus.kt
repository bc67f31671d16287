package com.cytavel.userbundle.business.securitypsw.model.entity

/** How a typed security password fares against the rules (see SecurityPSWMatcherUtil). */
enum class SecurityPSWMatchStatus {
    SUCCESS, LENGTH_ERROR, NUM_LETTERS_ERROR, CONTENT_ERROR
}
