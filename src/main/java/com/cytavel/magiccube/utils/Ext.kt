package com.cytavel.magiccube.utils

/**
 * Runs the block and swallows (prints) anything it throws.
 */
inline fun runBlock(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

/**
 * Runs the block; anything it throws is printed and gives null.
 */
inline fun <T> safeRun(block: () -> T): T? {
    return try {
        block()
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

/**
 * Parses a float; text that is no number gives [invalidValue], null or blank gives [emptyValue].
 */
fun parseFloat(value: String?, invalidValue: Float, emptyValue: Float = invalidValue): Float {
    if (value.isNullOrBlank()) return emptyValue
    return value.trim().toFloatOrNull() ?: invalidValue
}

/** Not null and not blank. */
fun CharSequence?.hasContent(): Boolean = !this.isNullOrBlank()

/** Not null and not blank. */
fun CharSequence?.hasText(): Boolean = !this.isNullOrBlank()

/** Not null, not blank, and not the text "null". */
fun CharSequence?.isNotBlankAnd(): Boolean = !this.isNullOrBlank() && this.toString() != "null"

fun CharSequence?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

/** Whether there is text: its caller (the me page's travel card) shows the bubble and festival image when true. */
fun CharSequence?.isEmptyText(): Boolean = !this.isNullOrEmpty()
