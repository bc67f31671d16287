/*
 * Checks a typed security password against three rules in a fixed order and returns the first rule
 * broken.
 */
package com.cytavel.userbundle.business.securitypsw.utils

import com.cytavel.userbundle.business.securitypsw.model.entity.SecurityPSWMatchStatus

/** A security password is 6 to 12 letters and digits, with at least one of each. */
object SecurityPSWMatcherUtil {
    private const val MIN_LENGTH = 6
    private const val MAX_LENGTH = 12

    @JvmStatic
    fun mathPSW(psw: String?): SecurityPSWMatchStatus {
        // Null counts as empty and so fails on length.
        val text = psw.orEmpty()
        return when {
            text.length !in MIN_LENGTH..MAX_LENGTH -> SecurityPSWMatchStatus.LENGTH_ERROR
            // Only ASCII letters and digits pass; for example, "abc_123" gives CONTENT_ERROR. The
            // next check therefore only ever sees ASCII characters.
            !text.all { it in '0'..'9' || it in 'a'..'z' || it in 'A'..'Z' } -> SecurityPSWMatchStatus.CONTENT_ERROR
            !text.any(Char::isDigit) || !text.any(Char::isLetter) -> SecurityPSWMatchStatus.NUM_LETTERS_ERROR
            else -> SecurityPSWMatchStatus.SUCCESS
        }
    }
}
