/*
 * Context helpers that open the dialer for a number and mask a phone number for display.
 */
package com.cytavel.eco_middle_business.util

import android.content.Context

/**
 * 拨打电话
 */
fun Context.dialPhone(number: String): Boolean {
    // ACTION_DIAL only fills in the dialer; any exception from startActivity, such as no app to
    // handle it, returns false.
    return try {
        val intent = android.content.Intent(android.content.Intent.ACTION_DIAL,
            android.net.Uri.parse("tel:"+number))
        startActivity(intent)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * 手机号码脱敏
 */
fun maskPhone(phone: String):String{
    try {
        val max = phone.length
        // Keeps characters 0..2 and everything from index 7 on, so 13812345678 becomes
        // 138****5678.
        val headStr = phone.substring(0,3)
        val tailStr = phone.substring(7,max)
        return "$headStr****$tailStr"
    }catch (e:Exception){
        // 号码过短时原样返回
    }
    return phone
}
