/*
 * Builds request URLs and turns placeholder keys beginning with "__native__/" into values taken
 * from the user database accessor, the app version and LocationManager. stripQuery and
 * appendParams work on plain strings. resolveNativeValue returns a pair of the value and a flag.
 */
package com.cytavel.bundlelibrary.phWeb.util

import android.content.Context
import android.text.TextUtils
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.logger.Logger
import org.json.JSONObject

fun stripQuery(strURL: String) : String{
    // Trims characters up to and including space, control characters among them, and then keeps
    // what comes before the first '?'. For example, " a.com/p?x=1 " gives "a.com/p". A string with
    // no '?' comes back trimmed but otherwise whole.
    val parts = strURL.trim { it <= ' ' }.split("[?]".toRegex()).toTypedArray()
    return parts[0]
}

fun appendParams(url: String, params: List<Pair<String, String>>) : String{
    var reqUrl = url
    // An empty list returns the URL untouched, with no '?' added.
    if(params.isEmpty()){
        return reqUrl
    }
    // The joiner is chosen once for the whole list. It is '?' when the URL has no query yet and
    // '&' otherwise, so "a.com?x=1" with [(y,2)] becomes "a.com?x=1&y=2".
    if(!reqUrl.contains("?")){
        reqUrl += "?"
    }else{
        reqUrl += "&"
    }
    // Each pair is written as key=value, as given. A leading '&' is added only when the URL does
    // not already end in '?' or '&', so [(a,1),(b,2)] on "a.com" yields "a.com?a=1&b=2".
    params.onEach {
        val last = reqUrl.last()
        if(last == '?' || last=='&'){
            reqUrl += "${it.first}=${it.second}"
        }else{
            reqUrl += "&${it.first}=${it.second}"
        }
    }
    return reqUrl
}


/**
 * The Boolean is false only for an empty or null token and for keys not matched below. It is true
 * in every other case, even when the value itself is empty.
 */
fun resolveNativeValue(context: Context, nativeKey: String) : Pair<String?, Boolean>{
    return when (nativeKey) {
        TOKEN_KEY -> {
            val token = DBAccessor.getInstance().getUserAccessor().getToken()
            if (token.isNullOrEmpty()){
                Pair("", false)
            }else{
                Pair(token, true)
            }
        }
        TICKET_KEY -> {
            val ticketJson = DBAccessor.getInstance().getUserAccessor().getTicket()
            // Unlike the token, a missing ticket still counts as resolved. A stored string is
            // parsed as JSON, and its "ticket" field is read, which is empty when absent.
            val userTicket = if(TextUtils.isEmpty(ticketJson)){
                Pair("", true)
            }else{
                val jsonObject = JSONObject(ticketJson)
                Pair(jsonObject.optString("ticket"), true)
            }
            userTicket
        }
        VERSION_KEY -> {
            Pair(AppUtils.getVersionName(context), true)
        }
        SYSTEM_CODE_KEY -> {
            Pair("62", true)
        }
        AD_CODE_KEY -> {
            val cityCode =  LocationManager.getInstance().adCode
            Pair(cityCode, true)
        }
        CITY_CODE_KEY -> {
            val cityCode =LocationManager.getInstance().cityCode
            Pair(cityCode, true)
        }
        LONGITUDE_KEY -> {
            Pair(LocationManager.getInstance().currentLatLng.longitude.toString(), true)
        }
        LATITUDE_KEY -> {
            Pair(LocationManager.getInstance().currentLatLng.latitude.toString(), true)
        }
        else -> {
            Logger.e("paramDataTransform", "can not find native key")
            Pair("", false)
        }
    }
}


/**
 * These are the keys matched by resolveNativeValue, and each shares the "__native__/" prefix.
 */
const val TOKEN_KEY = "__native__/token"
const val TICKET_KEY = "__native__/ticket"
const val VERSION_KEY = "__native__/version"
const val SYSTEM_CODE_KEY = "__native__/systemCode"
const val AD_CODE_KEY = "__native__/adCode"
const val CITY_CODE_KEY = "__native__/cityCode"
const val LONGITUDE_KEY = "__native__/longitude"
const val LATITUDE_KEY = "__native__/latitude"
