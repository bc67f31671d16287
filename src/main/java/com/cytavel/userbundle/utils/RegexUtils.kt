package com.cytavel.userbundle.utils

/** Input checks of the user screens. */
object RegexUtils {
    private val AMOUNT = Regex("\\d+(\\.\\d{0,2})?")

    /** A number in a text: digits with an optional fraction. */
    const val numberPattern = "\\d+(\\.\\d+)?"

    /** An amount of money: digits with at most two decimals; the empty input is not yet wrong. */
    @JvmStatic
    fun isValidAmount(text: String?): Boolean = text.isNullOrEmpty() || AMOUNT.matches(text)
}
