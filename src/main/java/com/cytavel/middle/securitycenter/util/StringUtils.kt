/*
 * String helpers for lenient number parsing, removing spaces and checking a mainland mobile-number
 * pattern.
 */
package com.cytavel.middle.securitycenter.util

import java.util.regex.Pattern

/** @return 该字符串转成的数字，若该字符串为空或不能转成数字，则返回[defValue] */
inline fun String?.parseDoubleOrDefault(defValue: Double = 0.0): Double = try {
    this?.toDouble() ?: defValue
} catch (e: NumberFormatException) {
    defValue
}

/** @return 该字符串转成的数字，若该字符串为空或不能转成数字，则返回[defValue] */
inline fun String?.parseFloatOrDefault(defValue: Float = 0f): Float = try {
    this?.toFloat() ?: defValue
} catch (e: NumberFormatException) {
    defValue
}

/** @return 该字符串转成的数字，若该字符串为空或不能转成数字，则返回[defValue] */
inline fun String?.parseIntOrDefault(defValue: Int = 0): Int = try {
    // Values outside the Int range, such as "3000000000", throw NumberFormatException and give
    // defValue.
    this?.toInt() ?: defValue
} catch (e: NumberFormatException) {
    defValue
}

/** @return 该字符串转成的数字，若该字符串为空或不能转成数字，则返回[defValue] */
inline fun String?.parseLongOrDefault(defValue: Long = 0L): Long = try {
    this?.toLong() ?: defValue
} catch (e: NumberFormatException) {
    defValue
}

/** 替换掉所有的空格 */
inline fun String.removeSpaces(): String = this.replace(" ", "")

/**判断手机号*/
inline fun isPhoneNumber(phone: String): Boolean {
    // The pattern matches exactly 11 digits: a 1, then one digit from 3 to 9, then nine digits. A
    // leading "+86" or any inner space makes it fail.
    val regExp = "^1[3456789]\\d{9}$"
    return Pattern.matches(regExp, phone)
}

/** @return 该字符串转成的数字，若该字符串不能转成数字，则返回0 */
inline fun parseLongSafe(str: String): Long = try {
    // Unlike parseLongOrDefault, this takes a non-null String and always falls back to 0.
    str.toLong()
} catch (e: NumberFormatException) {
    0
}

/** @return 该字符串转成的数字，若该字符串不能转成数字，则返回0 */
inline fun parseDoubleSafe(str: String): Double = try {
    str.toDouble()
} catch (e: NumberFormatException) {
    0.0
}
